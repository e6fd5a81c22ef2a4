/*
 * Carries a distance and the name of its unit as a geoprocessing parameter, written and read as a
 * two-key JSON object. generateValueParams writes distance as a number and units as a string;
 * fromJson requires an object start, reads those two keys and skips any others.
 */
package com.esri.core.tasks.ags.geoprocessing;

import com.esri.core.internal.util.JsonUtils;
import com.esri.core.io.EsriServiceException;

import java.io.StringWriter;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * A distance with its unit, such as {"distance":5,"units":"esriMeters"}.
 */
public class GPLinearUnit extends GPParameter {

	private static final long serialVersionUID = 1L;

	private double distance;

	private String units;

	public GPLinearUnit(String paramName) {
		this.setParamName(paramName);
		this.dataType = DATATYPE_GPLINEARUNIT;
	}

	@Override
	public String generateValueParams() throws Exception {
		StringWriter writer = new StringWriter();
		JsonGenerator generator = JsonUtils.createJsonGeneratorForWriter(writer);
		generator.writeStartObject();
		generator.writeNumberField("distance", distance);
		JsonUtils.writeStringField(generator, "units", units);
		generator.writeEndObject();
		// Closing flushes the generator into the writer before the string is taken.
		generator.close();
		return writer.toString();
	}

	@Override
	public void fromJson(JsonParser jp) throws Exception {
		if (!JsonUtils.isObjectStart(jp))
			throw new EsriServiceException(
					"Unable to parse the Response for this GPLinearUnit.");
		while (jp.nextToken() != JsonToken.END_OBJECT) {
			String property = jp.getCurrentName();
			jp.nextToken();
			if ("distance".equals(property)) {
				// A response without a distance key leaves distance at 0.0, the field's default.
				distance = jp.getDoubleValue();
			} else if ("units".equals(property)) {
				units = jp.getText();
			} else {
				jp.skipChildren();
			}
		}
	}

}
