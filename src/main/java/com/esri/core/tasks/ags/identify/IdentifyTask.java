package com.esri.core.tasks.ags.identify;

import com.esri.core.internal.net.request.JsonRequest;
import com.esri.core.internal.util.JsonUtils;
import com.esri.core.io.EsriServiceException;
import com.esri.core.tasks.Task;
import com.esri.core.tasks.TaskListener;

import java.util.ArrayList;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * Identifies all the visible features in all the visible layers at the specified location and, optionally, in a specified rectangular area.
 */
public class IdentifyTask extends Task<IdentifyResult[]> {

  private static final long serialVersionUID = 1L;

  /**
   * Parameters for identify.
   * 
   * @see IdentifyParameters
   * @param parameters
   *          Parameters for identify.
   */
  public IdentifyTask(IdentifyParameters parameters, TaskListener<IdentifyResult[]> listener) {
    // Java requires the super call first, so a null parameters object reaches the superclass
    // before this check.
    super(parameters, listener);
    if (parameters == null) {
      throw new EsriServiceException("The identify task requires input parameters");
    }
    // Fails early when the URL, geometry, extent or sizes are invalid. It also adds the
    // "/identify" suffix before any request is built.
    parameters.validate();
    setActionInput(parameters);
  }

  /**
   * Parameters for identify.
   * 
   * @see IdentifyParameters
   * @param parameters
   *          Parameters for identify.
   */
  public IdentifyTask(IdentifyParameters parameters) {
    this(parameters,null);
  }

  @Override
  public IdentifyResult[] execute() throws Exception {
    ArrayList<IdentifyResult> resultList = new ArrayList<IdentifyResult>();
    JsonParser parser = JsonRequest.executeRequest(actionInput.getUrl(), actionInput.generateRequestParams());
    try {
    if (!JsonUtils.isObjectStart(parser)) {
      throw new EsriServiceException("Unable to parse the Identify result Response.");
    }
    while (parser.nextToken() != JsonToken.END_OBJECT) {
      String key = parser.getCurrentName();
      parser.nextToken();
      if ("results".equals(key)) {
        // Each array element is a result object. parse consumes it up to its END_OBJECT, so the
        // next token is either the next element or END_ARRAY.
        while (parser.nextToken() != JsonToken.END_ARRAY) {
          IdentifyResult result=new IdentifyResult();
          result.parse(parser);
          resultList.add(result);
        }
      } else
        parser.skipChildren();
    }
    } finally {
      parser.close();
    }
    // Returns an empty array when the response has no "results" key.
    return resultList.toArray(new IdentifyResult[0]);
  }

}
