package com.esri.core.map.popup;

import com.esri.core.internal.util.JsonUtils;
import com.esri.core.io.EsriServiceException;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * Media Information class used to inform the UI component of the type of media
 * value to setup and how
 * 
 */
public class PopupMediaInfo {

	/**
	 * Constant names are lower case because the JSON type text is matched exactly, with no case
	 * change.
	 */
	public enum MEDIA_TYPE {
		image, piechart, barchart, columnchart, linechart
	};

	String title;
	String caption;
	MEDIA_TYPE type;
	PopupMediaValue value;

	/**
	 * Title of the media chunk to setup
	 * 
	 * @return title of media
	 */
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Caption associated with the chunk of media
	 * 
	 * @return caption associated with media
	 */
	public String getCaption() {
		return caption;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	/**
	 * Media Type.
	 * 
	 * @return type of media
	 */
	public MEDIA_TYPE getType() {
		return type;
	}

	public void setType(MEDIA_TYPE type) {
		this.type = type;
	}

	/**
	 * Value of the media.
	 * 
	 * @return value of type media used for retrieval.
	 */
	public PopupMediaValue getValue() {
		return value;
	}

	public void setValue(PopupMediaValue value) {
		this.value = value;
	}

	/**
	 * Reads one media info object, starting at its opening brace. Title, caption and value stay
	 * null when their keys are absent.
	 */
	public static PopupMediaInfo fromJson(JsonParser parser) throws Exception {
		if (!JsonUtils.isObjectStart(parser))
			throw new EsriServiceException("This response cannot be parsed.");
		PopupMediaInfo popupMediaInfo = new PopupMediaInfo();
		while (parser.nextToken() != JsonToken.END_OBJECT) {
			String name = parser.getCurrentName();
			parser.nextToken();
			// An unknown type name makes valueOf throw IllegalArgumentException. A missing key
			// leaves type null.
			if ("title".equals(name))
				popupMediaInfo.title = parser.getText();
			else if ("caption".equals(name))
				popupMediaInfo.caption = parser.getText();
			else if ("type".equals(name) && parser.getCurrentToken() != JsonToken.VALUE_NULL)
				popupMediaInfo.type = MEDIA_TYPE.valueOf(parser.getText());
			else if ("value".equals(name))
				popupMediaInfo.value = PopupMediaValue.fromJson(parser);
			else
				parser.skipChildren();
		}

		return popupMediaInfo;
	}

}
