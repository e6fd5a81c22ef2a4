package com.esri.core.renderer;

import com.esri.android.cache.MapCacheHelper;
import com.esri.core.internal.util.JsonUtils;
import com.esri.core.map.Graphic;
import com.esri.core.symbol.Symbol;

import java.io.StringWriter;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonNode;

/**
 * This class represents a simple renderer. In a simple renderer, all features
 * with an identically defined Symbol are rendered in the same way.
 * 
 */
public class SimpleRenderer implements Renderer<Graphic> {

	private static final long serialVersionUID = 1L;
	Symbol symbol = null;
	String label;
	String description;

	public static final String TYPE = "simple";

	/**
	 * Constructs a SimpleRenderer object with a Symbol.
	 */
	public SimpleRenderer(Symbol symbol) {
		this.symbol = symbol;
	}

	// Constructor from JsonNode
	public SimpleRenderer(JsonNode node) throws Exception {
		// A null node leaves symbol null, so getSymbol returns null for every graphic.
		if (node == null)
			return;
		JsonNode current = node.get("symbol");
		if (current != null)
			this.symbol = MapCacheHelper.createSymbol(current);
		current = node.get("label");
		if (current != null)
			this.label = current.getTextValue();
		current = node.get("description");
		if (current != null)
			this.description = current.getTextValue();
	}

	/**
	 * The same symbol is returned for every graphic, and the argument is not read.
	 */
	@Override
	public Symbol getSymbol(Graphic graphic) {
		return symbol;
	}

	/**
	 * Gets the label for this renderer.
	 * 
	 * @return The label for this renderer.
	 */
	public String getLabel() {
		return label;
	}

	/**
	 * Sets a label for this resender.
	 * 
	 * @param label
	 *            The label for this renderer.
	 */
	public void setLabel(String label) {
		this.label = label;
	}

	/**
	 * Gets the description for this renderer.
	 * 
	 * @return The description for this renderer.
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * Sets a descrption for this renderer.
	 * 
	 * @param description
	 *            The description for this renderer.
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Returns the SimpleRenderer as a formatted JSON string.
	 * 
	 * @exception Exception
	 */
	@Override
	public String toJson() throws Exception {
		StringWriter writer = new StringWriter();
		JsonGenerator generator = JsonUtils.createJsonGeneratorForWriter(writer);
		generator.writeStartObject();
		JsonUtils.writeStringField(generator, "type", TYPE);
		if (label != null)
			JsonUtils.writeStringField(generator, "label", label);
		if (description != null)
			JsonUtils.writeStringField(generator, "description", description);
		if (symbol != null) {
			generator.writeFieldName("symbol");
			// writeRaw bypasses the generator's separators, so the colon is written by hand.
			generator.writeRaw(':');
			generator.writeRaw(symbol.toJson());
		}
		generator.writeEndObject();
		generator.close();
		return writer.toString();
	}

	/**
	 * Hash and equality both use only symbol, which keeps them consistent. Two renderers with the
	 * same symbol but different labels are equal.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((symbol == null) ? 0 : symbol.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Exact class comparison, so a subclass instance never equals a SimpleRenderer.
		if (getClass() != obj.getClass())
			return false;
		SimpleRenderer other = (SimpleRenderer) obj;
		if (symbol == null) {
			if (other.symbol != null)
				return false;
		} else if (!symbol.equals(other.symbol))
			return false;
		return true;
	}
}
