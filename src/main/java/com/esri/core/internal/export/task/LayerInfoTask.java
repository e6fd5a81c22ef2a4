/*
 * Fetches a layer's JSON description from its URL, with no extra query parameters, and parses it
 * into a LayerInfo. The URL is then stored on the result, because fromJson here receives only the
 * JSON.
 */
package com.esri.core.internal.export.task;

import com.esri.core.internal.model.LayerInfo;
import com.esri.core.internal.net.request.JsonRequest;
import com.esri.core.tasks.Task;
import com.esri.core.tasks.TaskListener;

import java.util.Map;

public final class LayerInfoTask extends Task<LayerInfo> {

	private static final long serialVersionUID = 1L;

	private String layerUrl;

	private LayerInfoTask(String serviceUrl, TaskListener<LayerInfo> listener) {
		super(null, listener);
		this.layerUrl = serviceUrl;
	}

	public LayerInfoTask(String serviceUrl) {
		super(null);
		this.layerUrl = serviceUrl;
	}

	@Override
	public LayerInfo execute() throws Exception {
		LayerInfo li = LayerInfo.fromJson(JsonRequest.requestJson(layerUrl, (Map) null));
		li.setUrl(layerUrl);
		return li;
		}

}
