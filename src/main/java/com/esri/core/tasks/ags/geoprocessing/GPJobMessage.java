package com.esri.core.tasks.ags.geoprocessing;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * A message of a geoprocessing job: its type (such as esriJobMessageTypeError) and text.
 */
public class GPJobMessage {

	private String type;

	private String description;

	public String getType() {
		return type;
	}

	public String getDescription() {
		return description;
	}

	/**
	 * The parser sits on the message's START_OBJECT and is left on its END_OBJECT.
	 */
	public static GPJobMessage fromJson(JsonParser jp) throws Exception {
		GPJobMessage message = new GPJobMessage();
		if (jp.getCurrentToken() != JsonToken.START_OBJECT) {
			jp.skipChildren();
			return message;
		}
		while (jp.nextToken() != JsonToken.END_OBJECT) {
			String property = jp.getCurrentName();
			jp.nextToken();
			if ("type".equals(property)) {
				message.type = jp.getText();
			} else if ("description".equals(property)) {
				message.description = jp.getText();
			} else {
				jp.skipChildren();
			}
		}
		return message;
	}

}
