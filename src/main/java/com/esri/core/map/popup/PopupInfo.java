package com.esri.core.map.popup;

import com.esri.core.internal.model.LayerInfo;
import com.esri.core.internal.util.JsonUtils;
import com.esri.core.io.EsriServiceException;
import com.esri.core.map.FeatureType;
import com.esri.core.map.Field;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * The PopupInfo object contains all information needed for popup display in a
 * callout.
 * 
 */

public class PopupInfo {
	String title;
	String description;
	PopupMediaInfo[] mediaInfos;
	/**
	 * A LinkedHashMap, so getFieldInfos returns infos in the order they were parsed. It is keyed
	 * by field name: a repeated name replaces the earlier info but keeps its first position.
	 */
	HashMap<String, PopupFieldInfo> fieldInfos = new LinkedHashMap<String, PopupFieldInfo>();
	boolean showAttachments;

	/**
	 * Keyed by field name. Filled from the layer through setLayer, or through setFields.
	 */
	Map<String, Field> fields = new HashMap<String, Field>();
	
	/**
	 * Keyed by type name and kept in insertion order.
	 */
	LinkedHashMap<String, FeatureType> types = new LinkedHashMap<String, FeatureType>();
	String typeIdField;
	
	LayerInfo layer;
	
	/**
	 * Both scales are 0.0 until set. Parsing never fills them.
	 */
	double minScale;
	double maxScale;
	
	/**
	 * indicate if this PopupInfo was generated from a map configuration when 
	 * the featureCollection was a feature layer in the map.
	 */
	boolean webMapFeatureCollection = false;

	public PopupInfo() {
		super();
	}	

	/**
	 * Gets the minimum scale at which to display this popup feature.
	 * 
	 */
	public double getMinScale() {
		return minScale;
	}

	/**
	 * Sets the minimum scale at which to display this popup feature.
	 * 
	 */
	public void setMinScale(double minScale) {
		this.minScale = minScale;
	}

	/**
	 * Gets the maximum scale at which to display this popup feature.
	 * 
	 */
	public double getMaxScale() {
		return maxScale;
	}

	/**
	 * Sets the maximum scale at which to display this popup feature.
	 * 
	 */
	public void setMaxScale(double maxScale) {
		this.maxScale = maxScale;
	}		

	/**
	 * Get the title of the popup instance.
	 *
	 * @return title
	 */
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Get the description of the popup instance.
	 *
	 * @return description
	 */
	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Information on each field
	 *
	 * @return field infos
	 */
	public PopupFieldInfo[] getFieldInfos() {
		// Returns a new array on every call. Changing the array does not change the map, though
		// the elements themselves are shared.
		return fieldInfos.values().toArray(new PopupFieldInfo[0]);
	}

	public PopupFieldInfo getFieldInfo(String fieldName)
	{
		return fieldInfos.get(fieldName);
	}
	
	/**
	 * Replaces the whole map. A later info with an existing field name replaces the earlier one.
	 */
	public void setFieldInfos(PopupFieldInfo[] fieldInfos) {
		this.fieldInfos = new LinkedHashMap<String, PopupFieldInfo>();
		for (PopupFieldInfo popupFieldInfo : fieldInfos) {
			this.fieldInfos.put(popupFieldInfo.fieldName, popupFieldInfo);
		}
	}

	/**
	 * Attachment flag
	 * 
	 */
	public boolean isShowAttachments() {
		return showAttachments;
	}

	/**
	 * Set attachment flag
	 * 
	 * @param showAttachments
	 *            to indicate attachments should show
	 */
	public void setShowAttachments(boolean showAttachments) {
		this.showAttachments = showAttachments;
	}

	/**
	 * Get a set of media infos
	 * 
	 * @return array of media infos
	 */
	public PopupMediaInfo[] getMediaInfos() {
		return mediaInfos;
	}

	/**
	 * Set a set of media infos
	 * 
	 * @param mediaInfos
	 *            set of media information to show
	 */
	public void setMediaInfos(PopupMediaInfo[] mediaInfos) {
		this.mediaInfos = mediaInfos;
	}

	/**
	 * Acquire fields for this layer
	 * 
	 * @return fields in this layer
	 */
	public Map<String, Field> getFields() {
		return fields;
	}
	
	/**
	 * Stores the given map itself, so later changes to that map show here.
	 */
	public void setFields(Map<String, Field> fields) {
		this.fields = fields;
	}
	
	/**
	 * Merges into the current map: same-named fields are replaced and the others are kept. A null
	 * array is ignored.
	 */
	public void setFields(Field[] fields) {
		if(fields != null){
			for (Field field : fields) {
				this.fields.put(field.getName(), field);
			}
		}
	}		

	/**
	 * optional types.
	 * 
	 * @return feature types
	 */
	public Map<String, FeatureType> getTypes() {
		return types;
	}
	
	public void setTypes(LinkedHashMap<String, FeatureType> types) {
		this.types = types;
	}
	
	/**
	 * Merges in the same way as setFields(Field[]). A null array is ignored.
	 */
	public void setTypes(FeatureType[] types) {
		if (types != null) {
			for (FeatureType featureType : types) {
				this.types.put(featureType.getName(), featureType);
			}
		}
	}	

	/**
	 * Field containing the type of the feature.
	 * 
	 * @return field containing type of the feature
	 */
	public String getTypeIdField() {
		return typeIdField;
	}

	public void setTypeIdField(String typeIdField) {
		this.typeIdField = typeIdField;
	}

	final LayerInfo getLayer(){
		return layer;
	}

	/**
	 * A null layer leaves the previous fields, types and type id field in place.
	 */
	final void setLayer(LayerInfo layer){
		this.layer = layer;
		if (this.layer != null) {
			setFields(this.layer.getFields());
			setTypes(this.layer.getTypes());
			setTypeIdField(this.layer.getTypeIdField());
		}
	}	

	private void refreshFromLayer(){
		if (layer != null) {
			setFields(layer.getFields());
			setTypes(layer.getTypes());
			setTypeIdField(layer.getTypeIdField());
		}
	}	

	public static PopupInfo fromJson(JsonParser parser) throws Exception {
		if (!JsonUtils.isObjectStart(parser))
			throw new EsriServiceException("This response cannot be parsed.");
		PopupInfo popupInfo = new PopupInfo();
		while (parser.nextToken() != JsonToken.END_OBJECT) {
			String name = parser.getCurrentName();
			// The value token is kept so that a JSON null for fieldInfos is passed over instead of
			// read as an array.
			JsonToken token = parser.nextToken();
			if ("title".equals(name)) {
				popupInfo.title = parser.getText();
			} else if ("description".equals(name)) {
				popupInfo.description = parser.getText();
			} else if ("fieldInfos".equals(name) && !token.equals(JsonToken.VALUE_NULL)) {
				while (parser.nextToken() != JsonToken.END_ARRAY) {
					PopupFieldInfo popupFieldInfo = PopupFieldInfo.fromJson(parser);
					popupInfo.fieldInfos.put(popupFieldInfo.fieldName, popupFieldInfo);
				}
			} else if ("showAttachments".equals(name)) {
				popupInfo.showAttachments = parser.getBooleanValue();
			} else if ("mediaInfos".equals(name) && !token.equals(JsonToken.VALUE_NULL)) {
				// mediaInfos stays null when the key is absent. An empty array yields an empty
				// one.
				ArrayList<PopupMediaInfo> list = new ArrayList<PopupMediaInfo>();
				while (parser.nextToken() != JsonToken.END_ARRAY) {
					list.add(PopupMediaInfo.fromJson(parser));
				}
				popupInfo.mediaInfos = list.toArray(new PopupMediaInfo[0]);
			} else
				parser.skipChildren();
		}

		return popupInfo;
	}

	/**
	 * indicate if this PopupInfo was generated from a map configuration when
	 * the featureCollection was a feature layer in the map. The default is
	 * false.
	 * 
	 * @return true is the featureCollection was a feature layer in the web map.
	 */
	public boolean isWebMapFeatureCollection() {
		return webMapFeatureCollection;
	}

	/**
	 * Sets the webMapFeatureCollection to indicate that this PopupInfo was
	 * generated from a map configuration when the featureCollection was a
	 * feature layer in the map.
	 * 
	 * @param webMapFeatureCollection
	 */
	public void setWebMapFeatureCollection(boolean webMapFeatureCollection) {
		this.webMapFeatureCollection = webMapFeatureCollection;
	}
}
