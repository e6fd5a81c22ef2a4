/*
 * Holds the inputs shared by the attachment tasks: the feature's object id, the ids of attachments
 * to act on, and a file with an optional upload name. generateRequestParams puts f=json and, when
 * ids are present, a comma-joined attachmentIds value.
 */
package com.esri.core.internal.export.task;

import com.esri.core.tasks.TaskParameters;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

public final class AttachmentParameters extends TaskParameters {
  private static final long serialVersionUID = 1L;

  int objectId;

  public final int getObjectId() {
    return objectId;
  }

  public final void setObjectId(final int objectId) {
    this.objectId = objectId;
  }

  private int[] getAttachmentIds() {
    return attachmentIds;
  }

  public final void setAttachmentIds(final int[] attachmentIds) {
    this.attachmentIds = attachmentIds;
  }

  int[] attachmentIds;

  File file;

  public final File getFile() {
    return file;
  }

  public final void setFile(final File file) {
    this.file = file;
    // Setting a new file clears any earlier name, so setFileName has to be called after setFile
    // for the name to be kept.
    this.fileName = null;
  }

  String fileName;

  public final String getFileName() {
    return fileName;
  }

  public final void setFileName(final String fileName) {
    this.fileName = fileName;
  }

  public final Map<String, String> generateRequestParams() throws Exception {
    final Map<String, String> _requestParamsMap = new LinkedHashMap<String, String>();
    _requestParamsMap.put("f", "json");//$NON-NLS-1$//$NON-NLS-2$
    // Both a null and an empty array omit the key; an array of only negative ids still sends an
    // empty attachmentIds value.
    if (attachmentIds != null && attachmentIds.length > 0) {
      _requestParamsMap.put("attachmentIds", joinIds(attachmentIds));
    }
    return _requestParamsMap;
  }

  /**
   * Skips negative ids; for {5, -2, 9} it returns "5,9".
   */
  private static String joinIds(final int[] ids) throws Exception {
    StringBuilder sb = new StringBuilder();
    boolean _isFirst = true;
    for (int id : ids){
      if (id >= 0) {
        if (_isFirst) {
          sb.append(id);
          _isFirst = false;
        } else {
          sb.append(',');
          sb.append(id);
        }
      }
    }

    return sb.toString();
  }

  @Override
  public final boolean validate() {
    return true;
  }
}
