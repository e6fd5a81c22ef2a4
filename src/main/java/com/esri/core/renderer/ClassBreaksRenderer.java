package com.esri.core.renderer;

import com.esri.core.internal.util.JsonUtils;
import com.esri.core.map.Graphic;
import com.esri.core.symbol.Symbol;

import java.io.StringWriter;
import java.util.SortedMap;
import java.util.TreeMap;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonNode;

/**
 * This class represents a class breaks renderer. A class breaks renderer
 * symbolizes based on the value of some attribute using class breaks where each
 * class break has a range and a symbol. An example of a class breaks renderer
 * is where all states with a population of less than 5 million are
 * yellow-orange, states with a population between 5 and 10 million are orange,
 * and those with populations over 10 million are red.
 * 
 */
public class ClassBreaksRenderer implements Renderer<Graphic> {

	private static final long serialVersionUID = 1L;
	String field;
	double minValue;
	/**
	 * Keyed by classMaxValue, so breaks stay in ascending order and no two breaks share the same
	 * upper bound.
	 */
	TreeMap<Double, ClassBreak> classBreakInfos;

	public static final String TYPE = "classBreaks";

	/**
	 * Constructs a ClassBreaksRenderer object.
	 */
	public ClassBreaksRenderer() {
		classBreakInfos = new TreeMap<Double, ClassBreak>();
	}

	public ClassBreaksRenderer(JsonNode node) throws Exception {
		classBreakInfos = new TreeMap<Double, ClassBreak>();

		if (node == null)
			return;

		JsonNode current = node.get("field");
		if (current != null && !current.isNull())
			this.field = current.getTextValue();

		current = node.get("minValue");
		if (current != null && !current.isNull())
			this.minValue = current.getDoubleValue();

		current = node.get("classBreakInfos");
		if (current != null && !current.isNull() && current.isArray()) {
			for (final JsonNode itemsNode : current) {
				ClassBreak cb = new ClassBreak(itemsNode);
				// A later item with the same classMaxValue replaces the earlier one.
				classBreakInfos.put(cb.classMaxValue, cb);
			}
		}
	}

	@Override
	public Symbol getSymbol(Graphic graphic) {
		// The attribute's text must parse as a double, or Double.valueOf throws
		// NumberFormatException.
		Object attributeValue = graphic.getAttributeValue(field);
		if (attributeValue == null)
			return null;
		Double value = Double.valueOf(attributeValue.toString());
		// tailMap holds the keys at or above the attribute value, so the first key is the smallest
		// upper bound that still contains it. With breaks 10, 20 and 30, a value of 15 maps to 20
		// and a value of 20 also maps to 20. A value of 35 finds no break and gets a null symbol.
		// minValue is not consulted, so a value below it still takes the lowest break.
		SortedMap<Double, ClassBreak> sortedMap = this.classBreakInfos
				.tailMap(value);
		ClassBreak result = null;
		if (sortedMap != null && !sortedMap.isEmpty())
			result = classBreakInfos.get(sortedMap.firstKey());

		return (result != null) ? result.getSymbol() : null;
	}

	/**
	 * Returns the field used, to symbolize geometries by.
	 * 
	 * @return The field name.
	 */
	public String getField() {
		return field;
	}

	/**
	 * Sets the field used, to symbolize geometries by.
	 * 
	 * @param field
	 *            The field name.
	 */
	public void setField(String field) {
		this.field = field;
	}

	/**
	 * Returns the minimum value for all features.
	 * 
	 * @return The minimum value for all features.
	 */
	public double getMinValue() {
		return minValue;
	}

	/**
	 * Sets the minimum value for all features.
	 * 
	 * @param minValue
	 *            The minimum value for all features.
	 */
	public void setMinValue(double minValue) {
		this.minValue = minValue;
	}

	/**
	 * Returns the class breaks within the Class Breaks Renderer.
	 * 
	 * @return The class breaks within the Class Breaks Renderer.
	 */
	public TreeMap<Double, ClassBreak> getClassBreakInfos() {
		return classBreakInfos;
	}

	/**
	 * Sets the class breaks within the Class Breaks Renderer. The breaks should
	 * be a TreeMap object in which the key should be the class max value of
	 * each class break.
	 * 
	 * @param classBreakInfos
	 *            The breaks should be a TreeMap object in which the key should
	 *            be the class max value of each class break.
	 */
	public void setClassBreakInfos(TreeMap<Double, ClassBreak> classBreakInfos) {
		// The given map is kept as is, so later changes made through either reference are shared.
		this.classBreakInfos = classBreakInfos;
	}

	/**
	 * Method to add a single ClassBreak to the Class Breaks Collection. If the
	 * ClassBreak is not null, it is added to the collection under its class max
	 * value. If it is null, the collection is not modified and false is
	 * returned.
	 * 
	 * @param classbreak
	 *            The class break to add.
	 * @return True if the class break replaced an existing one with the same
	 *         class max value, false if not.
	 */
	public boolean addClassBreak(ClassBreak classbreak) {
		if (classbreak != null)
			return classBreakInfos.put(classbreak.classMaxValue, classbreak) != null;
		return false;
	}

	/**
	 * Method to remove a single ClassBreak from the Class Breaks Collection. If
	 * the classbreak is null, then no action is done and method returns false.
	 * 
	 * @param classbreak
	 *            The class break to remove.
	 * @return True if the operation is successful, false if not.
	 */
	public boolean removeClassBreak(ClassBreak classbreak) {
		if (classbreak != null)
			return classBreakInfos.remove(classbreak.classMaxValue) != null;

		return false;
	}

	/**
	 * Returns the ClassBreaksRenderer as a formatted JSON string.
	 * 
	 * @exception Exception
	 */
	@Override
	public String toJson() throws Exception {
		StringWriter writer = new StringWriter();
		JsonGenerator generator = JsonUtils.createJsonGeneratorForWriter(writer);
		generator.writeStartObject();
		JsonUtils.writeStringField(generator, "type", TYPE);
		generator.writeStringField("field", field);
		// Always written, and it is 0 when never set.
		generator.writeNumberField("minValue", minValue);
		generator.writeFieldName("classBreakInfos");
		generator.writeStartArray();
		boolean isFirst = true;
		// values() walks the keys in ascending order, so the array is always written sorted by
		// classMaxValue.
		for (ClassBreak classBreak : classBreakInfos.values()) {
			if (isFirst) {
				isFirst = false;
			} else {
				// Raw writes skip the generator's own separators, so commas between items are
				// added by hand.
				generator.writeRaw(",");
			}
			generator.writeRaw(classBreak.toJson());
		}
		generator.writeEndArray();
		generator.writeEndObject();
		generator.close();
		return writer.toString();
	}

}
