/*
 * Wraps a file parameter that travels as a JSON object holding only its URL. generateValueParams
 * writes {"url":...} into a string for the request map, and fromJson reads the same shape back,
 * keeping only the url key and throwing EsriServiceException when the parser is not on an object
 * start.
 */
package com.esri.core.tasks.ags.geoprocessing;

import com.esri.core.internal.util.JsonUtils;
import com.esri.core.io.EsriServiceException;

import java.io.StringWriter;
import java.net.URL;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * A file given by its URL.
 */
public class GPDataFile extends GPParameter {

	private static final long serialVersionUID = 1L;

	private URL url;

	public GPDataFile(String paramName) {
		this.setParamName(paramName);
		this.dataType = DATATYPE_GPDATAFILE;
	}

	/**
	 * The value is the object {"url":...}.
	 */
	@Override
	public String generateValueParams() throws Exception {
		StringWriter writer = new StringWriter();
		JsonGenerator generator = JsonUtils.createJsonGeneratorForWriter(writer);
		generator.writeStartObject();
		JsonUtils.writeStringField(generator, "url", url == null ? null : url.toString());
		generator.writeEndObject();
		// Closing the generator flushes its buffered output into the writer; reading the writer
		// before this could give a partial object.
		generator.close();
		return writer.toString();
	}

	@Override
	public void fromJson(JsonParser jp) throws Exception {
		if (!JsonUtils.isObjectStart(jp))
			throw new EsriServiceException(
					"Unable to parse the Response for this GPDataFile.");
		while (jp.nextToken() != JsonToken.END_OBJECT) {
			String property = jp.getCurrentName();
			jp.nextToken();
			if ("url".equals(property)) {
				// new URL throws MalformedURLException for text that is not a valid URL, which
				// ends the parse.
				url = new URL(jp.getText());
			} else {
				jp.skipChildren();
			}
		}
	}

}
