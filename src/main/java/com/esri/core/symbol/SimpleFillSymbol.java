/*
 * Solid polygon fill with an optional outline. It reads JSON through FillSymbol and writes its own
 * object with the esriSFS type, the color and the nested outline, and copy gives the copy its own
 * outline.
 */
package com.esri.core.symbol;

import com.esri.core.internal.util.JsonUtils;

import java.io.StringWriter;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonNode;

/**
 * Symbolizes Polygon geometries using a solid fill color and an outline.
 *
 */
public class SimpleFillSymbol extends FillSymbol {
	private static final long serialVersionUID = 1L;
	public static final String TYPE = "esriSFS";

	/**
	 * Constructs a solid fill symbol with a color and the default outline.
	 * 
	 * @param color
	 */
	public SimpleFillSymbol(int color) {
		super();

		setColor(color);
	}
	
	public SimpleFillSymbol(JsonNode node) throws Exception {
		super(node);
	}

	@Override
	public String toJson() throws Exception {
		StringWriter stringWriter = new StringWriter();
		JsonGenerator jsonGenerator = JsonUtils.createJsonGeneratorForWriter(stringWriter);

		jsonGenerator.writeStartObject();
		JsonUtils.writeStringField(jsonGenerator, "type", TYPE);

		JsonUtils.writeColorField(jsonGenerator, "color", color);
		if (outline != null) {
			// writeRaw bypasses the generator's separator handling, so the colon is written by
			// hand and the outline's own JSON string is inserted unchanged.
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
		int result = super.hashCode();
		return result + 32;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		if (getClass() != obj.getClass())
			return false;
		return true;
	}

	@Override
	public Symbol copy() throws Exception {
		// The constructor installs the default black outline, so it is replaced here, by a copy of
		// this outline or by null when this symbol has none.
		SimpleFillSymbol copy = new SimpleFillSymbol(this.color);
		if (outline != null) {
			copy.outline = (LineSymbol)outline.copy();
		} else {
			copy.outline = null;
		}
		return copy;
	}

}
