package com.esri.core.map.popup;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Determines how dates will be displayed in a popup. This class creates the
 * DATE_FORMAT enumeration for defining the date formats. The current default
 * locale is used to determine how dates are formatted by instances of
 * SimpleDateFormat.
 * 
 * 
 */
public class PopupDateFormatValue extends PopupFormatValue {

	/**
	 * Enumeration for the date formats used in popups
	 * 
	 */
	public enum DATE_FORMAT {
		SHORTDATE, SHORTMONTHYEAR, LONGMONTHDAYYEAR, DAYSHORTMONTHYEAR, LONGDATE, SHORTDATESHORTTIME, SHORTDATESHORTTIME24, LONGMONTHYEAR, YEAR
	}

	/**
	 * Shared by every call to formattedValue. SimpleDateFormat is not thread-safe, so one instance
	 * must not format from several threads at once.
	 */
	SimpleDateFormat format = null;

	/**
	 * Constructor for a default date format
	 */
	public PopupDateFormatValue() {
		format = new SimpleDateFormat();
	}

	/**
	 * Constructor for a DATE_FORMAT date values
	 */
	public PopupDateFormatValue(DATE_FORMAT format) {
		// this() must run first, because setFormat(DATE_FORMAT) rewrites the pattern of the
		// existing SimpleDateFormat rather than creating one.
		this();
        setFormat(format);
	}

	public SimpleDateFormat getFormat() {
		return format;
	}

	public void setFormat(SimpleDateFormat format) {
		this.format = format;
	}

	/**
	 * Sets the format based on a well defined DATE_FORMAT
	 * @param format DATE_FORMAT to apply
	 */
	public void setFormat(DATE_FORMAT format) {
		// A null or unlisted value matches no branch and throws IllegalArgumentException, leaving
		// the current pattern in place. Patterns go through applyPattern, so their
		// letters are read as the standard, locale-independent pattern letters.
		if (DATE_FORMAT.SHORTDATE.equals(format)) {
			this.format.applyPattern("MM/dd/yyyy");
		} else if (DATE_FORMAT.LONGMONTHDAYYEAR.equals(format)) {
			this.format.applyPattern("MMMM dd, yyyy");
		} else if (DATE_FORMAT.SHORTMONTHYEAR.equals(format)) {
			this.format.applyPattern("MMM yyyy");
		} else if (DATE_FORMAT.DAYSHORTMONTHYEAR.equals(format)) {
			this.format.applyPattern("dd MMM yyyy");
		} else if (DATE_FORMAT.LONGDATE.equals(format)) {
			this.format.applyPattern("EEEE, MMMM dd, yyyy");
		} else if (DATE_FORMAT.SHORTDATESHORTTIME
				.equals(format)) {
			this.format.applyPattern("MM/dd/yyyy h:mm a");
		} else if (DATE_FORMAT.SHORTDATESHORTTIME24
				.equals(format)) {
			this.format.applyPattern("MM/dd/yyyy HH:mm");
		} else if (DATE_FORMAT.LONGMONTHYEAR.equals(format)) {
			this.format.applyPattern("MMMM yyyy");
		} else if (DATE_FORMAT.YEAR.equals(format)) {
			this.format.applyPattern("yyyy");
		} else {
			throw new IllegalArgumentException("Invalid format");
		}
	}

	@Override
	public String formattedValue(Object obj) {
		if (obj == null) {
			return "";
		} else if (obj instanceof Long) {
			return format.format(new Date((Long) obj));
		} else if (obj instanceof Date) {
			return format.format((Date) obj);
		} else {
			return obj.toString();
		}
	}

}
