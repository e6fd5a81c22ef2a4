/*
 * Deletes attachments from one feature and returns one edit result for each entry the service
 * reports. runRequest builds the address from the base url and object id, posts the form map from
 * AttachmentParameters, then reads only the deleteAttachmentResults array from the top-level JSON
 * object, skipping other members. The parser is closed in a finally block.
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

public final class DeleteAttachmentsTask extends Task<FeatureEditResult[]> {
  private static final long serialVersionUID = 1L;

  @Override
  protected final FeatureEditResult[] execute() throws Exception {
    return runRequest();
  }

  public DeleteAttachmentsTask(AttachmentParameters param,
      TaskListener<FeatureEditResult[]> listener) {
    super(param, listener);
  }

  private DeleteAttachmentsTask(AttachmentParameters param) {
    super(param);
  }

  private FeatureEditResult[] runRequest() throws Exception {
    final AttachmentParameters param = (AttachmentParameters) this.actionInput;
    // For a base url ".../0" and object id 12 the request goes to ".../0/12/deleteAttachments";
    // f=json comes from the parameter map, not the url.
    String serviceUrl = new StringBuilder(
        this.actionInput.getUrl()).append('/')
        .append(param.getObjectId()).append("/deleteAttachments")
        .toString();

    JsonParser parser = JsonRequest.submitJson(serviceUrl,
        param.generateRequestParams());

    try {
      // Becomes an empty array, not null, when the reply has no deleteAttachmentResults array.
      List<FeatureEditResult> results = new ArrayList<FeatureEditResult>();

      if (!JsonUtils.isObjectStart(parser)) {
        throw new EsriServiceException("Unable to parse the result response.");
      }

      JsonToken jt;
      String field;

      while ((jt = parser.nextToken()) != JsonToken.END_OBJECT) {
        field = parser.getCurrentName();
        parser.nextToken();

        if ("deleteAttachmentResults".equals(field)) {//$NON-NLS-1$
          jt = parser.getCurrentToken();
          if (jt == JsonToken.START_ARRAY) {
            // Clearing makes a repeated member replace earlier entries instead of appending to
            // them.
            results.clear();
            while (parser.nextToken() != JsonToken.END_ARRAY) {
              results.add(FeatureEditResult.fromJson(parser));
            }
          }
        } else {
          parser.skipChildren();
        }
      }

      return results.toArray(new FeatureEditResult[0]);
    } finally {
      parser.close();
    }
  }
}
