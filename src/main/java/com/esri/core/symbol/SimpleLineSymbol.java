/*
 * Solid line symbol with a color and an integer width, read from JSON through LineSymbol and
 * written back with the esriSLS type. antiAlias takes part in equality and hashing but is not
 * written to JSON.
 */
package com.esri.core.symbol;

import com.esri.core.internal.util.JsonUtils;

import java.io.StringWriter;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonNode;

/**
 * A line symbol drawn with a solid color and a width.
 *
 */
public class SimpleLineSymbol extends LineSymbol {

	private static final long serialVersionUID = 1L;
	public static final String TYPE = "esriSLS";

	/**
	 * Constructs a LineSymbol with a specific color and size.
	 * 
	 * @param color
	 * @param width
	 */
	public SimpleLineSymbol(int color, int width) {
		super();
		setColor(color);
		setWidth(width);
	}

	public SimpleLineSymbol(JsonNode node) throws Exception {
		super(node);
	}

	@Override
	public String toJson() throws Exception {
		StringWriter stringWriter = new StringWriter();
		JsonGenerator jsonGenerator = JsonUtils.createJsonGeneratorForWriter(stringWriter);

		jsonGenerator.writeStartObject();

		JsonUtils.writeStringField(jsonGenerator, "type", TYPE);
		JsonUtils.writeColorField(jsonGenerator, "color", color);
		// Width is written as an int, the same type the JSON constructor reads.
		JsonUtils.writeIntField(jsonGenerator, "width", width);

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
		SimpleLineSymbol copy = new SimpleLineSymbol(color, width);
		// The constructor does not take antiAlias, so it is set after creation to keep the copy
		// equal to this symbol.
		copy.antiAlias=antiAlias;
		return copy;
	}
}
