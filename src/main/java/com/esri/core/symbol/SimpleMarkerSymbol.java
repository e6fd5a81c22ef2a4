package com.esri.core.symbol;

import android.graphics.Color;

import com.esri.core.internal.util.JsonUtils;

import java.io.StringWriter;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonNode;

/**
 * Marker symbol drawn with a color, a size, a predefined {@link STYLE} and an
 * optional outline.
 *
 */
public class SimpleMarkerSymbol extends MarkerSymbol {
	private static final long serialVersionUID = 1L;
	public static final String TYPE = "esriSMS";

	/**
	 * Valid styles for the symbols.
	 *
	 */
	public enum STYLE {
		/**
		 * Each value string is the text used for "style" in JSON.
		 */
		CIRCLE("esriSMSCircle"), CROSS("esriSMSCross"), DIAMOND("esriSMSDiamond"), SQUARE("esriSMSSquare"), X("esriSMSX");

		String value;

		STYLE(String value) {
			this.value = value;
		}

		public final String getValue() {
			return value;
		}

		/**
		 * Unknown or null text gives null rather than throwing.
		 */
		public static STYLE fromString(String value) {
			if ("esriSMSCircle".equals(value)) {
				return CIRCLE;
			} else if ("esriSMSCross".equals(value)) {
				return CROSS;
			} else if ("esriSMSDiamond".equals(value)) {
				return DIAMOND;
			} else if ("esriSMSSquare".equals(value)) {
				return SQUARE;
			} else if ("esriSMSX".equals(value)) {
				return X;
			}
			return null;
		}

		@Override
		public final String toString() {
			return value;
		}
	}

	/**
	 * These fields belong to this class alone. Default is opaque red with no outline and size 0.
	 */
	private int color = Color.argb(255, 255, 0, 0);
	private SimpleLineSymbol outline;
	private float size;

	private STYLE style;

	/**
	 * Creates a SimpleMarkerSymbol with a color, a size and a predefined
	 * {@link STYLE}.
	 * 
	 * @see STYLE
	 * 
	 * @param color
	 *            The color value of the symbol.
	 * @param size
	 *            The size of the marker symbol.
	 * @param style
	 *            The style of the symbol.
	 */
	public SimpleMarkerSymbol(int color, int size, STYLE style) {
		// setSize also sets width and height, so size 10 gives a 10x10 marker.
		super();
		setColor(color);
		setSize(size);
		setStyle(style);
	}
	
	
	/**
	 * Unlike setSize, this constructor does not copy size into width and height. Those come from
	 * their own JSON keys. An unknown style string leaves style null. No outline key leaves the
	 * outline null.
	 */
	public SimpleMarkerSymbol(JsonNode node) throws Exception {
		super(node);
		
		this.color= JsonUtils.getColorField(node, "color", color);
		this.size = JsonUtils.getIntField(node, "size", (int)this.size);
		String styleValue = JsonUtils.getStringField(node, "style");
		JsonNode outlineNode = node.get("outline");
		if (outlineNode != null) {
			this.outline = new SimpleLineSymbol(outlineNode);
		}
		if (styleValue != null) {
			this.style = STYLE.fromString(styleValue);
		}
	}

	/**
	 * The color of the symbol.
	 */
	public int getColor() {
		return color;
	}

	/**
	 * Sets the SimpleMarkerSymbol color
	 * 
	 * @param color
	 *            The color to sets.
	 * 
	 */
	public void setColor(int color) {
		this.color = color;
	}

	/**
	 * Get the size of the symbol.
	 * 
	 * @return The size of the symbol.
	 */
	public float getSize() {
		return this.size;
	}

	/**
	 * Set the size of the symbol; also sets its width and height.
	 * 
	 * @param size
	 */
	public void setSize(float size) {
		this.size = size;
		setWidth(size);
		setHeight(size);
	}

	/**
	 * Get the style of the Simple Marker Symbol.
	 * 
	 * @see STYLE
	 * @return The style of the symbol.
	 */
	public STYLE getStyle() {
		return style;
	}

	/**
	 * Set the style of the Simple Marker Symbol.
	 * 
	 * @param style
	 *            The style of symbol to draw.
	 */
	public void setStyle(STYLE style) {
		this.style = style;
	}

	/**
	 * Returns the LineSymbol of the outline.
	 * 
	 * @see #setOutline(SimpleLineSymbol)
	 * @return Returns the LineSymbol of the outline.
	 */
	public SimpleLineSymbol getOutline() {
		return this.outline;
	}

	/**
	 * Sets a line symbol for the outline.
	 * 
	 * @see #getOutline()
	 * @param outline
	 */
	public void setOutline(SimpleLineSymbol outline) {
		this.outline = outline;
	}

	@Override
	public String toJson() throws Exception {
		StringWriter stringWriter = new StringWriter();
		JsonGenerator jsonGenerator = JsonUtils.createJsonGeneratorForWriter(stringWriter);

		jsonGenerator.writeStartObject();

		JsonUtils.writeStringField(jsonGenerator, "type", TYPE);
		// Offsets, width, height and angle are written before color and size.
		super.writeFields(jsonGenerator);
		
		JsonUtils.writeColorField(jsonGenerator, "color", color);
		// Size is written as an int, so 12.7 becomes 12.
		JsonUtils.writeIntField(jsonGenerator, "size", (int)this.size);
		// A null style is left out of the output.
		if (style != null) {
			JsonUtils.writeStringField(jsonGenerator, "style", style.getValue());
		}
	
		if (outline != null) {
			jsonGenerator.writeFieldName("outline");
			jsonGenerator.writeRaw(':');
			jsonGenerator.writeRaw(outline.toJson());
		}
		
		jsonGenerator.writeEndObject();

		jsonGenerator.close();
		return stringWriter.toString();
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result + color;
		result = prime * result + ((outline == null) ? 0 : outline.hashCode());
		result = prime * result + Float.floatToIntBits(size);
		result = prime * result + ((style == null) ? 0 : style.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		if (getClass() != obj.getClass())
			return false;
		SimpleMarkerSymbol other = (SimpleMarkerSymbol) obj;
		if (color != other.color)
			return false;
		if (outline == null) {
			if (other.outline != null)
				return false;
		} else if (!outline.equals(other.outline))
			return false;
		if (Float.floatToIntBits(size) != Float.floatToIntBits(other.size))
			return false;
		// Enum constants are compared by identity.
		if (style != other.style)
			return false;
		return true;
	}

	@Override
	public Symbol copy() throws Exception {
		// Size, width and height are copied as they are, so the copy equals this symbol.
		// The outline is copied, not shared.
		SimpleMarkerSymbol copy = new SimpleMarkerSymbol(color, (int)this.size, this.style);
		copy.size = this.size;
		copy.width = this.width;
		copy.height = this.height;
		copy.angle = this.angle;
		copy.alpha = this.alpha;
		copy.offsetX = this.offsetX;
		copy.offsetY = this.offsetY;
		if (this.outline != null) {
			copy.outline = (SimpleLineSymbol)this.outline.copy();
		}
		return copy;
	}
}
