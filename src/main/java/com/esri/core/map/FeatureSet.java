package com.esri.core.map;

import com.esri.core.geometry.SpatialReference;
import com.esri.core.internal.util.JsonUtils;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * The feature set is a collection of features (graphics).
 * It can be defined as feature collections or snapshot
 * of enterprise data in a geodatabase.
 * 
 */

public class FeatureSet implements Serializable {

	/**
	 * fieldAliases is transient and goes through writeObject/readObject, so changing how it is
	 * written changes the serialized form along with the other fields.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Array of object IDs of the Graphics in the <code>FeatureSet</code>..
	 * <p>
	 * This array must always contain IDs in the same sequence as the
	 * <code>graphics</code> array.
	 */
	Integer[] objectIds;
	/**
	 * The ID field of Features in the FeatureSet.
	 */
	String objectIdFieldName;
	/**
	 * Spatial reference of the features in this FeatureSet.
	 */
	SpatialReference spatialReference;
	/**
	 * The geometry type of features in this FeatureSet.
	 */
	String geometryType;
	/**
	 * The field used by applications to identify a feature by.
	 */
	String displayFieldName;

	/**
	 * Array of field name aliases.
	 */
	transient Map<String, Object> fieldAliases;

	/**
	 * Only set by fromJson, setGraphics or the default field-by-field read. fromJson fills it only
	 * when a "features" array is present, so it can stay null.
	 */
	List<Graphic> graphics;
	
	List<Field> fields;

	/**
	 * Returns an array of ids representing the objectIdFieldName of the graphics
	 * returned from the search.
	 * 	 
	 */
	public Integer[] getObjectIds( ) {		
		// Derived only once, when no "objectIds" array was parsed. Later setGraphics or attribute
		// changes do not reset it. Graphics with no attributes, or whose ID value is missing or
		// not an Integer, are skipped, so the result can hold fewer entries than there are
		// graphics.
		if (objectIds == null && objectIdFieldName != null && graphics != null) {
			ArrayList<Integer> idsctemp = new ArrayList<Integer>();
			for (Graphic g : graphics) {
				Map<String, Object> attrMap = g.getAttributes();
				if (attrMap == null) {
					continue;
				}
				Object oid = attrMap.get(objectIdFieldName);
				if (oid == null || !(oid instanceof Integer)) {
					continue;
				}
				
				idsctemp.add( (Integer) oid );
			}

			// With no matching graphics this is a zero-length array, not null, so the scan is not
			// repeated on later calls.
			objectIds = idsctemp.toArray(new Integer[0]);
			return objectIds;
		}
		return objectIds; // Integer array
	}
	
	/**
	 * Returns the feature's ID field.
	 * 
	 */
	public String getObjectIdFieldName() {
		return objectIdFieldName;
	}

	/**
	 * Returns a array of Graphics returned from the operation.
	 */
	public Graphic[] getGraphics() {
		// Return a copy.
		return graphics == null ? null : graphics.toArray(new Graphic[0]);
	}

	/**
	 * Arrays.asList keeps the caller's array as the backing store. Later writes to that array show
	 * up here, and the list cannot grow or shrink.
	 */
	public void setGraphics(Graphic[] graphics) {
		this.graphics = Arrays.asList(graphics);
	}

	public void setFields(List<Field> fields) {
		// Value conversions run only when fields are set for the first time. A later call swaps
		// the list without converting any attribute values.
		if (fields != null && this.fields == null) {
			applyFieldTypeConversions(this, fields);
		}
		this.fields = fields;
	}

	/**
	 * get the spatial reference of this FeatureSet.
	 * 
	 */
	public SpatialReference getSpatialReference() {
		return spatialReference;
	}

	/**
	 * set spatial reference to this featureset.
	 * 
	 */
	public void setSpatialReference(SpatialReference sr) {
		this.spatialReference = sr;
	}

	/**
	 * get the geometry type of this feature set.
	 * 
	 */
	public String getGeometryType() {
		return geometryType;
	}

	/**
	 * get the name of the field used by applications to identify this feature.
	 * 
	 */
	public String getDisplayFieldName() {
		return displayFieldName;
	}

	/**
	 * get a map indexed by field name with field aliases.
	 * 
	 */
	public Map<String, Object> getFieldAliases() {
		return fieldAliases;
	}

	/**
	 * returns the fields for this <code>FeatureSet</code>.
	 * <p>
	 * The Field objects contain the name and type information for each field.
	 * This information is used to interpret the Feature attributes.
	 */
	public List<Field> getFields() {
		return fields;
	}

	/**
	 * Generate a feature set object from a json stream.
	 * <p>
	 * No more than <code>maxResultsReturned</code> features will be returned in
	 * the feature set.
	 * 
	 * @param parser The JSON parser;
	 * @param maxResultsReturned The maximum number of results to return.
	 * @return The result featureset.
	 * @exception Exception 
	 */
	public static FeatureSet fromJson(JsonParser parser, int maxResultsReturned) throws Exception {
		return FeatureSet.fromJson(parser, false, maxResultsReturned);
	}

	/**
	 * Generate a feature set object from a json stream.
	 * 
	 * @param parser The JSON parser;
	 * @return The result featureset.
	 * @exception Exception 
	 */
	public static FeatureSet fromJson(JsonParser parser) throws Exception {
		return FeatureSet.fromJson(parser, false, -1);
	}

	/**
	 * Generate a feature set object from a json stream.
	 * 
	 * @param parser The JSON parser;
	 * @param graphicsHaveSpatialRef - true if individual attached to a graphic spatial reference.
	 * @return The result featureset.
	 * @exception Exception 
	 */
	public static FeatureSet fromJson(JsonParser parser, boolean graphicsHaveSpatialRef) throws Exception {
		return FeatureSet.fromJson(parser, graphicsHaveSpatialRef, -1);
	}

	/**
	 * Generate a feature set object from a json stream.
	 * <p>
	 * No more than <code>maxResultsReturned</code> features will be returned in
	 * the feature set.
	 * 
	 * @param parser The JSON parser;
	 * @param graphicsHaveSpatialRef - true if individual attached to a graphic spatial reference.
	 * @param maxResultsReturned The maximum number of results to return.
	 * @return The result featureset.
	 * @exception Exception 
	 */
	public static FeatureSet fromJson(JsonParser parser, boolean graphicsHaveSpatialRef, int maxResultsReturned) throws Exception {
		FeatureSet featureSet = new FeatureSet();

		// Returns null without reading anything when the parser is not at an object start.
		if (!JsonUtils.isObjectStart(parser))
			return null;

		// Each pass reads a key name, then steps onto its value. Every branch must leave the
		// parser on the value's last token so the next pass lands on a key.
		while (parser.nextToken() != JsonToken.END_OBJECT) {
			final String fieldName = parser.getCurrentName();
			parser.nextToken();
			if ("spatialReference".equals(fieldName)) {
				featureSet.spatialReference = SpatialReference.fromJson(parser);
			}

			else if ("geometryType".equals(fieldName)) {
				featureSet.geometryType = parser.getText();
			}

			else if ("displayFieldName".equals(fieldName)) {
				featureSet.displayFieldName = parser.getText();
			}

			else if ("fieldAliases".equals(fieldName)) {
				// parse Map
				featureSet.fieldAliases = new HashMap<String, Object>();
				JsonUtils.parseJsonMap(parser, featureSet.fieldAliases);
			}

			else if ("features".equals(fieldName)) {
				// parsing Features
				if (parser.getCurrentToken() == JsonToken.START_ARRAY) {
					featureSet.graphics = new ArrayList<Graphic>();
					
					while (parser.nextToken() != JsonToken.END_ARRAY) 
					{
						
						// if limiting number of results to return
						if (maxResultsReturned >= 0) {
							if (featureSet.graphics.size() >= maxResultsReturned) {
								// skip the whole feature so nested arrays don't end the loop
								parser.skipChildren();
								continue;
							}
						}
						// Graphic.fromJson keeps each geometry's own spatial reference on the
						// graphic. The other path goes through JsonUtils.parseGraphic.
						if (graphicsHaveSpatialRef) {
							featureSet.graphics.add(Graphic.fromJson(parser));							
						}
						else {
							featureSet.graphics.add(JsonUtils.parseGraphic(parser));
						}
					}
				}
			}

			else if ("fields".equals(fieldName)) {
				// parsing Fields
				if (parser.getCurrentToken() == JsonToken.START_ARRAY) {
					featureSet.fields = new ArrayList<Field>();
					while (parser.nextToken() != JsonToken.END_ARRAY) {
						Field field = Field.fromJson(parser);
						featureSet.fields.add(field);
						// An OID-typed field sets objectIdFieldName, and so does an explicit
						// "objectIdFieldName" key. Whichever comes later in the JSON wins.
						if (Field.esriFieldTypeOID == field.getFieldType()) {
							featureSet.objectIdFieldName = field.getName();
						}
					}
				}
			}
			
			else if ("objectIdFieldName".equals(fieldName)) {
				featureSet.objectIdFieldName = parser.getText();
			}
			else if ("objectIds".equalsIgnoreCase(fieldName)) {
				if (parser.getCurrentToken() == JsonToken.START_ARRAY) {
					ArrayList<Integer> ids = new ArrayList<Integer>();
					while (parser.nextToken() != JsonToken.END_ARRAY) {
						ids.add(new Integer(parser.getIntValue()));
					}
					featureSet.objectIds = ids.toArray(new Integer[0]);
				}
			}

			else {
				parser.skipChildren();
			}
		}
		// If field aliases are not present, create a set with name as alias.
		if (featureSet.fieldAliases == null) {
			if (featureSet.fields != null) {
				featureSet.fieldAliases = new HashMap<String, Object>();
				for (Field field : featureSet.fields) {
					featureSet.fieldAliases.put(field.getName(), field.getAlias());
				}
			}
		}

		// Convert attribute values to the types declared by the fields.
		applyFieldTypeConversions(featureSet, featureSet.getFields());

		return featureSet;
	}

	/**
	 * Change some number types to match new fields that are more inclusive.
	 */
	private static void applyFieldTypeConversions(FeatureSet featureSet, List<Field> fields) {
		// Nothing happens with no fields or no graphics. getGraphics copies only the list; the
		// Graphic objects are shared, so the updates below change the set's own graphics.
		if (featureSet == null || fields == null || 
			featureSet.getGraphics() == null || featureSet.getGraphics().length <= 0) 
		{
			return;
		}

		// Check for any fields (and graphics) that have new field types
		// that we need to upgrade the attribute values to from the JSON text.
		for (Field field : fields) {
			// Change values that should be doubles to double.
			if (field.getFieldType() == Field.esriFieldTypeDouble) {
				// Any non-null value that is not already a Double is reparsed from its text. For
				// example, Integer 5 becomes 5.0. Text that is not a number throws
				// NumberFormatException.
				String attrName = field.getName();
				for (Graphic gr : featureSet.getGraphics()) {
					Object oldAttr = gr.getAttributeValue(attrName);
					if (oldAttr != null && !(oldAttr instanceof Double)) {
						Double newAttr = new Double(oldAttr.toString());
						gr.setAttributeValue(attrName, newAttr);
					}
				}
			} 
			// Change integer values that should be long.
			else if (field.getFieldType() == Field.esriFieldTypeDate) {
				// Only Integer values are widened to Long, for example 1000 becomes 1000L. Values
				// that are already Long, or of another type, are left as they are.
				String attrName = field.getName();
				for (Graphic gr : featureSet.getGraphics()) {
					Object oldAttr = gr.getAttributeValue(attrName);
					if (oldAttr != null && oldAttr instanceof Integer) {
						Long newAttr = new Long(oldAttr.toString());
						gr.setAttributeValue(attrName, newAttr);
					}
				}
			}
		}
	}

	/*
	 * print out some info about the Feature Set.
	 * 
	 */
	@Override
	public String toString() {
		return "FeatureSet [" + "displayFieldName=" + displayFieldName
				+ ",\n geometryType=" + geometryType
				+ ", spatialReference=" + spatialReference + ",\n graphics="
				+ java.util.Arrays.toString(getGraphics()) + "]";
	}

	/**
	 * The alias map is written after the default fields, and readObject reads it back in the same
	 * order. Both sides must change together.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
		JsonUtils.writeSerializedMap(out, this.fieldAliases);
	}

	@SuppressWarnings("unchecked")
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		this.fieldAliases = JsonUtils.readSerializedMap(in);
	}

	/**
	 * calculate the hash code value of this FeatureSet.
	 * 
	 * @return The hash code value for this feature set.
	 */
	@Override
	public int hashCode() {
		// Uses the same four fields as equals. objectIds, fields and aliases are left out, so sets
		// that differ only in those compare equal.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((displayFieldName == null) ? 0 : displayFieldName.hashCode());
		result = prime * result + ((graphics == null) ? 0 : graphics.hashCode());
		result = prime * result + ((geometryType == null) ? 0 : geometryType.hashCode());
		result = prime * result + ((spatialReference == null) ? 0 : spatialReference.hashCode());
		return result;
	}

	/**
	 * determine if a FeatureSet is equal to this FeatureSet.
	 */
	@Override
	public boolean equals(Object obj) 
	{
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		
		// Exact class match, so a subclass instance never equals a FeatureSet.
		if (getClass() != obj.getClass()) {
			return false;
		}
		FeatureSet other = (FeatureSet) obj;
		if (displayFieldName == null) {
			if (other.displayFieldName != null) {
				return false;
			}
		} else if (!displayFieldName.equals(other.displayFieldName)) {
			return false;
		}
		if (graphics == null) {
			if (other.graphics != null) {
				return false;
			}
		} else if (!graphics.equals(other.graphics)) {
			return false;
		}
		if (geometryType == null) {
			if (other.geometryType != null) {
				return false;
			}
		} else if (!geometryType.equals(other.geometryType)) {
			return false;
		}
		if (spatialReference == null) {
			if (other.spatialReference != null) {
				return false;
			}
		} else if (!spatialReference.equals(other.spatialReference)) {
			return false;
		}
		return true;
	}
}
