/*
 * Parses a job description response into its id, status and messages. fromJson requires the parser
 * on an object start, reads jobId and jobStatus as text, collects each element of a messages array
 * through GPJobMessage.fromJson, which leaves the parser on that element's end, and skips any
 * other key with its children.
 */
package com.esri.core.tasks.ags.geoprocessing;

import com.esri.core.internal.util.JsonUtils;
import com.esri.core.io.EsriServiceException;

import java.util.ArrayList;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * The state of a submitted geoprocessing job. Its id is what checkJobStatus and getResultData
 * take.
 */
public class GPJobResource {

	private String jobId;

	private String jobStatus;

	private GPJobMessage[] messages;

	public String getJobId() {
		return jobId;
	}

	public String getJobStatus() {
		return jobStatus;
	}

	public GPJobMessage[] getMessages() {
		return messages;
	}

	public static GPJobResource fromJson(JsonParser jp) throws Exception {
		if (!JsonUtils.isObjectStart(jp))
			throw new EsriServiceException(
					"Unable to parse the Response for this GPJobResource.");

		GPJobResource job = new GPJobResource();
		while (jp.nextToken() != JsonToken.END_OBJECT) {
			String property = jp.getCurrentName();
			jp.nextToken();
			if ("jobId".equals(property)) {
				job.jobId = jp.getText();
			} else if ("jobStatus".equals(property)) {
				job.jobStatus = jp.getText();
			} else if ("messages".equals(property) && jp.getCurrentToken() == JsonToken.START_ARRAY) {
				ArrayList<GPJobMessage> arr = new ArrayList<GPJobMessage>();
				while (jp.nextToken() != JsonToken.END_ARRAY) {
					arr.add(GPJobMessage.fromJson(jp));
				}
				// messages stays null when the response has no messages array, while an empty
				// array gives a zero-length array.
				job.messages = arr.toArray(new GPJobMessage[0]);
			} else {
				jp.skipChildren();
			}
		}
		return job;
	}

}
