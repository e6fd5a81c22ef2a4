/*
 * Holds the placement and size shared by point symbols: two offsets, a width, a height, a rotation
 * angle and an alpha value. The JSON constructor and writeFields use the same five keys (xoffset,
 * yoffset, width, height and angle), so a subclass that passes the node to super and calls
 * writeFields inside its own object gets those values back. Equality and hashing go through
 * Float.floatToIntBits on those five floats, so two NaN values count as equal while 0.0 and -0.0
 * do not.
 */
package com.esri.core.symbol;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.esri.core.internal.util.JsonUtils;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonNode;

/**
 * Abstract class representing symbols for point graphics.
 */
public abstract class MarkerSymbol implements Symbol {
	private static final long serialVersionUID = 1L;

	int alpha = 255;
	float height;
	float offsetX;
	float offsetY;
	float width;
	float angle = 0f;

	public MarkerSymbol() {
	}

	/**
	 * Each field keeps its current value, zero for all five here, when its key is absent, because
	 * that value is passed as the fallback.
	 */
	public MarkerSymbol(JsonNode node) {
		offsetX = JsonUtils.getFloatField(node, "xoffset", offsetX);
		offsetY = JsonUtils.getFloatField(node, "yoffset", offsetY);
		width = JsonUtils.getFloatField(node, "width", width);
		height = JsonUtils.getFloatField(node, "height", height);
		angle = JsonUtils.getFloatField(node, "angle", angle);
	}

	/**
	 * Returns the angle of the MarkerSymbol.
	 * 
	 * @return Returns the angle
	 */
	public float getAngle() {
		return angle;
	}

	/**
	 * Sets the angle of the MarkerSymbol.
	 * 
	 * @param angle
	 *            the angle to set
	 */
	public void setAngle(float angle) {
		this.angle = angle;
	}

	public float getWidth() {
		return width;
	}

	/**
	 * Protected so that only subclasses resize: SimpleMarkerSymbol sets width and height from its
	 * size, and PictureMarkerSymbol fills them from the image when they are zero.
	 */
	protected void setWidth(float width) {
		this.width = width;
	}

	public float getHeight() {
		return height;
	}

	protected void setHeight(float height) {
		this.height = height;
	}

	public float getOffsetX() {
		return offsetX;
	}

	public void setOffsetX(float offsetX) {
		this.offsetX = offsetX;
	}

	public float getOffsetY() {
		return offsetY;
	}

	public void setOffsetY(float offsetY) {
		this.offsetY = offsetY;
	}

	public void drawAt(float x, float y, Canvas canvas, Paint paint) {
	}

	/* non-public */final void writeFields(JsonGenerator jsonGenerator)
			throws Exception {
		// Writes only name/value pairs with no braces, so the caller must already have started an
		// object.
		JsonUtils.writeFloatField(jsonGenerator, "xoffset", offsetX);
		JsonUtils.writeFloatField(jsonGenerator, "yoffset", offsetY);
		JsonUtils.writeFloatField(jsonGenerator, "width", width);
		JsonUtils.writeFloatField(jsonGenerator, "height", height);
		JsonUtils.writeFloatField(jsonGenerator, "angle", angle);
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + Float.floatToIntBits(height);
		result = prime * result + Float.floatToIntBits(offsetX);
		result = prime * result + Float.floatToIntBits(offsetY);
		result = prime * result + Float.floatToIntBits(width);
		result = prime * result + Float.floatToIntBits(angle);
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
		MarkerSymbol other = (MarkerSymbol) obj;
		if (Float.floatToIntBits(height) != Float.floatToIntBits(other.height))
			return false;
		if (Float.floatToIntBits(offsetX) != Float.floatToIntBits(other.offsetX))
			return false;
		if (Float.floatToIntBits(offsetY) != Float.floatToIntBits(other.offsetY))
			return false;
		if (Float.floatToIntBits(width) != Float.floatToIntBits(other.width))
			return false;
		if (Float.floatToIntBits(angle) != Float.floatToIntBits(other.angle))
			return false;
		return true;
	}

}
