package com.esri.core.tasks.ags.query;

import com.esri.core.internal.net.request.JsonRequest;
import com.esri.core.map.FeatureSet;
import com.esri.core.tasks.Task;
import com.esri.core.tasks.TaskListener;

import org.codehaus.jackson.JsonParser;

/**
 * This task accesses query information from a map service layer.
 * 
 */
public class QueryTask extends Task<FeatureSet> {

	private static final long serialVersionUID = 1L;

	/**
	 * Constructor.
	 * 
	 * @param query
	 *            Query representing an input of the task.
	 * @param listener
	 *            TaskListner to listen for a query execution.
	 * @see com.esri.core.tasks.Task
	 * @see QueryTask
	 */
	public QueryTask(Query query, TaskListener<FeatureSet> listener) {
		super(query, listener);
	}

	/**
	 * Constructor.
	 * 
	 * @param query
	 *            input data.
	 * @see Query
	 */
	public QueryTask(Query query) {
		super(query);
	}

	@Override
	public FeatureSet execute() throws Exception {
		JsonParser parser = null;
		try {
			// "/query" is appended on every call, so the query URL must point at the layer
			// resource itself, without this suffix.
			parser = JsonRequest.executeQueryRequest(this.actionInput.getUrl()
					+ "/query", this.actionInput.generateRequestParams());
			// The cast holds because both constructors accept only a Query. maxFeatures limits how
			// many features are read from the response.
			return FeatureSet.fromJson(parser, ((Query)this.actionInput).getMaxFeatures());
		} finally {
			// The parser stays null if the request throws. Otherwise it is closed even when
			// parsing fails.
			if (parser != null) {
				parser.close();
			}
		}
	}

}
