package com.esri.core.symbol;

import android.graphics.Color;
import android.graphics.Paint;

import com.esri.core.internal.util.JsonUtils;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonNode;

/**
 * Abstract class representing symbols for polygon graphics.
 */
public abstract class FillSymbol implements Symbol {

	private static final long serialVersionUID = 1L;

	/**
	 * Default fill is red at alpha 100 of 255, so it is partly see-through. The default outline is
	 * opaque black with width 1.
	 */
	int color = Color.argb(100, 255, 0, 0);
	LineSymbol outline = new SimpleLineSymbol(Color.BLACK, 1);

	/**
	 * Constructs a FillSymbol with defaults.
	 */
	public FillSymbol() {
	}

	/**
	 * JSON fields that are absent keep the defaults above. An "outline" entry is always read as a
	 * SimpleLineSymbol, whatever its type.
	 */
	public FillSymbol(JsonNode node) throws Exception {
		color = JsonUtils.getColorField(node, "color", color);
		JsonNode outlineNode = node.get("outline");
		if (outlineNode != null) {
			this.outline = new SimpleLineSymbol(outlineNode);
		}
	}

	/**
	 * Returns the color of the FillSymbol.
	 * 
	 * @return Returns the color of the FillSymbol.
	 */
	public int getColor() {
		return color;
	}

	/**
	 * Sets the color of the FillSymbol.
	 * 
	 * @param color
	 */
	public void setColor(int color) {
		this.color = color;
	}

	/**
	 * Get the alpha component [0..255] of the color of FillSymbol.
	 * 
	 * @return
	 */
	public int getAlpha() {
		return Color.alpha(color);
	}

	/**
	 * Set the alpha component [0..255] of the color of FillSymbol.
	 * 
	 * @param alpha
	 */
	public void setAlpha(int alpha) {
		// Only the low 8 bits of alpha survive the shift. For example, alpha 128 on 0xFF00FF00
		// gives 0x8000FF00, and alpha 256 gives 0.
		this.color = (alpha << 24) | (0x00ffffff & this.color);
	}

	/**
	 * Returns the LineSymbol of the outline.
	 * 
	 * @return Returns the LineSymbol of the outline.
	 */
	public LineSymbol getOutline() {
		return outline;
	}

	/**
	 * Sets a line symbol for the outline.
	 * 
	 * @param outline
	 */
	public void setOutline(LineSymbol outline) {
		this.outline = outline;
	}

	/* non-public */final void writeFields(JsonGenerator jsonGenerator)
			throws Exception {
		// writeRaw bypasses the generator's separator handling, so the colon after the field name
		// must be written by hand. The outline's own toJson text is spliced in as its value.
		JsonUtils.writeColorField(jsonGenerator, "color", color);
		if (outline != null) {
			jsonGenerator.writeFieldName("outline");
			jsonGenerator.writeRaw(':');
			jsonGenerator.writeRaw(outline.toJson());
		}
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + color;
		result = prime * result + ((outline == null) ? 0 : outline.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Matching needs the exact same runtime class, so different subclasses with equal fields
		// are never equal.
		if (getClass() != obj.getClass())
			return false;
		FillSymbol other = (FillSymbol) obj;
		if (color != other.color)
			return false;
		if (outline == null) {
			if (other.outline != null)
				return false;
		} else if (!outline.equals(other.outline))
			return false;
		return true;
	}

	public Paint toPaint(Paint paint) {
		Paint mPaint = new Paint();
		return mPaint;
	}

}
