package com.esri.core.renderer;

import com.esri.android.cache.MapCacheHelper;
import com.esri.core.internal.util.JsonUtils;
import com.esri.core.io.EsriServiceException;
import com.esri.core.symbol.Symbol;
import com.esri.core.symbol.SymbolHelper;

import java.io.StringWriter;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * ClassBreak is used in ClassBreaksRenderer to assign symbols to features
 * within certain attribute value ranges.
 * 
 */
public class ClassBreak {
	double classMaxValue;
	String label;
	String description;
	Symbol symbol;

	/**
	 * Constructs a ClassBreak object.
	 */
	public ClassBreak() {
	}

	// Constructor from JsonNode
	public ClassBreak(JsonNode node) throws Exception {
		// A null node leaves every field at its default, and classMaxValue stays 0.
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
		// A missing classMaxValue stays 0, and that 0 becomes this break's key once it is added to
		// a ClassBreaksRenderer.
		current = node.get("classMaxValue");
		if (current != null)
			this.classMaxValue = current.getDoubleValue();
	}

	/**
	 * Returns the class max value.
	 * 
	 * @return The class max value.
	 */
	public double getClassMaxValue() {
		return classMaxValue;
	}

	/**
	 * Sets the class max value.
	 * 
	 * @param classMaxValue
	 *            The class max value.
	 */
	public void setClassMaxValue(double classMaxValue) {
		this.classMaxValue = classMaxValue;
	}

	/**
	 * Gets the label for this class break.
	 * 
	 * @return The label for this class break.
	 */
	public String getLabel() {
		return label;
	}

	/**
	 * Sets a label for this class break.
	 * 
	 * @param label
	 *            The label for this class break.
	 */
	public void setLabel(String label) {
		this.label = label;
	}

	/**
	 * Gets the description for this class break.
	 * 
	 * @return The description for this class break.
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * Sets a descrption for this class break.
	 * 
	 * @param description
	 *            The description for this class break.
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Gets the symbol used to display all features within the class break which
	 * will have a graphic that falls in from the previous class break value and
	 * up to and including this class break value.
	 * 
	 * @return The symbol used for display.
	 */
	public Symbol getSymbol() {
		return symbol;
	}

	/**
	 * Sets the symbol used to display all features within the class break which
	 * will have a graphic that falls in from the previous class break value and
	 * up to and including this class break value.
	 * 
	 * @param symbol
	 *            The symbol used for display.
	 */
	public void setSymbol(Symbol symbol) {
		this.symbol = symbol;
	}

	/**
	 * Reads one class break from a parser that must sit on the object's start token. Unknown
	 * fields are skipped, and absent ones keep their defaults.
	 */
	public static ClassBreak fromJson(JsonParser parser) throws Exception {
		ClassBreak classBreak = new ClassBreak();
		if (!JsonUtils.isObjectStart(parser))
			throw new EsriServiceException(
					"Unable to parse the Response for this UniqueValue.");
		final JsonToken JSON_END_OBJECT = JsonToken.END_OBJECT;
		while (parser.nextToken() != JSON_END_OBJECT) {
			String name = parser.getCurrentName();
			// Moves from the field name to its value token, so every branch below reads the value.
			parser.nextToken();

			if ("classMaxValue".equals(name)) {
				classBreak.classMaxValue = parser.getDoubleValue();
			} else if ("label".equals(name)) {
				classBreak.label = parser.getText();
			} else if ("description".equals(name)) {
				classBreak.description = parser.getText();
			} else if ("symbol".equals(name)) {
				classBreak.symbol = SymbolHelper.createSymbol(parser);
			} else {
				// Consumes a whole nested object or array, so the loop resumes at the next field
				// name.
				parser.skipChildren();
			}
		}
		return classBreak;
	}

	/**
	 * Returns the ClassBreak as a formatted JSON string.
	 * 
	 * @exception Exception
	 */
	public String toJson() throws Exception {
		StringWriter writer = new StringWriter();
		JsonGenerator generator = JsonUtils.createJsonGeneratorForWriter(writer);
		generator.writeStartObject();
		generator.writeStringField("label", label);
		generator.writeStringField("description", description);
		generator.writeNumberField("classMaxValue", classMaxValue);

		if (symbol != null) {
			generator.writeFieldName("symbol");
			// writeRaw emits text as-is, so the name/value separator is written here by hand.
			generator.writeRaw(':');
			generator.writeRaw(symbol.toJson());
		}
		generator.writeEndObject();
		generator.close();
		return writer.toString();
	}
}
