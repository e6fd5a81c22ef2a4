package com.esri.core.tasks.ags.geoprocessing;

import com.esri.core.internal.net.request.JsonRequest;
import com.esri.core.internal.net.request.RequestBase;
import com.esri.core.io.EsriSecurityException;
import com.esri.core.io.UserCredentials;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Represents a geoprocessing service that supports synchronous execution of the
 * task.
 * 
 */
public class GeoProcessor {
	/**
	 * 0 means unset for both spatial references. buildParams then leaves out the matching env key.
	 */
	private int outSR;
	private int processSR;
	private String url;

	/**
	 * Constructs an instance of a geoprocessing service.
	 * 
	 * @param url
	 *            the service endpoint.
	 */
	public GeoProcessor(String url) {
		this.url = url;
	}

	/**
	 * Constructs an instance of a geoprocessing service with credentials.
	 * 
	 * @param url
	 *            the service endpoint.
	 * @param credentials
	 *            user credentials registered for the service endpoint.
	 */
	public GeoProcessor(String url, UserCredentials credentials)
			throws EsriSecurityException {
		this.url = url;
		// Credentials are registered for the url given here. setUrl does not register them again
		// for a new url.
		RequestBase.setCredentials(this.url, credentials);
	}

	/**
	 * Gets the service endpoint.
	 */
	public String getUrl() {
		return url;
	}

	/**
	 * Sets the service endpoint.
	 */
	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * Gets the output spatial reference.
	 */
	public int getOutSR() {
		return outSR;
	}

	/**
	 * Gets the processing spatial reference.
	 */
	public int getProcessSR() {
		return processSR;
	}

	/**
	 * Sets the output spatial reference, sent as env:outSR when not 0.
	 */
	public void setOutSR(int outSR) {
		this.outSR = outSR;
	}

	/**
	 * Sets the processing spatial reference, sent as env:processSR when not 0.
	 */
	public void setProcessSR(int processSR) {
		this.processSR = processSR;
	}

	/**
	 * Builds the request parameters from the task parameters and the spatial
	 * reference settings.
	 * 
	 * @param taskParameters
	 *            task parameters to send
	 * @return the request parameters keyed by name
	 */
	private Map<String, String> buildParams(List<GPParameter> taskParameters) {
		// LinkedHashMap keeps the task parameters in list order. A repeated name overwrites the
		// earlier value. A parameter whose value generation throws ends the build with an exception.
		Map<String, String> requestParams = new LinkedHashMap<String, String>();

		for (GPParameter GPParameter : taskParameters) {
			try {
				requestParams.put(GPParameter.getParamName(),
						GPParameter.generateValueParams());
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		// The env keys are written after the task parameters, so they replace any task parameter
		// of the same name.
		if (this.outSR != 0) {
			requestParams.put("env:outSR", String.valueOf(this.outSR));
		}
		if (this.processSR != 0) {
			requestParams.put("env:processSR", String.valueOf(this.processSR));
		}
		return requestParams;
	}

	/**
	 * Executes geoprocessing task.
	 * 
	 * @return an GPResultResource object
	 */
	public GPResultResource execute(List<GPParameter> GPParameters)
			throws Exception {
		return GPResultResource.fromJson(JsonRequest.sendRequest(url
				+ "/execute", buildParams(GPParameters)));
	}

	/**
	 * Submit a job. Check its status by calling
	 * GeoProcessor.checkJobStatus(String jobId). When this job is done, you can
	 * get its result parameter by calling GeoProcessor.getResultData(String
	 * jobId, String parameterName) or GeoProcessor.getResultImage(String jobId,
	 * String parameterName), depending on the return type of this parameter.
	 */
	public GPJobResource submitJob(List<GPParameter> GPParameters)
			throws Exception {
		return GPJobResource.fromJson(JsonRequest.sendRequest(url
				+ "/submitJob", buildParams(GPParameters)));
	}

	/**
	 * Check the status of a job.
	 */
	public GPJobResource checkJobStatus(String jobId) throws Exception {
		// No query parameters are sent. The job id is appended to the path as given.
		return GPJobResource.fromJson(JsonRequest.sendRequest(url + "/jobs/"
				+ jobId, (Map<String, String>) null));
	}

	/**
	 * Get the result parameter of a job, when the return type of this parameter is data.
	 */
	public GPParameter getResultData(String jobId, String parameterName)
			throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		params.put("returnType", "data");
		// Sent even when 0, unlike buildParams, so an unset value goes out as outSR=0.
		params.put("outSR", String.valueOf(this.outSR));
		return GPParameter.createFromJson(JsonRequest.sendRequest(url + "/jobs/"
				+ jobId + "/results/" + parameterName, params));
	}

	/**
	 * Get the result parameter of a job, when the return type of this parameter is image.
	 */
	public GPParameter getResultImage(String jobId, String parameterName)
			throws Exception {
		// Differs from getResultData only in that no returnType is sent.
		Map<String, String> params = new HashMap<String, String>();
		params.put("outSR", String.valueOf(this.outSR));
		return GPParameter.createFromJson(JsonRequest.sendRequest(url + "/jobs/"
				+ jobId + "/results/" + parameterName, params));
	}
}
