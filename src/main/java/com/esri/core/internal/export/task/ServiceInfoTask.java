/*
 * Requests the JSON description of one service from its URL, with no extra query parameters, and
 * parses it into a ServiceInfo, passing the URL to fromJson alongside the JSON. The URL is final
 * and fixed at construction.
 */
package com.esri.core.internal.export.task;

import com.esri.core.internal.model.ServiceInfo;
import com.esri.core.internal.net.request.JsonRequest;
import com.esri.core.tasks.Task;
import com.esri.core.tasks.TaskListener;

import java.util.Map;

public final class ServiceInfoTask extends Task<ServiceInfo> {

	private static final long serialVersionUID = 1L;
	private final String serviceUrl;

	private ServiceInfoTask(String serviceUrl, TaskListener<ServiceInfo> listener) {
		super(null, listener);
		this.serviceUrl = serviceUrl;
	}

	public ServiceInfoTask(String serviceUrl) {
		super(null);
		this.serviceUrl = serviceUrl;
	}

	@Override
	public ServiceInfo execute() throws Exception {
		return ServiceInfo.fromJson(JsonRequest.requestJson(serviceUrl, (Map) null), serviceUrl);
	}

}
