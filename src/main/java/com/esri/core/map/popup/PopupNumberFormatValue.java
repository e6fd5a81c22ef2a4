package com.esri.core.map.popup;

import java.text.NumberFormat;

/**
 *Numeric formatting specifications for a popup field value.
 *
 */
public class PopupNumberFormatValue extends PopupFormatValue{
	NumberFormat format = null;
	
	/**
	 * Creates a default format for numbers used for the current locale
	 */
	public PopupNumberFormatValue() {
		// The instance uses the default locale at the time of construction.
		format = NumberFormat.getInstance();
	}
	
	/**
	 * Creates a format for numbers used for the current locale 
	 * @param places determines the number of decimal places before rounding.
	 * @param digitSeparator determines whether a number formatter will group the digits.
	 */
	public PopupNumberFormatValue(int places, boolean digitSeparator) {
		this();
		format.setGroupingUsed(digitSeparator);
		// places is the maximum number of fraction digits: with 2, 3.14159 formats as 3.14.
		format.setMaximumFractionDigits(places);
	}

	/**
	 * Determines the number of decimal places before rounding.
	 * @return number of decimal places
	 */
	public int getPlaces() {
		return format.getMaximumFractionDigits();
	}

	/**
	 * Sets the number of decimal places to use 
	 * @param places number of decimal places to use
	 */
	public void setPlaces(int places) {
		this.format.setMaximumFractionDigits(places);
	}

	/**
	 * Determines whether a number formatter will group the digits.
	 * @return true if the digits will be grouped
	 */
	public boolean getDigitSeparator() {
		return format.isGroupingUsed();
	}

	/**
	 * Sets whether a number formatter will group the digits
	 * @param digitSeparator true to group the digits.
	 */
	public void setDigitSeparator(boolean digitSeparator) {
		this.format.setGroupingUsed(digitSeparator);
	}
	
	@Override
	public String formattedValue(Object obj) {
		// Non-numbers, null included, are shown through String.valueOf.
		if (!(obj instanceof Number)) {
			return String.valueOf(obj);
		} else {
			Number n = (Number) obj;

			// Whole values take the long path, so 5.0 prints as 5. Values beyond the long range
			// fail this check and take the double path.
			if (n.doubleValue() == n.longValue()) {
				// it's a whole number just need to truncate decimal values
				return format.format(n.longValue());
			} else {
				return format.format(n.doubleValue());
			}
		}
	}
}
