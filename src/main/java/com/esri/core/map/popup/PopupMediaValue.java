/*
 * Builds an image or chart media value from a JSON object. The first recognized key fixes the
 * subclass: sourceURL or linkURL gives an image value, and fields or normalizeField gives a chart
 * value. Later keys of the same kind fill in the same object. It returns null when no such key
 * appears, and unknown keys are skipped.
 */
package com.esri.core.map.popup;

import com.esri.core.internal.util.JsonUtils;
import com.esri.core.io.EsriServiceException;

import java.util.ArrayList;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * Value for the media. Holds different based on different types
 * 
 * 
 */
public abstract class PopupMediaValue {

	/**
	 * Media value types supported
	 * 
	 */
	public enum VALUE_TYPE {
		IMAGE, CHART
	}

	/**
	 * Queriable value type
	 * 
	 * @return value type as indicated by a VALUE_TYPE
	 */
	public abstract VALUE_TYPE getType();

	/**
	 * 
	 * Create a PopupMediaValue from a JsonParser
	 * 
	 * @param parser
	 * 
	 * @throws Exception
	 * 
	 */
	public static PopupMediaValue fromJson(JsonParser parser)
			throws Exception {

		PopupMediaValue popupMediaValue = null;

		if (!JsonUtils.isObjectStart(parser)) {
			throw new EsriServiceException("This response cannot be parsed.");
		}

		while (parser.nextToken() != JsonToken.END_OBJECT) {

			String attName = parser.getCurrentName();
			parser.nextToken();

			if ("sourceURL".equals(attName)) {
				// The value is created only when it is null, so sourceURL and linkURL land on one
				// image value in either order.
				if (popupMediaValue == null) {
					popupMediaValue = new PopupImageMediaValue();
				}
				((PopupImageMediaValue) popupMediaValue).sourceURL = parser
						.getText();
				continue;
			}

			if ("linkURL".equals(attName)) {
				if (popupMediaValue == null) {
					popupMediaValue = new PopupImageMediaValue();
				}
				((PopupImageMediaValue) popupMediaValue).linkURL = parser
						.getText();
				continue;
			}

			// A null fields value falls through to skipChildren, which consumes only that scalar
			// token.
			if ("fields".equals(attName) && parser.getCurrentToken() != JsonToken.VALUE_NULL) {
				if (popupMediaValue == null) {
					popupMediaValue = new PopupChartMediaValue();
				}
				ArrayList<String> list = new ArrayList<String>();
				// Each step yields one array element's text; for example, ["POP","AREA"] becomes
				// {"POP","AREA"}.
				while (parser.nextToken() != JsonToken.END_ARRAY) {
					list.add(parser.getText());
				}
				((PopupChartMediaValue) popupMediaValue).fields = list
						.toArray(new String[0]);
				continue;
			}

			if ("normalizeField".equals(attName)) {
				if (popupMediaValue == null) {
					popupMediaValue = new PopupChartMediaValue();
				}
				((PopupChartMediaValue) popupMediaValue).normalizeField = parser
						.getText();
				continue;
			}

			// unsupported
			parser.skipChildren();
		}

		// Null here means the object had no image or chart key; callers such as PopupMediaInfo
		// store it unchanged.
		return popupMediaValue;
	}

}
