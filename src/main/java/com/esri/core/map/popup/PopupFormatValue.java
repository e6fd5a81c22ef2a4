/*
 * Builds a concrete formatter from a JSON format object, and the keys present choose the subclass.
 * dateFormat gives a date formatter; places or digitSeparator give a number formatter. It returns
 * null when none of these keys appears, and other keys are skipped.
 */
package com.esri.core.map.popup;

import com.esri.core.internal.util.JsonUtils;
import com.esri.core.io.EsriServiceException;

import java.text.ParseException;
import java.util.Locale;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * Allow for formatting of a popup value
 * 
 */
public abstract class PopupFormatValue {

	/**
	 * Takes a value and returns the formatted string representing that value
	 */
	abstract public String formattedValue(Object obj) throws ParseException;

	/**
	 * 
	 * Create a PopupFormatValue from a JsonParser
	 * 
	 * @param parser
	 * 
	 * @throws Exception
	 * 
	 */
	static public PopupFormatValue fromJson(JsonParser parser)
			throws Exception {

		PopupFormatValue formatValue = null;

		if (!JsonUtils.isObjectStart(parser)) {
			throw new EsriServiceException("This response cannot be parsed.");
		}

		while (parser.nextToken() != JsonToken.END_OBJECT) {

			String attName = parser.getCurrentName();
			parser.nextToken();

			// The text is upper-cased with the English locale so that it matches the enum names;
			// an unknown name makes valueOf throw IllegalArgumentException.
			if ("dateFormat".equals(attName) && parser.getCurrentToken() != JsonToken.VALUE_NULL) {
				formatValue = new PopupDateFormatValue(
						PopupDateFormatValue.DATE_FORMAT.valueOf(parser.getText().toUpperCase(Locale.ENGLISH)));
				continue;
			}

			if ("places".equals(attName)) {
				// The formatter is created only when it is null, so places and digitSeparator
				// build up on one formatter; for example, places 2 then digitSeparator true gives
				// one formatter with both settings.
				if (formatValue == null) {
					formatValue = new PopupNumberFormatValue();
				}
				((PopupNumberFormatValue) formatValue).setPlaces(parser
						.getIntValue());
				continue;
			}

			if ("digitSeparator".equals(attName)) {
				if (formatValue == null) {
					formatValue = new PopupNumberFormatValue();
				}
				((PopupNumberFormatValue) formatValue)
						.setDigitSeparator(parser.getBooleanValue());
				continue;
			}

			// unsupported
			parser.skipChildren();
		}

		return formatValue;
	}
}
