package com.esri.android.map;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;

/**
 * 
 * The CalloutStyle class controls the style of the Callout produced by a
 * MapView.
 * <p/>
 * <p/>
 * CalloutStyle can be defined in a layout XML file - set the attributes in a
 * calloutStyle element which is a child of the MapView element.
 * <pre>
 * {@code <}calloutStyle
  maxWidth="300"
  maxHeight="150"
  cornerCurve="8"
  anchor="5|8"
  backgroundColor="@android:color/black | #fff11"
  backgroundAlpha="255"
  frameColor="@android:color/black | #fff11"
  titleTextColor="@android:color/black | #fff11"
  titleTextSize="13"
  titleTextTypeface="sans"|"serif"|"monospace"
  titleTextStyle="normal"|"bold" {@code />}
</pre>
 * <table border="1" width="100%" cellpadding="3" cellspacing="0" summary="">
 * <tr bgcolor="#C47210">
 * <td><font size=1><strong>calloutStyle attribute name</strong> </font></td>
 * <td><font size=1><strong> Description</strong></font></td>
 * <br>
 * <tr width="3%">
 * <td valign="top"><font size=1>maxWidth</font></td>
 * <td><font size=1>The maximum value for Callout width in pixels; the default
 * is 300.</font></td>
 * <br>
 * 
 * <tr bgcolor="#FFA834">
 * <td valign="top"><font size=1>maxHeight</font></td>
 * <td><font size=1>The maximum value for the Callout height in pixels; the
 * default is 150.</font></td>
 * <br>
 * 
 * <tr width="3%">
 * <td valign="top"><font size=1>cornerCurve</font></td>
 * <td><font size=1> The radius in pixels for smoothing the corners of the
 * Callout. If set to 0, then corners of the Callout are square.</font></td>
 * <br>
 * 
 * <tr bgcolor="#FFA834">
 * <td valign="top"><font size=1>backgroundColor</font></td>
 * <td><font size=1> The Callout fill color. One of
 * <ul>
 * <li>String [number sign]RGB [For example, #ff11a8]
 * <li>string [number sign]RRGGBB [For example, #11FF11]
 * <li>A color resource [For example, @color/red]
 * </ul>
 * <p/>
 * The default is white.
 * </font></td>
 * <br>
 * 
 * <tr width="3%">
 * <td valign="top"><font size=1>backgroundAlpha</font></td>
 * <td><font size=1>The opacity of the background color as an integer in the
 * range of {@code [0,255]} (in other words, {@code [0,FF]}). A value of 0 is
 * transparency and 255 is opacity.</font></td>
 * <br>
 * 
 * <tr bgcolor="#FFA834">
 * <td valign="top"><font size=1>frameColor</font></td>
 * <td><font size=1>The edge line color of the Callout. One of
 * <ul>
 * <li>String [number sign]RGB [For example, #ff11a8]
 * <li>string [number sign]RRGGBB [For example, #11FF11]
 * <li>A color resource [For example, @color/red]
 * </ul>
 * 
 * <p/>
 * The default is black.
 * </font></td>
 * <br>
 * <tr width="3%">
 * <td valign="top"><font size=1>titleTextColor</font></td>
 * <td><font size=1>The text color of the Callout title. One of
 * <ul>
 * <li>String [number sign]RGB [For example, #ff11a8]
 * <li>string [number sign]RRGGBB [For example, #11FF11]
 * <li>A color resource [For example, @color/red]
 * </ul>
 * 
 * <p/>
 * The default is black.
 * </font></td>
 * <br>
 * 
 * <tr bgcolor="#FFA834">
 * <td valign="top"><font size=1>titleTextSize</font></td>
 * <td><font size=1>The size (font size) of the Callout title in pixels.</font></td>
 * <br>
 * 
 * <tr width="3%">
 * <td valign="top"><font size=1>titleTextStyle</font></td>
 * <td><font size=1>Specifies how the typeface will display; one of
 * {@code normal} or {@code bold}.</font></td>
 * <br>
 * 
 * <tr bgcolor="#FFA834">
 * <td valign="top"><font size=1>titleTextTypeface</font></td>
 * <td><font size=1>The typeface to display the Callout text in; one of
 * {@code sans}, {@code serif}, {@code monospace}.</font></td>
 * <br>
 * 
 * <tr width="3%">
 * <td valign="top"><font size=1> anchor</font></td>
 * <td><font size=1>The placement of the Callout arrow; 8 centers it. The
 * default is 5.</font></td>
 * </table>
 */
public class CalloutStyle {

	/**
	 * These defaults serve both as field values and as fallbacks for missing XML attributes.
	 */
	private static final int DEFAULT_MAX_WIDTH = 300;
	private static final int DEFAULT_MAX_HEIGHT = 150;

	/*
	 * corner curve (radius of Arc)
	 */
	private int cornerCurve = 5;

	/*
	 * title font color, size, style (bold or not), typeface
	 */
	private int titleTextColor = Color.BLACK;
	private int titleTextSize = 10;
	private int titleTextStyle = Typeface.NORMAL;
	private Typeface titleTextTypeFace = Typeface.DEFAULT;

	/*
	 * background alpha and color
	 */
	private int backgroundColor = Color.WHITE;
	/**
	 * Alpha is kept apart from backgroundColor. Neither the constructor nor the setter checks the
	 * 0 to 255 range.
	 */
	private int backgroundAlpha = 255;

	private int frameColor = Color.BLACK;

	/*
	 * anchor points
	 */
	private int anchor = 5;

	/*
	 * maximum dimensions
	 */
	private int maxWidth = DEFAULT_MAX_WIDTH;
	private int maxHeight = DEFAULT_MAX_HEIGHT;

	/* set while the centered anchor (8) is in use */
	private boolean centerAnchor = false;

	/**
	 * Constructor
	 */
	public CalloutStyle() {

	}

	/**
	 * Constructor
	 * 
	 * 
	 * @param xmlAttributes
	 */
	public CalloutStyle(Context context, AttributeSet xmlAttributes) {
		// Attributes are read with a null namespace, so they must appear unprefixed on the
		// calloutStyle element.
		maxWidth = xmlAttributes.getAttributeIntValue(null, "maxWidth",
				DEFAULT_MAX_WIDTH);
		maxHeight = xmlAttributes.getAttributeIntValue(null, "maxHeight",
				DEFAULT_MAX_HEIGHT);
		backgroundColor = resolveColorAttribute(context, xmlAttributes,
				"backgroundColor", Color.WHITE);
		backgroundAlpha = xmlAttributes.getAttributeIntValue(null,
				"backgroundAlpha", 255);
		frameColor = resolveColorAttribute(context, xmlAttributes, "frameColor",
				Color.BLACK);
		titleTextColor = resolveColorAttribute(context, xmlAttributes,
				"titleTextColor", Color.BLACK);
		titleTextSize = xmlAttributes.getAttributeIntValue(null,
				"titleTextSize", 10);
		// The value is read as an integer, so it must be a Typeface style constant.
		titleTextStyle = xmlAttributes.getAttributeIntValue(null,
				"titleTextStyle", Typeface.NORMAL);
		// The typeface is always created with the NORMAL style; the title style is kept separately
		// in titleTextStyle. A missing titleTextTypeface attribute passes a null family name,
		// which yields the default typeface.
		titleTextTypeFace = Typeface.create(
				xmlAttributes.getAttributeValue(null, "titleTextTypeface"),
				Typeface.NORMAL);
		// The XML default of 10 differs from the default of 5 used by the no-argument constructor.
		cornerCurve = xmlAttributes.getAttributeIntValue(null, "cornerCurve",
				10);
		// Corner curve from XML is capped at 40. There is no lower bound, and setCornerCurve
		// applies no cap at all.
		cornerCurve = cornerCurve > 40 ? 40 : cornerCurve;
		// This goes through setAnchor, so an XML anchor of 8 sets the centered flag instead of
		// being stored, and the stored anchor keeps its default of 5.
		setAnchor(xmlAttributes.getAttributeIntValue(null, "anchor", 5));

	}

	private static int resolveColorAttribute(Context context,
			AttributeSet xmlAttributes, String attributeName, int defaultValue) {
		// A result of -1 means the attribute is not a resource reference, so the literal value is
		// parsed instead. A missing attribute gives the default color.
		int resId = xmlAttributes.getAttributeResourceValue(null,
				attributeName, -1);
		return resId >= 0 ? context.getResources().getColor(resId)
				: xmlAttributes.getAttributeIntValue(null, attributeName,
						defaultValue);
	}

	/**
	 * 
	 * Corner curve is the radius of the Arc that smoothes the corners of the
	 * Callout. 如果为0,那么，四个角都是直角；
	 * 
	 * @return The Corner curve for the Callout
	 */
	public int getCornerCurve() {
		return cornerCurve;
	}

	/**
	 * 
	 * Corner curve is the radius of the Arc that smoothes the corners of the
	 * Callout.如果为0,那么，四个角都是直角；
	 * 
	 * @param corner
	 *            Radius of the Arc in pixels.
	 */
	public void setCornerCurve(int corner) {
		cornerCurve = corner;
	}

	/**
	 * 
	 * Get the color of the text in the Callout title.
	 * 
	 * @return Color of the text in the Callout title.
	 */
	public int getTitleTextColor() {
		return titleTextColor;
	}

	/**
	 * 
	 * Set the color of the text in the Callout title.
	 * 
	 * @param textColor
	 */
	public void setTitleTextColor(int textColor) {
		titleTextColor = textColor;
	}

	/**
	 * 
	 * Get the size of the text in the Callout title.
	 * 
	 * @return The size of the Callout title text.
	 */
	public int getTitleTextSize() {
		return titleTextSize;
	}

	/**
	 * 
	 * Set the size of the text in the Callout title.
	 * 
	 * @param textSize
	 */
	public void setTitleTextSize(int textSize) {
		titleTextSize = textSize;
	}

	/**
	 * 
	 * Get the style of the text in the Callout title.
	 * 
	 * @return The style of the text in the Callout title; one of Typeface
	 *         NORMAL or BOLD.
	 */
	public int getTitleTextStyle() {
		return titleTextStyle;
	}

	/**
	 * 
	 * Set the style of the text in the Callout title.
	 * 
	 * @param textStyle
	 *            One of Typeface NORMAL or BOLD.
	 */
	public void setTitleTextStyle(int textStyle) {
		titleTextStyle = textStyle;
	}

	/**
	 * 
	 * Get the typeface of the text in the Callout title.
	 * 
	 * @return The typeface of the text in the Callout title; one of Typeface
	 *         MONOSPACE, SANS_SERIF or SERIF.
	 */
	public Typeface getTitleTextTypeFace() {
		return titleTextTypeFace;
	}

	/**
	 * 
	 * Set the typeface of the text in the Callout title.
	 * 
	 * @param textTypeFace
	 *            One of Typeface MONOSPACE, SANS_SERIF or SERIF.
	 */
	public void setTitleTextTypeFace(Typeface textTypeFace) {
		titleTextTypeFace = textTypeFace;
	}

	/**
	 * 
	 * Get the background-fill color of the Callout body.
	 * 
	 * @return The background-fill color of the Callout body; default is white.
	 */
	public int getBackgroundColor() {
		return backgroundColor;
	}

	/**
	 * 
	 * Set the fill color for the Callout body. To color the text of title, NOT
	 * the body, use CalloutStyle.setTitleTextColor.
	 * 
	 * @param color
	 */
	public void setBackgroundColor(int color) {
		backgroundColor = color;
	}

	/**
	 * 
	 * Get the opacity or transparency of the background color as an integer in
	 * the range of [0,255]. A value of 0 is transparency and 255 is opacity.
	 * 
	 * @return The transparency of the background.
	 */
	public int getBackgroundAlpha() {
		return backgroundAlpha;
	}

	/**
	 * 
	 * The opacity or transparency of the background color as an integer in the
	 * range of [0,255]. A value of 0 is transparency and 255 is opacity.
	 * 
	 * @param backgroundAlpha
	 */
	public void setBackgroundAlpha(int backgroundAlpha) {
		this.backgroundAlpha = backgroundAlpha;
	}

	/**
	 * 
	 * The color of the frame line around the Callout in hexadecimal color
	 * values.
	 * 
	 * @return The color of the frame line around the Callout in hexadecimal
	 *         color values.
	 */
	public int getFrameColor() {
		return frameColor;
	}

	/**
	 * 
	 * Set the color of the frame line around the Callout in hexadecimal color
	 * values.
	 * 
	 * @param frameColor
	 */
	public void setFrameColor(int frameColor) {
		this.frameColor = frameColor;
	}

	/**
	 * 
	 * Get the anchor of the Callout arrow. While the centered anchor is set,
	 * this returns 8; otherwise the last other anchor that was set.
	 * 
	 * @return Anchor that determines the position of the arrow relative to the
	 *         Callout.
	 */
	public int getAnchor() {
		return centerAnchor ? 8 : anchor;
	}

	/**
	 * Returns the stored anchor even while the centered anchor is in use.
	 */
	final int getRawAnchor() {
		return anchor;
	}

	/**
	 * 
	 * The placement of the Callout arrow. Setting 8 centers the anchor and
	 * keeps the previous anchor value; any other value replaces it.
	 * 
	 * @param anchor
	 *            Placement of the Callout arrow.
	 */
	public void setAnchor(int anchor) {
		// The stored anchor changes only for values other than 8; a value of 8 only raises the
		// centered flag. The second test lets a call with the already stored value still clear the
		// flag. Example: with 5 stored, setAnchor(8) makes getAnchor return 8 while getRawAnchor
		// stays 5, and a later setAnchor(5) brings getAnchor back to 5. If 8 is already stored
		// through setRawAnchor, setAnchor(8) does nothing.
		if (this.anchor != anchor || anchor != 8 && centerAnchor) {
			if (anchor == 8) {
				centerAnchor = true;
			} else {
				centerAnchor = false;
				this.anchor = anchor;
			}
		}
	}

	/**
	 * This stores the value without touching the centered flag, so while centered getAnchor still
	 * returns 8.
	 */
	final void setRawAnchor(int anchor) {
		this.anchor = anchor;
	}

	/**
	 * 
	 * Get the maximum width of the Callout.
	 * 
	 * @return The maximum width of the Callout in pixels; the default width is
	 *         300 pixels.
	 */
	public int getMaxWidth() {
		return maxWidth;
	}

	/**
	 * 
	 * The maximum width in pixels of the Callout.
	 * 
	 * @param maxWidth
	 */
	public void setMaxWidth(int maxWidth) {
		this.maxWidth = maxWidth;
	}

	/**
	 * 
	 * The maximum height of the Callout.
	 * 
	 * @return The maximum height of the Callout in pixels; the default height
	 *         is 150 pixels.
	 */
	public int getMaxHeight() {
		return maxHeight;
	}

	/**
	 * 
	 * The maximum height of the Callout.
	 * 
	 * @param maxHeight
	 */
	public void setMaxHeight(int maxHeight) {
		this.maxHeight = maxHeight;
	}

}
