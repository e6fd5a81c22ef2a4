/*
 * Reads a task execution response into arrays of output parameters and job messages. The results
 * array is turned into parameters one element at a time through the GPParameter factory; the
 * messages array goes through GPJobMessage. Either array stays null when its key is missing or its
 * value is not an array.
 */
package com.esri.core.tasks.ags.geoprocessing;

import com.esri.core.internal.util.JsonUtils;
import com.esri.core.io.EsriServiceException;

import java.util.ArrayList;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * The response of a geoprocessing service task execution. It contains the
 * values of the output parameters and any messages.
 * 
 * This object is returned by GeoProcessor.execute.
 */
public class GPResultResource {

	private GPParameter[] outputParameters;
	private GPJobMessage[] messages;

	public GPParameter[] getOutputParameters() {
		return this.outputParameters;
	}

	public GPJobMessage[] getMessages() {
		return this.messages;
	}

	public static GPResultResource fromJson(JsonParser jp) throws Exception {
		if (!JsonUtils.isObjectStart(jp))
			throw new EsriServiceException(
					"Unable to parse the Response for this GPJobResource.");

		GPResultResource gpResultResource = new GPResultResource();

		while (jp.nextToken() != JsonToken.END_OBJECT) {
			String property = jp.getCurrentName();
			jp.nextToken();
			if ("results".equals(property)) {
				// A non-array value is skipped whole and leaves outputParameters null.
				if (jp.getCurrentToken() != JsonToken.START_ARRAY) {
					jp.skipChildren();
				} else {
					ArrayList<GPParameter> arr = new ArrayList<GPParameter>();
					while (jp.nextToken() != JsonToken.END_ARRAY) {
						// The factory returns null for an unknown dataType, so the resulting array
						// can hold null entries.
						arr.add(GPParameter.createFromJson(jp));
					}
					gpResultResource.outputParameters = arr
							.toArray(new GPParameter[0]);
				}
			} else if ("messages".equals(property)) {
				if (jp.getCurrentToken() != JsonToken.START_ARRAY)
					jp.skipChildren();
				else {
					ArrayList<GPJobMessage> arr = new ArrayList<GPJobMessage>();
					while (jp.nextToken() != JsonToken.END_ARRAY) {
						arr.add(GPJobMessage.fromJson(jp));
					}
					gpResultResource.messages = arr.toArray(new GPJobMessage[0]);
				}
			} else {
				jp.skipChildren();
			}
		}
		return gpResultResource;
	}

}
