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
 * This class is used in UniqueValueRenderer to group features in different
 * categories and assign symbol to each category.
 * 
 */
public class UniqueValue {
	/**
	 * Holds one entry per renderer field. Read from JSON, it starts as a single joined string, and
	 * UniqueValueRenderer splits it afterwards.
	 */
	Object[] value;
	String label;

	String description;
	Symbol symbol;

	/**
	 * Constructs a UniqueValue object.
	 */
	public UniqueValue() {
	}

	// Constructor from JsonNode
	public UniqueValue(JsonNode node) throws Exception {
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
		current = node.get("value");
		if (current != null)
			this.value = new Object[] { current.isNumber() ? current.getValueAsText() : current.getTextValue() };
	}

	/**
	 * Returns the value used to match against an attribute.
	 * 
	 * @return The value used to match against an attribute.
	 */
	public Object[] getValue() {
		return value;
	}

	/**
	 * Sets the value used to match against an attribute.
	 * 
	 * @param value
	 *            The value used to match against an attribute.
	 */
	public void setValue(Object[] value) {
		this.value = value;
	}

	/**
	 * Gets the label for this unique value.
	 * 
	 * @return The label for this unique value.
	 */
	public String getLabel() {
		return label;
	}

	/**
	 * Sets a label for this unique value.
	 * 
	 * @param label
	 *            The label for this unique value.
	 */
	public void setLabel(String label) {
		this.label = label;
	}

	/**
	 * Gets the description for this unique value.
	 * 
	 * @return The description for this unique value.
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * Sets a descrption for this unique value.
	 * 
	 * @param description
	 *            The description for this unique value.
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Gets the symbol used to display all features where the specified
	 * attributes match any one of the values specified via the value property.
	 * 
	 * @return The symbol used to display all features where the specified
	 *         attributes match any one of the values specified via the value
	 *         property.
	 */
	public Symbol getSymbol() {
		return symbol;
	}

	/**
	 * Sets the symbol used to display all features where the specified
	 * attributes match any one of the values specified via the value property.
	 * 
	 * @param symbol
	 *            The symbol used to display all features where the specified
	 *            attributes match any one of the values specified via the value
	 *            property.
	 */
	public void setSymbol(Symbol symbol) {
		this.symbol = symbol;
	}

	/**
	 * Parser must be on the object's start token. Absent fields keep their defaults.
	 */
	public static UniqueValue fromJson(JsonParser parser) throws Exception {
		UniqueValue uniqueValue = new UniqueValue();
		if (!JsonUtils.isObjectStart(parser))
			throw new EsriServiceException(
					"Unable to parse the Response for this UniqueValue.");
		final JsonToken JSON_END_OBJECT = JsonToken.END_OBJECT;
		while (parser.nextToken() != JSON_END_OBJECT) {
			String name = parser.getCurrentName();
			// Advances from the field name to its value before any branch reads it.
			parser.nextToken();
			if ("value".equals(name)) {
				// getText also returns the text of a numeric token, so the value is always stored
				// as a string.
				uniqueValue.value = new Object[] { parser.getText() };
			} else if ("label".equals(name)) {
				uniqueValue.label = parser.getText();
			} else if ("description".equals(name)) {
				uniqueValue.description = parser.getText();
			} else if ("symbol".equals(name)) {
				uniqueValue.symbol = SymbolHelper.createSymbol(parser);
			} else {
				// ignore unrecognized fields
				parser.skipChildren();
			}
		}
		return uniqueValue;
	}

	/**
	 * Returns the UniqueValue as a formatted JSON string.
	 * 
	 * @exception Exception
	 */
	public String toJson(String fieldDelimiter) throws Exception {

		StringWriter writer = new StringWriter();
		JsonGenerator generator = JsonUtils.createJsonGeneratorForWriter(writer);
		generator.writeStartObject();
		generator.writeStringField("label", label);
		generator.writeStringField("description", description);
		// The array is written as one string built by JsonUtils.join, and the field is left out
		// when that returns null.
		String joinedValues = JsonUtils.join(value, fieldDelimiter);
		if (joinedValues != null) {
			generator.writeStringField("value", joinedValues);
		}
		if (symbol != null) {
			generator.writeFieldName("symbol");
			// writeRaw emits text as-is, so the colon between name and value is written here.
			generator.writeRaw(':');
			generator.writeRaw(symbol.toJson());
		}
		generator.writeEndObject();
		generator.close();
		return writer.toString();
	}

}
