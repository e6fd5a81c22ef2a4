/*
 * Holds a layer description filled by fromJson, which walks the JSON object key by key and hands
 * nested parts to other readers: drawingInfo to DrawingInfo, extent to JsonUtils.parseMapGeometry,
 * and each element of fields, types and templates to that type's own fromJson. Most fields have
 * only getters, so parsing is the main way to fill them; url, the scales, the drawing info and the
 * extent can also be set afterwards. getField and getFeatureType search the parsed arrays one by
 * one.
 */
package com.esri.core.internal.model;

import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.MapGeometry;
import com.esri.core.internal.util.JsonUtils;
import com.esri.core.io.EsriServiceException;
import com.esri.core.map.FeatureTemplate;
import com.esri.core.map.FeatureType;
import com.esri.core.map.Field;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * The description of one layer of a map or feature service, as the layer resource or a layer
 * definition gives it, or as an entry of a map service's "layers" list.
 */
public class LayerInfo {

	/**
	 * No JSON key fills this; only setUrl sets it.
	 */
	private String url;

	/**
	 * Stays 0 when the JSON has no "id" key.
	 */
	private int id;

	private String name;

	/**
	 * Stays -1 when the JSON has no "parentLayerId" key.
	 */
	private int parentLayerId = -1;

	/**
	 * True unless "defaultVisibility" is present and false.
	 */
	private boolean defaultVisible = true;

	private double minScale;

	private double maxScale;

	private String layerType;

	private String definitionExpression;

	private DrawingInfo drawingInfo;

	private MapGeometry extent;

	private Geometry.Type geometryType;

	/**
	 * Null when the JSON has no "fields" array, but a zero-length array when it has "fields": [].
	 */
	private Field[] fields;

	private FeatureType[] types;

	/**
	 * Kept as a list, and the getter returns this same list, so changes a caller makes to it show
	 * up here.
	 */
	private List<FeatureTemplate> templates;

	private String typeIdField;

	private String objectIdField;

	private String globalIdField;

	private String displayField;

	private boolean hasAttachments;

	private String capabilities;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getParentLayerId() {
		return parentLayerId;
	}

	public boolean isDefaultVisible() {
		return defaultVisible;
	}

	public double getMinScale() {
		return minScale;
	}

	public void setMinScale(double minScale) {
		this.minScale = minScale;
	}

	public double getMaxScale() {
		return maxScale;
	}

	public void setMaxScale(double maxScale) {
		this.maxScale = maxScale;
	}

	/**
	 * "Feature Layer", "Table", ... as the service names it.
	 */
	public String getLayerType() {
		return layerType;
	}

	public String getDefinitionExpression() {
		return definitionExpression;
	}

	public DrawingInfo getDrawingInfo() {
		return drawingInfo;
	}

	public void setDrawingInfo(DrawingInfo drawingInfo) {
		this.drawingInfo = drawingInfo;
	}

	public MapGeometry getExtent() {
		return extent;
	}

	public void setExtent(MapGeometry extent) {
		this.extent = extent;
	}

	public Geometry.Type getGeometryType() {
		return geometryType;
	}

	public Field[] getFields() {
		return fields;
	}

	/**
	 * Null when the layer has no field of that name.
	 */
	public Field getField(String fieldName) {
		if (fields != null && fieldName != null) {
			for (Field field : fields) {
				// The first field whose name matches wins, and the comparison is case-sensitive.
				if (fieldName.equals(field.getName()))
					return field;
			}
		}
		return null;
	}

	public FeatureType[] getTypes() {
		return types;
	}

	/**
	 * Null when the layer has no feature type with that id.
	 */
	public FeatureType getFeatureType(String typeId) {
		if (types != null && typeId != null) {
			for (FeatureType type : types) {
				if (typeId.equals(type.getId()))
					return type;
			}
		}
		return null;
	}

	public List<FeatureTemplate> getTemplates() {
		return templates;
	}

	public String getTypeIdField() {
		return typeIdField;
	}

	public String getObjectIdField() {
		return objectIdField;
	}

	public String getGlobalIdField() {
		return globalIdField;
	}

	public String getDisplayField() {
		return displayField;
	}

	public boolean hasAttachments() {
		return hasAttachments;
	}

	/**
	 * Comma separated, such as "Query,Editing".
	 */
	public String getCapabilities() {
		return capabilities;
	}

	/**
	 * Takes a parser that is not started yet or sits on the START_OBJECT, and leaves it on the
	 * matching END_OBJECT. Unknown keys are skipped whole.
	 */
	public static LayerInfo fromJson(JsonParser parser) throws Exception {
		// When this check fails nothing is read and an EsriServiceException is thrown.
		if (!JsonUtils.isObjectStart(parser))
			throw new EsriServiceException("Unable to parse the layer information.");

		LayerInfo info = new LayerInfo();
		while (parser.nextToken() != JsonToken.END_OBJECT) {
			String name = parser.getCurrentName();
			parser.nextToken();
			if ("id".equals(name)) {
				// Jackson's getIntValue needs a numeric token, so a non-numeric "id" ends the
				// whole parse with an exception.
				info.id = parser.getIntValue();
			} else if ("name".equals(name)) {
				info.name = text(parser);
			} else if ("parentLayerId".equals(name)) {
				info.parentLayerId = parser.getIntValue();
			} else if ("defaultVisibility".equals(name)) {
				// getBooleanValue needs a JSON true or false, so any other value ends the parse
				// with an exception.
				info.defaultVisible = parser.getBooleanValue();
			} else if ("minScale".equals(name)) {
				info.minScale = parser.getDoubleValue();
			} else if ("maxScale".equals(name)) {
				info.maxScale = parser.getDoubleValue();
			} else if ("type".equals(name)) {
				info.layerType = text(parser);
			} else if ("definitionExpression".equals(name)) {
				info.definitionExpression = text(parser);
			} else if ("drawingInfo".equals(name) && parser.getCurrentToken() == JsonToken.START_OBJECT) {
				// A drawingInfo value that is not an object falls through to skipChildren and
				// leaves the field null.
				info.drawingInfo = DrawingInfo.fromJson(parser);
			} else if ("extent".equals(name) && parser.getCurrentToken() == JsonToken.START_OBJECT) {
				info.extent = JsonUtils.parseMapGeometry(parser);
			} else if ("geometryType".equals(name)) {
				info.geometryType = JsonUtils.geometryTypeFromName(parser.getText());
			} else if ("fields".equals(name) && parser.getCurrentToken() == JsonToken.START_ARRAY) {
				List<Field> list = new ArrayList<Field>();
				// Each element reader starts on the element's first token and must leave the
				// parser on its last, so this nextToken reaches the next element or the END_ARRAY.
				while (parser.nextToken() != JsonToken.END_ARRAY) {
					list.add(Field.fromJson(parser));
				}
				info.fields = list.toArray(new Field[0]);
			} else if ("types".equals(name) && parser.getCurrentToken() == JsonToken.START_ARRAY) {
				List<FeatureType> list = new ArrayList<FeatureType>();
				while (parser.nextToken() != JsonToken.END_ARRAY) {
					list.add(FeatureType.fromJson(parser));
				}
				info.types = list.toArray(new FeatureType[0]);
			} else if ("templates".equals(name) && parser.getCurrentToken() == JsonToken.START_ARRAY) {
				// The list is made before the loop, so "templates": [] gives an empty list, and a
				// repeated "templates" key replaces the earlier list.
				info.templates = new ArrayList<FeatureTemplate>();
				while (parser.nextToken() != JsonToken.END_ARRAY) {
					info.templates.add(FeatureTemplate.fromJson(parser));
				}
			} else if ("typeIdField".equals(name)) {
				info.typeIdField = text(parser);
			} else if ("objectIdField".equals(name)) {
				info.objectIdField = text(parser);
			} else if ("globalIdField".equals(name)) {
				info.globalIdField = text(parser);
			} else if ("displayField".equals(name)) {
				info.displayField = text(parser);
			} else if ("hasAttachments".equals(name)) {
				info.hasAttachments = parser.getBooleanValue();
			} else if ("capabilities".equals(name)) {
				info.capabilities = text(parser);
			} else {
				// Scalars need no skipping; nested objects and arrays are skipped to their closing
				// token.
				parser.skipChildren();
			}
		}
		return info;
	}

	/**
	 * A JSON null gives null, not the text "null".
	 */
	static String text(JsonParser parser) throws Exception {
		// Other scalars come back as their text, so "name": 5 gives "5".
		return parser.getCurrentToken() == JsonToken.VALUE_NULL ? null : parser.getText();
	}

}
