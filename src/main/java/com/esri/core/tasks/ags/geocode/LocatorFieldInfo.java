package com.esri.core.tasks.ags.geocode;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * A field of the locator service: an address field or a field of the candidates.
 */
public class LocatorFieldInfo {

	private String name;

	private String type;

	private String alias;

	private boolean required;

	private int length;

	/**
	 * The parser sits on the field's START_OBJECT and is left on its END_OBJECT. Unknown keys are
	 * skipped whole.
	 */
	static LocatorFieldInfo parse(JsonParser jsonParser) throws Exception {
		LocatorFieldInfo info = new LocatorFieldInfo();
		if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
			jsonParser.skipChildren();
			return info;
		}
		while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
			String name = jsonParser.getCurrentName();
			jsonParser.nextToken();
			if ("name".equals(name)) {
				info.name = jsonParser.getText();
			} else if ("type".equals(name)) {
				info.type = jsonParser.getText();
			} else if ("alias".equals(name)) {
				info.alias = jsonParser.getText();
			} else if ("required".equals(name)) {
				info.required = jsonParser.getCurrentToken() == JsonToken.VALUE_TRUE;
			} else if ("length".equals(name)) {
				info.length = jsonParser.getIntValue();
			} else {
				jsonParser.skipChildren();
			}
		}
		return info;
	}

}
