package com.esri.core.tasks.ags.geoprocessing;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * A boolean parameter.
 */
public class GPBoolean extends GPParameter {

	private static final long serialVersionUID = 1L;

	private boolean value;

	public GPBoolean(String paramName) {
		this.setParamName(paramName);
		this.dataType = DATATYPE_GPBOOLEAN;
	}

	@Override
	public String generateValueParams() {
		return String.valueOf(value);
	}

	@Override
	public void fromJson(JsonParser jp) throws Exception {
		// Only a boolean token is taken; anything else leaves value unchanged.
		if (jp.getCurrentToken() == JsonToken.VALUE_TRUE || jp.getCurrentToken() == JsonToken.VALUE_FALSE) {
			this.value = jp.getBooleanValue();
		}
	}

}
