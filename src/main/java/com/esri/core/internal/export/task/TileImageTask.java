/*
 * Downloads the raw bytes of one cached tile addressed by TileParameters, which the constructors
 * hand to Task and execute reads back from actionInput.
 */
package com.esri.core.internal.export.task;

import com.esri.core.internal.net.request.ServiceRequest;
import com.esri.core.tasks.Task;
import com.esri.core.tasks.TaskListener;

public final class TileImageTask extends Task<byte[]>
{
	private static final long serialVersionUID = 1L;

	private TileImageTask(TileParameters parameters, TaskListener<byte[]> callbackHandler)
	{
		super(parameters, callbackHandler);
	}

	public TileImageTask(TileParameters parameters)
	{
		super(parameters);
	}

	public byte[] execute()
			throws Exception
	{
		// The path order is level, row, column: for a base URL u with level 3, row 5 and column 7,
		// the request goes to u/tile/3/5/7.
		String tileUrl = actionInput.getUrl() + "/tile/"
						+ ((TileParameters) actionInput).level + "/"
						+ ((TileParameters) actionInput).row + "/"
						+ ((TileParameters) actionInput).column;

		return ServiceRequest.fetchBytes(tileUrl, null);
	}
}
