package com.esri.core.symbol;

import android.graphics.Color;
import android.graphics.Paint;

import com.esri.core.internal.util.JsonUtils;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonNode;

/**
 * Abstract class representing symbols for polyline graphics.
 */
public abstract class LineSymbol implements Symbol {
	private static final long serialVersionUID = 1L;

	/**
	 * The default line is opaque green with width 0. antiAlias starts true.
	 */
	int color = Color.argb(255, 0, 255, 0);
	int width;
	boolean antiAlias = true;

	/**
	 * Creates a LineSymbol with default values.
	 */
	public LineSymbol() {
	}

	/**
	 * Only color and width come from JSON, and missing keys keep the defaults. antiAlias is never
	 * read, so it stays true.
	 */
	public LineSymbol(JsonNode node) throws Exception {
		color = JsonUtils.getColorField(node, "color", color);
		width = JsonUtils.getIntField(node, "width", width);
	}

	/**
	 * Returns the color of the LineSymbol.
	 * 
	 * @return Returns the color of the LineSymbol
	 */
	public int getColor() {
		return color;
	}

	/**
	 * Sets the color of the LineSymbol.
	 * 
	 * @param color
	 */
	public void setColor(int color) {
		this.color = color;
	}

	/**
	 * Returns the width of the LineSymbol.
	 * 
	 * @return Returns the width of the LineSymbol.
	 * 
	 * @see #setWidth(int)
	 */
	public int getWidth() {
		return width;
	}

	/**
	 * Sets the width of the LineSymbol.
	 * 
	 * @param width
	 *            the width to set.
	 * 
	 * @see #getWidth()
	 */
	public void setWidth(int width) {
		this.width = width;
	}

	/**
	 * Get the alpha component [0..255] of the color of LineSymbol.
	 * 
	 * @return
	 */
	public int getAlpha() {
		return Color.alpha(color);
	}

	/**
	 * Set the alpha component [0..255] of the color of LineSymbol.
	 * 
	 * @param alpha
	 */
	public void setAlpha(int alpha) {
		// Only the low 8 bits of alpha survive the shift. For example, alpha 64 on 0xFF00FF00
		// gives 0x4000FF00.
		this.color = (alpha << 24) | (0x00ffffff & this.color);
	}

	public boolean isAntiAlias() {
		return antiAlias;
	}

	public void setAntiAlias(boolean antialias) {
		this.antiAlias = antialias;
	}

	/* non-public */final void writeFields(JsonGenerator jsonGenerator)
			throws Exception {
		// antiAlias has no JSON form. A symbol read back from this output always has antiAlias
		// true.
		JsonUtils.writeColorField(jsonGenerator, "color", color);
		JsonUtils.writeIntField(jsonGenerator, "width", width);
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// 1231 and 1237 are the values Boolean.hashCode gives for true and false.
		result = prime * result + (antiAlias ? 1231 : 1237);
		result = prime * result + color;
		result = prime * result + width;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		LineSymbol other = (LineSymbol) obj;
		// antiAlias takes part in equality, so two symbols with the same JSON can still differ.
		if (antiAlias != other.antiAlias)
			return false;
		if (color != other.color)
			return false;
		if (width != other.width)
			return false;
		return true;
	}

	public Paint toPaint(Paint paint) {
		Paint mPaint = new Paint();
		return mPaint;
	}

}
