/*
 * Requests an exported image from an image service and returns the raw response bytes. execute
 * appends /exportImage to the parameters' url and passes their form map to
 * ServiceRequest.fetchBytes. Only the constructor without a listener is public.
 */
package com.esri.core.internal.export.task;

import com.esri.core.internal.net.request.ServiceRequest;
import com.esri.core.tasks.Task;
import com.esri.core.tasks.TaskListener;

public final class ExportImageTask extends Task<byte[]> {
  private static final long serialVersionUID = 1L;

  private ExportImageTask(ExportImageParameters param,
      TaskListener<byte[]> listener) {
    super(param, listener);
  }

  public ExportImageTask(ExportImageParameters param) {
    super(param);
  }

  @Override
  public final byte[] execute() throws Exception {
    return ServiceRequest.fetchBytes(this.actionInput.getUrl()
        + "/exportImage", this.actionInput.generateRequestParams());
  }
}
