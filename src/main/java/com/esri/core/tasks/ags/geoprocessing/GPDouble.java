package com.esri.core.tasks.ags.geoprocessing;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * A floating point parameter.
 */
public class GPDouble extends GPParameter {

	private static final long serialVersionUID = 1L;

	private double value;

	public GPDouble(String paramName) {
		this.setParamName(paramName);
		this.dataType = DATATYPE_GPDOUBLE;
	}

	@Override
	public String generateValueParams() {
		return String.valueOf(value);
	}

	@Override
	public void fromJson(JsonParser jp) throws Exception {
		// Only a number token is taken; anything else leaves value unchanged.
		if (jp.getCurrentToken() == JsonToken.VALUE_NUMBER_FLOAT || jp.getCurrentToken() == JsonToken.VALUE_NUMBER_INT) {
			this.value = jp.getDoubleValue();
		}
	}

}
