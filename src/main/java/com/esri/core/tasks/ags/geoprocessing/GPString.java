/*
 * Parameter whose value is a plain string, sent as the raw text rather than as JSON.
 */
package com.esri.core.tasks.ags.geoprocessing;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * A string parameter.
 */
public class GPString extends GPParameter {

	private static final long serialVersionUID = 1L;

	public GPString(String paramName) {
		this.setParamName(paramName);
		this.dataType = DATATYPE_GPSTRING;
	}

	private String value;

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	@Override
	public String generateValueParams() {
		return value;
	}

	@Override
	public void fromJson(JsonParser jp) throws Exception {
		// Any token that is not a string, including null, leaves the current value unchanged.
		if (jp.getCurrentToken() == JsonToken.VALUE_STRING) {
			this.value = jp.getText();
		}

	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((value == null) ? 0 : value.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		GPString other = (GPString) obj;
		if (value == null) {
			if (other.value != null)
				return false;
		} else if (!value.equals(other.value))
			return false;
		return true;
	}

}
