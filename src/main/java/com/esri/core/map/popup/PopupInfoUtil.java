/*
 * Static helpers that read or set a PopupInfo's layer from outside its class, copying the layer's
 * fields, types and type-id field.
 */
package com.esri.core.map.popup;

import com.esri.core.internal.model.LayerInfo;

public class PopupInfoUtil {
	public static final LayerInfo getLayer(PopupInfo obj){
		return(obj!=null)?obj.layer: null;
	}

	public static final void setLayer(PopupInfo obj, LayerInfo layer){
		if(obj != null){
			obj.layer = layer;
			// A null layer clears the link but keeps the fields and types copied earlier.
			if (obj.layer != null) {
				obj.setFields(obj.layer.getFields());
				obj.setTypes(obj.layer.getTypes());
				obj.setTypeIdField(obj.layer.getTypeIdField());
			}
		}
	}

}
