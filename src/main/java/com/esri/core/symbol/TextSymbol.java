package com.esri.core.symbol;

import com.esri.core.internal.util.JsonUtils;

import java.io.StringWriter;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonNode;

/**
 * Represents a text symbol, typically used for text labels and call outs.
 */
public class TextSymbol extends MarkerSymbol
{
	/**
	 * Vertical text alignment.
	 */
    public enum VerticalAlignment
    {
        top,
        middle,
        bottom
    }
    
    /**
     * Horizontal text alignment.
     */
    public enum HorizontalAlignment
    {
        left,
        right,
        center
    }

    
	/**
	 * Type tag written first into the "type" key by toJson.
	 */
	public static final String TYPE = "esriTS";

	private static final long serialVersionUID = 1L;

	private float size = 8.0f;
	private String text = null;
	private int color;
	private HorizontalAlignment horizontalAlignment;
	private VerticalAlignment verticalAlignment;

	/**
	 * Creates a text symbol, for example, a symbol made out of the text '1.234'.
	 * 
	 * @param size  The size of the text.
	 * @param text  The text to display, '1.234', for example.
	 * @param color The color of the text symbol.
	 */
	public TextSymbol(float size, String text, int color)
	{
		this.size = size;
		this.text = text;
		this.color = color;

		// Width and height mirror size here; setSize changes only size and leaves them as they
		// are.
		super.setWidth(size);
		super.setHeight(size);
	}

	/**
	 * With null json every field keeps its default (size 8, text null, color 0, no alignments),
	 * and width and height stay unset.
	 */
	public TextSymbol(JsonNode json)
	{
		super();
		if (json != null)
		{
			// Each field missing from the JSON keeps the value passed as the default, which is the
			// field's current value.
			this.offsetX = JsonUtils.getFloatField(json, "xoffset", offsetX);
			this.offsetY = JsonUtils.getFloatField(json, "yoffset", offsetY);
			this.size = JsonUtils.getSizeField(json, "font", size);
			this.color = JsonUtils.getColorField(json, "color", color);
			String s = JsonUtils.getStringField(json, "horizontalAlignment");
			if(s != null) {
				// valueOf matches constant names exactly and throws on any other string; the empty
				// catch leaves the alignment null, and toJson then omits it.
				try {
					horizontalAlignment = HorizontalAlignment.valueOf(s);
				}
				catch (Exception e) {}
			}
			s = JsonUtils.getStringField(json, "verticalAlignment");
			if(s != null) {
				try {
					verticalAlignment = VerticalAlignment.valueOf(s);
				}
				catch (Exception e) {}
			}
			this.text = JsonUtils.getStringField(json, "text");

			// Set after size is read so that width and height follow the font size from the JSON.
			super.setWidth(this.size);
			super.setHeight(this.size);
		}
	}
	
	/**
	 * Gets the actual text of the symbol.
	 * 
	 * @return The text displayed by the symbol.
	 */
	public String getText()
	{
		return this.text;
	}

	/**
	 * When the symbol is used as a marker, sets the text to display.
	 * 
	 * @param text  The text to be displayed when the symbol is used as a 
	 *   point symbol.
	 */
	public void setText(String text)
	{
		this.text = text;
	}

	/**
	 * Gets the color of the text symbol.
	 * 
	 * @return Color of the symbol.
	 */
	public int getColor()
	{
		return color;
	}

	/**
	 * Sets the color of the text symbol.
	 * 
	 * @param c  Color of the symbol.
	 * 
	 */
	public void setColor(int c)
	{
		this.color = c;
	}

	/**
	 * Gets the size of the text symbol.
	 * 
	 * @return The size of the text symbol.
	 */
	public float getSize()
	{
		return size;
	}

	/**
	 * Sets the size of the text symbol.
	 * 
	 * @param size The size of the text symbol.
	 */
	public void setSize(float size)
	{
		this.size = size;
	}

	/**
	 * Null text and null alignments are left out. Alignments are written as the lowercase constant
	 * names, which valueOf in the JSON constructor reads back.
	 */
	@Override
	public String toJson() throws Exception 
	{
		StringWriter writer = new StringWriter();
		JsonGenerator json = JsonUtils.createJsonGeneratorForWriter(writer);

		json.writeStartObject();
		
		JsonUtils.writeStringField(json, "type", TYPE);
		
		JsonUtils.writeFloatField(json, "xoffset", this.offsetX);
		JsonUtils.writeFloatField(json, "yoffset", this.offsetY);
		
		JsonUtils.writeSizeField(json, "font", size);
		
		if (this.text != null)
		{
			JsonUtils.writeStringField(json, "text", this.text);
		}

		JsonUtils.writeColorField(json, "color", this.color);
		
	    if (verticalAlignment != null) {
	        switch (verticalAlignment) {
	        case top:
		        JsonUtils.writeStringField(json, "verticalAlignment", "top");
	        	break;
	        case middle:
		        JsonUtils.writeStringField(json, "verticalAlignment", "middle");
	            break;
	        case bottom:
		        JsonUtils.writeStringField(json, "verticalAlignment", "bottom");
	            break;
	        }
	    }

	    if (horizontalAlignment != null) {
	        switch (horizontalAlignment) {
	        case left:
		        JsonUtils.writeStringField(json, "horizontalAlignment", "left");
	        	break;
	        case right:
		        JsonUtils.writeStringField(json, "horizontalAlignment", "right");
	            break;
	        case center:
		        JsonUtils.writeStringField(json, "horizontalAlignment", "center");
	            break;
	        }
	    }
	    
		json.writeEndObject();
		// Closing flushes buffered output into the writer, so it must come before
		// writer.toString().
		json.close();

		return writer.toString();
	}

	@Override
	public Symbol copy() throws Exception {
		// The constructor sets width and height to size; the lines below then copy the current
		// width and height, because setWidth or setSize may have made them differ.
		TextSymbol copy = new TextSymbol(this.size, this.text, this.color);
		copy.offsetX = this.offsetX;
		copy.offsetY = this.offsetY;
		copy.horizontalAlignment = this.horizontalAlignment;
		copy.verticalAlignment = this.verticalAlignment;
		
		copy.size = this.size;
		copy.width = this.width;
		copy.height = this.height;
		
		return copy;
	}

	/**
	 * Gets the horizontal alignment of the text when it is used as a 
	 * point symbol.
	 * 
	 * @return The horizontal alignment.
	 */
	public HorizontalAlignment getHorizontalAlignment() {
		return horizontalAlignment;
	}

	/**
	 * Sets the horizontal alignment of the text when it is used as a 
	 * point symbol.
	 * 
	 * @param horizontalAlignment horizontal alignment
	 */
	public void setHorizontalAlignment(
			HorizontalAlignment horizontalAlignment) {
		this.horizontalAlignment = horizontalAlignment;
	}

	/**
	 * Gets the vertical alignment of the text when it is used as a 
	 * point symbol.

	 * @return The vertical alignment.
	 */
	public VerticalAlignment getVerticalAlignment() {
		return verticalAlignment;
	}

	/**
	 * Sets the vertical alignment of the text when it is used as a 
	 * point symbol.
	 * 
	 * @param verticalAlignment vertical alignment
	 */
	public void setVerticalAlignment(VerticalAlignment verticalAlignment) {
		this.verticalAlignment = verticalAlignment;
	}

	/**
	 * Uses the same fields as equals, and floatToIntBits as equals does, so equal symbols hash
	 * alike.
	 */
	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result + color;
		result = prime
				* result
				+ ((horizontalAlignment == null) ? 0 : horizontalAlignment
						.hashCode());
		result = prime * result + Float.floatToIntBits(size);
		result = prime * result + ((text == null) ? 0 : text.hashCode());
		result = prime
				* result
				+ ((verticalAlignment == null) ? 0 : verticalAlignment
						.hashCode());
		return result;
	}
	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		// Every later line runs only when super.equals accepted obj.
		if (!super.equals(obj))
			return false;
		if (getClass() != obj.getClass())
			return false;
		TextSymbol other = (TextSymbol) obj;
		if (color != other.color)
			return false;
		// Enum constants are singletons, so identity comparison is exact, null included.
		if (horizontalAlignment != other.horizontalAlignment)
			return false;
		// Compares bit patterns, so NaN equals NaN but 0.0f and -0.0f differ.
		if (Float.floatToIntBits(size) != Float.floatToIntBits(other.size))
			return false;
		if (text == null)
		{
			if (other.text != null)
				return false;
		} else if (!text.equals(other.text))
			return false;
		if (verticalAlignment != other.verticalAlignment)
			return false;
		return true;
	}
}
