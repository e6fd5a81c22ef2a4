package com.esri.core.tasks.ags.geoprocessing;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * An integer parameter.
 */
public class GPLong extends GPParameter {

	private static final long serialVersionUID = 1L;

	private long value;

	public GPLong(String paramName) {
		this.setParamName(paramName);
		this.dataType = DATATYPE_GPLONG;
	}

	@Override
	public String generateValueParams() {
		return String.valueOf(value);
	}

	@Override
	public void fromJson(JsonParser jp) throws Exception {
		// Only an integer token is taken; anything else leaves value unchanged.
		if (jp.getCurrentToken() == JsonToken.VALUE_NUMBER_INT) {
			this.value = jp.getLongValue();
		}
	}

}
