package com.esri.core.map.popup;

import com.esri.core.internal.util.JsonUtils;
import com.esri.core.io.EsriServiceException;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * Mapping between field values and PopupInfo
 * 
 */
public class PopupFieldInfo {

	/**
	 * Used as the key when a PopupInfo stores its field infos, so two infos with the same name
	 * overwrite each other.
	 */
	String fieldName;
	String label;
	boolean visible;
	boolean editable;
	String tooltip;
	PopupFormatValue format;
	String stringFieldOption;

	/**
	 * The name of the field this pop-up field info represents.
	 * 
	 * @return field name
	 */
	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	/**
	 * Label for the field.
	 * 
	 * @return label for field
	 */
	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	/**
	 * The format of the field value.
	 */
	public PopupFormatValue getFormat() {
		return format;
	}

	public void setFormat(PopupFormatValue format) {
		this.format = format;
	}

	/**
	 * Whether the field will be displayed in the pop-up window of the
	 * associated feature.
	 * 
	 * @return true if the field should show
	 */
	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	/**
	 * Whether the field info can be edited.
	 * 
	 * @return true if field is editable
	 */
	public boolean isEditable() {
		return editable;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	/**
	 * Tooltip to be shown for the field
	 */
	public String getTooltip() {
		return tooltip;
	}

	public void setTooltip(String tooltip) {
		this.tooltip = tooltip;
	}

	/**
	 * String field option that details how string values should appear within
	 * an input field.
	 * 
	 * @return string field option
	 */
	public String getStringFieldOption() {
		return stringFieldOption;
	}

	public void setStringFieldOption(String stringFieldOption) {
		this.stringFieldOption = stringFieldOption;
	}

	/**
	 * Reads one field info object, starting at its opening brace. Absent keys keep the defaults:
	 * null strings and false flags.
	 */
	public static PopupFieldInfo fromJson(JsonParser parser) throws Exception {
		if (!JsonUtils.isObjectStart(parser))
			throw new EsriServiceException("This response cannot be parsed.");
		PopupFieldInfo popupFieldInfo = new PopupFieldInfo();
		// Unknown keys, including nested objects and arrays, are skipped whole by skipChildren.
		while (parser.nextToken() != JsonToken.END_OBJECT) {
			String name = parser.getCurrentName();
			JsonToken token = parser.nextToken();
			if ("fieldName".equals(name)) {
				popupFieldInfo.fieldName = parser.getText();
			} else if ("label".equals(name)) {
				popupFieldInfo.label = parser.getText();
			} else if ("format".equals(name) && !token.equals(JsonToken.VALUE_NULL)) {
				popupFieldInfo.format = PopupFormatValue.fromJson(parser);
			} else if ("visible".equals(name)) {
				popupFieldInfo.visible = parser.getBooleanValue();
			} else if ("isEditable".equals(name)) {
				popupFieldInfo.editable = parser.getBooleanValue();
			} else if ("tooltip".equals(name)) {
				popupFieldInfo.tooltip = parser.getText();
			} else if ("stringFieldOption".equals(name)) {
				popupFieldInfo.stringFieldOption = parser.getText();
			} else
				parser.skipChildren();
		}
		return popupFieldInfo;
	}

}
