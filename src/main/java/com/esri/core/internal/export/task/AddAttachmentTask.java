/*
 * Uploads one file as an attachment to a feature and turns the JSON reply into a single edit
 * result. execute delegates to runRequest, which builds the address from the parameters' base url
 * and object id, sends the file with JsonRequest.uploadFile, then walks the top-level JSON object
 * looking only for the addAttachmentResult member. The parser is closed in a finally block, so it
 * is released even when the reply cannot be parsed.
 */
package com.esri.core.internal.export.task;

import com.esri.core.internal.net.request.JsonRequest;
import com.esri.core.internal.util.JsonUtils;
import com.esri.core.io.EsriServiceException;
import com.esri.core.map.FeatureEditResult;
import com.esri.core.tasks.Task;
import com.esri.core.tasks.TaskListener;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public final class AddAttachmentTask extends Task {
  private static final long serialVersionUID = 1L;

  @Override
  protected final Object execute() throws Exception {
    return runRequest();
  }

  public AddAttachmentTask(AttachmentParameters param,
      TaskListener<FeatureEditResult> listener) {
    super(param, listener);
  }

  private AddAttachmentTask(AttachmentParameters param) {
    super(param);
  }

  private FeatureEditResult runRequest() throws Exception {
    final AttachmentParameters param = (AttachmentParameters) this.actionInput;
    // For a base url ".../0" and object id 12 the upload goes to ".../0/12/addAttachment?f=json";
    // the format sits in the query string because no parameter map is passed to the upload call.
    String serviceUrl = new StringBuilder(
        this.actionInput.getUrl()).append('/')
        .append(param.getObjectId()).append("/addAttachment")
        .append("?f=json").toString();

    JsonParser parser = JsonRequest.uploadFile(serviceUrl,
        param.getFile(), param.getFileName());

    // Stays null when the reply has no addAttachmentResult member, so the task can return null
    // without throwing.
    FeatureEditResult editResult = null;

    try {
    if (!JsonUtils.isObjectStart(parser)) {
      throw new EsriServiceException(
          "Unable to parse the Add Attachement result response.");
    }

    String field;

    while (parser.nextToken() != JsonToken.END_OBJECT) {
      field = parser.getCurrentName();
      // Moves from the field name to its value, so fromJson or skipChildren starts on the value
      // token.
      parser.nextToken();

      if ("addAttachmentResult".equals(field)) {//$NON-NLS-1$
        editResult = FeatureEditResult.fromJson(parser);
      } else {
        parser.skipChildren();
      }
    }

    } finally {
      parser.close();
    }

    return editResult;
  }
}
