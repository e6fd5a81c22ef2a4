package com.esri.core.tasks;

import java.io.Serializable;
import java.util.Map;

/**
 * The input of a {@link Task}: the URL of the resource and the request parameters built from the
 * subclass's fields.
 */
public abstract class TaskParameters implements Serializable {

	private static final long serialVersionUID = 1L;

	protected String url;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public abstract Map<String, String> generateRequestParams() throws Exception;

	public abstract boolean validate();

}
