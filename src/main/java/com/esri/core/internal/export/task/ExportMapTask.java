/*
 * Requests an exported map by appending /export to the parameters' url and fetching the response
 * as bytes, using the form values the parameters object generates. Only the constructor without a
 * listener is public.
 */
package com.esri.core.internal.export.task;

import com.esri.core.internal.net.request.ServiceRequest;
import com.esri.core.tasks.Task;
import com.esri.core.tasks.TaskListener;

public final class ExportMapTask extends Task<byte[]> {
  private static final long serialVersionUID = 1L;

  private ExportMapTask(ExportMapParameters param, TaskListener<byte[]> listener) {
    super(param, listener);
  }

  public ExportMapTask(ExportMapParameters param) {
    super(param);
  }

  @Override
  public final byte[] execute() throws Exception {
    return ServiceRequest.fetchBytes(this.actionInput.getUrl() + "/export",
        this.actionInput.generateRequestParams());
  }
}
