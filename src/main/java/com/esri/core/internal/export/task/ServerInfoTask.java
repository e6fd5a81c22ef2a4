/*
 * Fetches the JSON description at a server URL, with no extra query parameters, and parses it into
 * a ServerInfo. Unlike the layer task, the URL is handed to fromJson together with the JSON rather
 * than set afterwards.
 */
package com.esri.core.internal.export.task;

import com.esri.core.internal.model.ServerInfo;
import com.esri.core.internal.net.request.JsonRequest;
import com.esri.core.tasks.Task;
import com.esri.core.tasks.TaskListener;

import java.util.Map;

public final class ServerInfoTask extends Task<ServerInfo> {

	private static final long serialVersionUID = 1L;
	
	private String serverUrl;

	private ServerInfoTask(String serverUrl, TaskListener<ServerInfo> listener) {
		super(null, listener);
		this.serverUrl = serverUrl;
	}
	
	public ServerInfoTask(String serverUrl) {
		super(null);
		this.serverUrl = serverUrl;
	}
	
	@Override
	public ServerInfo execute() throws Exception {
		return ServerInfo.fromJson(JsonRequest.requestJson(serverUrl, (Map) null), serverUrl);
	}

}
