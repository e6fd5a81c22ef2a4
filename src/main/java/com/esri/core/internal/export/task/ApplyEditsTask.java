/*
 * Sends a batch of feature edits to the service's applyEdits endpoint and parses the reply into
 * three result arrays. The parameters object produces the form map; runRequest posts it with
 * JsonRequest.submitJson, then scans the top-level JSON object for addResults, deleteResults and
 * updateResults, skipping every other member. The parser is closed in a finally block whether
 * parsing succeeds or throws.
 */
package com.esri.core.internal.export.task;

import com.esri.core.internal.net.request.JsonRequest;
import com.esri.core.internal.util.JsonUtils;
import com.esri.core.io.EsriServiceException;
import com.esri.core.map.FeatureEditResult;
import com.esri.core.tasks.Task;
import com.esri.core.tasks.TaskListener;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public final class ApplyEditsTask extends Task<FeatureEditResult[][]> {
  private static final long serialVersionUID = 1L;

  @Override
  protected final FeatureEditResult[][] execute() throws Exception {
    return runRequest();
  }

  public ApplyEditsTask(ApplyEditsParameters param,
      TaskListener<FeatureEditResult[][]> listener) {
    super(param, listener);
  }

  private ApplyEditsTask(ApplyEditsParameters param) {
    super(param);
  }

  private FeatureEditResult[][] runRequest() throws Exception {    
    final JsonParser parser = JsonRequest.submitJson(this.actionInput.getUrl() + "/applyEdits",
        this.actionInput.generateRequestParams());
    try {

    // Index 0 holds add results, 1 delete results and 2 update results; a slot stays null when the
    // reply lacks that member or its value is not an array.
    FeatureEditResult[][] results = new FeatureEditResult[3][];

    // One list serves all three members: it is cleared before each, and toArray copies its
    // contents into a new array, so the later clear leaves earlier slots intact.
    List<FeatureEditResult> subResults = new ArrayList<FeatureEditResult>();

    if (!JsonUtils.isObjectStart(parser)) {
      throw new EsriServiceException(
          "Unable to parse the editing result response.");
    }

    JsonToken jt;
    String field;

    while ((jt = parser.nextToken()) != JsonToken.END_OBJECT) {
      field = parser.getCurrentName();
      // Advances from the field name to its value so getCurrentToken below sees the value token.
      parser.nextToken();

      if ("addResults".equals(field)) {//$NON-NLS-1$
        jt = parser.getCurrentToken();
        if (jt == JsonToken.START_ARRAY) {
          subResults.clear();
          // Each nextToken places the parser on the next array element before fromJson reads it;
          // the loop stops at the closing bracket.
          while (parser.nextToken() != JsonToken.END_ARRAY) {
            subResults.add(FeatureEditResult.fromJson(parser));
          }
          results[0] = subResults.toArray(new FeatureEditResult[0]);
        }
      } else if ("deleteResults".equals(field)) {//$NON-NLS-1$
        jt = parser.getCurrentToken();
        if (jt == JsonToken.START_ARRAY) {
          subResults.clear();
          while (parser.nextToken() != JsonToken.END_ARRAY) {
            subResults.add(FeatureEditResult.fromJson(parser));
          }
          results[1] = subResults.toArray(new FeatureEditResult[0]);
        }
      } else if ("updateResults".equals(field)) {//$NON-NLS-1$
        jt = parser.getCurrentToken();
        if (jt == JsonToken.START_ARRAY) {
          subResults.clear();
          while (parser.nextToken() != JsonToken.END_ARRAY) {
            subResults.add(FeatureEditResult.fromJson(parser));
          }
          results[2] = subResults.toArray(new FeatureEditResult[0]);
        }
      } else {
        parser.skipChildren();
      }
    }

    return results;
    } finally {
      parser.close();
    }
  }
}
