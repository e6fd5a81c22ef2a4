/*
 * Serializable holder of a title template and a content template, filled through the two-argument
 * constructor or through the setters.
 */
package com.esri.android.map;

import java.io.Serializable;

/**
 * The title and content templates shown for a graphic, such as "{NAME}".
 */
public class InfoTemplate implements Serializable {

	/**
	 * A fixed version lets older serialized instances load while the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String titleTemplate;

	private String contentTemplate;

	/**
	 * Leaves both templates null until the setters are called.
	 */
	public InfoTemplate() {
	}

	public InfoTemplate(String titleTemplate, String contentTemplate) {
		this.titleTemplate = titleTemplate;
		this.contentTemplate = contentTemplate;
	}

	public String getTitleTemplate() {
		return titleTemplate;
	}

	public void setTitleTemplate(String titleTemplate) {
		this.titleTemplate = titleTemplate;
	}

	public String getContentTemplate() {
		return contentTemplate;
	}

	public void setContentTemplate(String contentTemplate) {
		this.contentTemplate = contentTemplate;
	}

}
