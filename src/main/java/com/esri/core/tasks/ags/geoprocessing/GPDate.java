package com.esri.core.tasks.ags.geoprocessing;

import java.util.Date;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * A date parameter, exchanged as milliseconds since the epoch.
 */
public class GPDate extends GPParameter {

	private static final long serialVersionUID = 1L;

	private Date value;

	public GPDate(String paramName) {
		this.setParamName(paramName);
		this.dataType = DATATYPE_GPDATE;
	}

	/**
	 * A null date gives a null entry in the request map.
	 */
	@Override
	public String generateValueParams() {
		return value == null ? null : String.valueOf(value.getTime());
	}

	@Override
	public void fromJson(JsonParser jp) throws Exception {
		// Only an integer token is taken; anything else leaves value unchanged.
		if (jp.getCurrentToken() == JsonToken.VALUE_NUMBER_INT) {
			this.value = new Date(jp.getLongValue());
		}
	}

}
