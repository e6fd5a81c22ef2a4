package com.esri.core.renderer;

import com.esri.android.cache.MapCacheHelper;
import com.esri.core.internal.util.JsonUtils;
import com.esri.core.map.Graphic;
import com.esri.core.symbol.Symbol;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonNode;

/**
 * This class represents a unique value renderer used to symbolize all features
 * with identical symbols where matched unique values are supplied via attribute
 * fields.
 * 
 */
public class UniqueValueRenderer implements Renderer<Graphic> {

	private static final long serialVersionUID = 1L;

	String field1 = null;
	String field2 = null;
	String field3 = null;
	String fieldDelimiter = null;
	Symbol defaultSymbol;
	String defaultLabel;
	/**
	 * Order matters, because getSymbol returns the symbol of the first matching entry.
	 */
	List<UniqueValue> uniqueValueInfos = new ArrayList<UniqueValue>();

	public static final String TYPE = "uniqueValue";

	/**
	 * Constructs a UniqueValueRenderer object.
	 */
	public UniqueValueRenderer() {
	}

	public UniqueValueRenderer(JsonNode node) throws Exception {
		if (node == null)
			return;
		JsonNode current = node.get("field1");
		if (current != null && !current.isNull())
			this.field1 = current.getTextValue();

		current = node.get("field2");
		if (current != null && !current.isNull())
			this.field2 = current.getTextValue();

		current = node.get("field3");
		if (current != null && !current.isNull())
			this.field3 = current.getTextValue();

		// Must be read before uniqueValueInfos, because the split below uses it.
		current = node.get("fieldDelimiter");
		if (current != null && !current.isNull())
			this.fieldDelimiter = current.getTextValue();

		current = node.get("defaultSymbol");
		if (current != null && !current.isNull())
			this.defaultSymbol = MapCacheHelper.createSymbol(current);

		current = node.get("defaultLabel");
		if (current != null && !current.isNull())
			this.defaultLabel = current.getTextValue();

		current = node.get("uniqueValueInfos");
		if (current != null && !current.isNull() && current.isArray()) {
			for (final JsonNode itemsNode : current) {
				UniqueValue rendererValue = new UniqueValue(itemsNode);
				// Entries without a value are dropped and never reach the list.
				if (rendererValue.value != null && rendererValue.value.length > 0) {
					// Split the combined value into one entry per field
					String[] values = rendererValue.value[0].toString().split(
							Pattern.quote((fieldDelimiter == null) ? "," : fieldDelimiter));
					rendererValue.setValue(values);
					uniqueValueInfos.add(rendererValue);
				}
			}
		}
	}

	/**
	 * Returns the attribute value used to render each unique symbol type.
	 * 
	 * @return The attribute value used to render each unique symbol type.
	 */
	public String getField1() {
		return field1;
	}

	/**
	 * Sets the attribute value used to render each unique symbol type.
	 * 
	 * @param field1
	 *            The attribute value used to render each unique symbol type.
	 */
	public void setField1(String field1) {
		this.field1 = field1;
	}

	/**
	 * Returns the attribute value used to render each unique symbol type.
	 * 
	 * @return The attribute value used to render each unique symbol type.
	 */
	public String getField2() {
		return field2;
	}

	/**
	 * Sets the attribute value used to render each unique symbol type.
	 * 
	 * @param field2
	 *            The attribute value used to render each unique symbol type.
	 */
	public void setField2(String field2) {
		this.field2 = field2;
	}

	/**
	 * Returns the attribute value used to render each unique symbol type.
	 * 
	 * @return The attribute value used to render each unique symbol type.
	 */
	public String getField3() {
		return field3;
	}

	/**
	 * Sets the attribute value used to render each unique symbol type.
	 * 
	 * @param field3
	 *            The attribute value used to render each unique symbol type.
	 */
	public void setField3(String field3) {
		this.field3 = field3;
	}

	/**
	 * Returns the string used to concatenate the values if uniqueValueFields is
	 * a list of fields.
	 * 
	 * @return The string used to concatenate the values.
	 */
	public String getFieldDelimiter() {
		return fieldDelimiter;
	}

	/**
	 * Sets the string used to concatenate the values if uniqueValueFields is a
	 * list of fields.
	 * 
	 * @param fieldDelimiter
	 *            The string used to concatenate the values.
	 */
	public void setFieldDelimiter(String fieldDelimiter) {
		this.fieldDelimiter = fieldDelimiter;
	}

	/**
	 * Gets the symbol used to display all features not matching the assigned
	 * Unique Values.
	 * 
	 * @return The symbol used to display all features not matching the assigned
	 *         Unique Values.
	 */
	public Symbol getDefaultSymbol() {
		return defaultSymbol;
	}

	/**
	 * Sets the symbol used to display all features not matching the assigned
	 * Unique Values.
	 * 
	 * @param defaultSymbol
	 *            The symbol used to display all features not matching the
	 *            assigned Unique Values.
	 */
	public void setDefaultSymbol(Symbol defaultSymbol) {
		this.defaultSymbol = defaultSymbol;
	}

	/**
	 * Gets the label for the default symbol used to draw unspecified values.
	 * 
	 * @return The label for the default symbol used to draw unspecified values.
	 */
	public String getDefaultLabel() {
		return defaultLabel;
	}

	/**
	 * Sets a label for the default symbol used to draw unspecified values.
	 * 
	 * @param defaultLabel
	 *            The label for the default symbol used to draw unspecified
	 *            values.
	 */
	public void setDefaultLabel(String defaultLabel) {
		this.defaultLabel = defaultLabel;
	}

	/**
	 * Returns the unique values collection assigned to the Unique Value
	 * Renderer.
	 * 
	 * @return The unique values collection assigned to the Unique Value
	 *         Renderer.
	 */
	public List<UniqueValue> getUniqueValueInfos() {
		return uniqueValueInfos;
	}

	/**
	 * Sets the unique values collection assigned to the Unique Value Renderer.
	 * 
	 * @param uniqueValueInfos
	 *            The unique values collection assigned to the Unique Value
	 *            Renderer.
	 */
	public void setUniqueValueInfos(List<UniqueValue> uniqueValueInfos) {
		this.uniqueValueInfos = uniqueValueInfos;
	}

	/**
	 * Method to add a single UniqueValue to the Unique Value Collection. If it
	 * is not null, it is added to the collection. If it is null, then no action
	 * is done and it returns a false to indicate failure.
	 * 
	 * @param uniqueValue
	 *            The UniqueValue to add.
	 * @return True if adding to collection is successful, false if not.
	 */
	public boolean addUniqueValue(UniqueValue uniqueValue) {
		// A list, so duplicate entries are kept.
		if (uniqueValue != null)
			return uniqueValueInfos.add(uniqueValue);
		return false;
	}

	/**
	 * Method to remove a single UniqueValue from the Unique Value Collection.
	 * If it is not null, it is removed from the collection. If it is null, then
	 * no action is done and method returns false.
	 * 
	 * @param uniqueValue
	 *            The UniqueValue to remove.
	 * @return True if removal from collection is successful, false if not.
	 */
	public boolean removeUniqueValue(UniqueValue uniqueValue) {
		if (uniqueValue != null)
			return uniqueValueInfos.remove(uniqueValue);
		return false;
	}

	@Override
	public Symbol getSymbol(Graphic graphic) {
		// field3 counts only when field2 is set. With field2 null, this is one field whatever
		// field3 holds.
		int fieldCount = field2 == null ? 1 : field3 == null ? 2 : 3;
		Object f1Value = graphic.getAttributeValue(field1);
		Object f2Value = fieldCount > 1 ? graphic.getAttributeValue(field2)
				: null;
		Object f3Value = fieldCount == 3 ? graphic.getAttributeValue(field3)
				: null;

		// A missing attribute for any field in use sends the graphic straight to the default
		// symbol.
		if ((field1 != null && f1Value == null)
				|| (fieldCount > 1 && f2Value == null)
				|| (fieldCount == 3 && f3Value == null)) {
			// If any of the attribute value objects for any of the values is
			// null return the default symbol
			return defaultSymbol;
		}
		// for each unique value,
		for (UniqueValue uv : uniqueValueInfos) {
			if (uv.value != null && uv.value.length != 0) {
				// match the first value
				boolean valueMatched = matchesValue(uv.value[0], f1Value);
				if (fieldCount > 1) {
					// Entries with fewer values than fields in use can never match and are
					// skipped.
					if (uv.value.length < 2)
						// value array has fewer entries than the field count,
						// skip this unique value
						continue;
					// match the second value
					valueMatched = valueMatched && matchesValue(uv.value[1], f2Value);
					if (fieldCount == 3) {
						if (uv.value.length < 3)
							// value array has fewer entries than the field
							// count, skip this unique value
							continue;
						// match the third value
						valueMatched = valueMatched && matchesValue(uv.value[2], f3Value);
					}
				}
				// The first match wins, so a later entry with the same values is never reached.
				if (valueMatched) {
					// return symbol for value
					return uv.symbol;
				}
			}
		}
		// did not find any match, return with default value
		return defaultSymbol;
	}

	/**
	 * The stored value's text is parsed into the attribute's own type before comparing. So "5"
	 * matches Integer 5, and "5" also matches Double 5.0, because Double.valueOf("5") is 5.0.
	 * "5.0" against an Integer throws NumberFormatException, as does any non-numeric text against
	 * a numeric attribute. Boolean parsing yields true only for "true", ignoring case. Other types
	 * fall through to plain equals, so a String attribute matches only identical text.
	 */
	private static boolean matchesValue(Object uniqueValue,
			Object attributeValue) {

		if (attributeValue instanceof Integer) {
			if (Integer.valueOf(uniqueValue.toString()).equals(attributeValue))
				return true;
		} else if (attributeValue instanceof Float) {
			if (Float.valueOf(uniqueValue.toString()).equals(attributeValue))
				return true;
		} else if (attributeValue instanceof Long) {
			if (Long.valueOf(uniqueValue.toString()).equals(attributeValue))
				return true;
		} else if (attributeValue instanceof Double) {
			if (Double.valueOf(uniqueValue.toString()).equals(attributeValue))
				return true;
		} else if (attributeValue instanceof Boolean) {
			if (Boolean.valueOf(uniqueValue.toString()).equals(attributeValue))
				return true;
		} else if (uniqueValue.equals(attributeValue))
			return true;
		return false;
	}

	@Override
	public String toJson() throws Exception {
		StringWriter writer = new StringWriter();
		JsonGenerator generator = JsonUtils.createJsonGeneratorForWriter(writer);
		generator.writeStartObject();
		JsonUtils.writeStringField(generator, "type", TYPE);
		if (field1 != null) {
			generator.writeStringField("field1", field1);
		}
		if (field2 != null) {
			generator.writeStringField("field2", field2);
		}
		if (field3 != null) {
			generator.writeStringField("field3", field3);
		}
		if (fieldDelimiter != null) {
			generator.writeStringField("fieldDelimiter", fieldDelimiter);
		}

		if (defaultSymbol != null) {
			generator.writeFieldName("defaultSymbol");
			// writeRawValue lets the generator place the separator, unlike the hand-written colon
			// used for nested raw output.
			generator.writeRawValue(defaultSymbol.toJson());
		}

		if (defaultLabel != null) {
			generator.writeStringField("defaultLabel", defaultLabel);
		}

		generator.writeFieldName("uniqueValueInfos");
		generator.writeStartArray();
		boolean isFirst = true;
		for (UniqueValue uniqueValue : uniqueValueInfos) {
			if (isFirst) {
				isFirst = false;
			} else {
				// Raw item writes skip the generator's separators, so commas are added by hand.
				generator.writeRaw(",");
			}
			// Each entry is written with this renderer's delimiter, so reading it back splits it
			// the same way.
			generator.writeRaw(uniqueValue.toJson((fieldDelimiter == null) ? "," : fieldDelimiter));
		}
		generator.writeEndArray();
		generator.writeEndObject();
		generator.close();
		return writer.toString();
	}

}
