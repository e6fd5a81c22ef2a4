package com.esri.core.map.popup;

/**
 * Image based Media Value object
 * 
 */
public class PopupImageMediaValue extends PopupMediaValue {

	/**
	 * Both URLs are held as plain strings and may be null. Parsing fills them directly without
	 * checking their form.
	 */
	String sourceURL;
	String linkURL;

	/**
	 * Source URL to image
	 * 
	 * @return source url to image
	 */
	public String getSourceURL() {
		return sourceURL;
	}
	
	public void setSourceURL(String sourceURL) {
		this.sourceURL = sourceURL;
	}

	/**
	 * Link to associate with the image
	 * 
	 * @return associated link
	 */
	public String getLinkURL() {
		return linkURL;
	}

	public void setLinkURL(String linkURL) {
		this.linkURL = linkURL;
	}
	
	@Override
	public VALUE_TYPE getType() {
		return VALUE_TYPE.IMAGE;
	}

}
