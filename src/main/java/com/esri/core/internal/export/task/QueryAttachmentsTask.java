/*
 * Lists the attachments of one feature. runRequest fetches JSON from the feature's attachments
 * address with the map produced by AttachmentParameters, then reads the attachmentInfos array of
 * the top-level object into AttachmentInfo values, skipping every other member. The parser is
 * closed in a finally block, and the collected list is turned into an array after that.
 */
package com.esri.core.internal.export.task;

import com.esri.core.internal.net.request.JsonRequest;
import com.esri.core.internal.util.JsonUtils;
import com.esri.core.io.EsriServiceException;
import com.esri.core.map.AttachmentInfo;
import com.esri.core.tasks.Task;
import com.esri.core.tasks.TaskListener;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public final class QueryAttachmentsTask extends Task<AttachmentInfo[]> {
  private static final long serialVersionUID = 1L;

  @Override
  protected final AttachmentInfo[] execute() throws Exception {
    return runRequest();
  }

  public QueryAttachmentsTask(AttachmentParameters param,
      TaskListener<AttachmentInfo[]> listener) {
    super(param, listener);
  }

  public QueryAttachmentsTask(AttachmentParameters param) {
    super(param);
  }

  private AttachmentInfo[] runRequest() throws Exception {    
    // For a base url ".../0" and object id 12 the query goes to ".../0/12/attachments";
    // attachmentIds, if set, are sent as a form value.
    final JsonParser parser = JsonRequest.fetchJson(new StringBuilder(this.actionInput
        .getUrl()).append('/')
        .append(((AttachmentParameters) this.actionInput).getObjectId())
        .append("/attachments").toString(),
        this.actionInput.generateRequestParams());

    // Declared outside the try so it can be returned after the parser is closed; a missing
    // attachmentInfos member gives an empty array.
    List<AttachmentInfo> results = new ArrayList<AttachmentInfo>();

    try {
    if (!JsonUtils.isObjectStart(parser)) {
      throw new EsriServiceException("Unable to parse the result response.");
    }

    JsonToken jt;
    String field;

    while ((jt = parser.nextToken()) != JsonToken.END_OBJECT) {
      field = parser.getCurrentName();
      parser.nextToken();

      if ("attachmentInfos".equals(field)) {//$NON-NLS-1$
        jt = parser.getCurrentToken();
        if (jt == JsonToken.START_ARRAY) {
          // Clearing makes a repeated attachmentInfos member replace earlier entries instead of
          // adding to them.
          results.clear();
          while (parser.nextToken() != JsonToken.END_ARRAY) {
            results.add(AttachmentInfo.fromJson(parser));
          }
        }
      } else {
        parser.skipChildren();
      }
    }

    } finally {
      parser.close();
    }

    return results.toArray(new AttachmentInfo[0]);
  }
}
