/*
 * Collects the options for an image-service export and turns them into the form values of the
 * exportImage request. The setters only store values; buildRequestParams reads the fields and
 * emits each key only when its value counts as set. A width or height of -1, null references, a
 * noData of -1 and a compressionQuality of zero or less count as unset. The f key is always image,
 * and the constructor fixes the service url.
 */
package com.esri.core.internal.export.task;

import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.map.ImageServiceParameters;
import com.esri.core.tasks.TaskParameters;

import java.util.HashMap;
import java.util.Map;

public final class ExportImageParameters extends TaskParameters {
  private static final long serialVersionUID = 1L;

  int width;
  int height;
  SpatialReference imageSpatialReference;
  Envelope extent;
  SpatialReference bboxSpatialReference;
  ImageServiceParameters serviceParameters;

  public ExportImageParameters(String serviceUrl) {
    // -1 marks the size as unset, so no size key is sent until both dimensions are set to positive
    // values.
    this.width = -1;
    this.height = -1;
    setUrl(serviceUrl);
  }

  private int getWidth() {
    return width;
  }

  public final void setWidth(int width) {
    this.width = width;
  }

  private int getHeight() {
    return height;
  }

  public final void setHeight(int height) {
    this.height = height;
  }

  private SpatialReference getImageSpatialReference() {
    return imageSpatialReference;
  }

  public final void setImageSpatialReference(
      SpatialReference imageSpatialReference) {
    this.imageSpatialReference = imageSpatialReference;
  }

  private Envelope getExtent() {
    return extent;
  }

  public final void setExtent(Envelope extent) {
    this.extent = extent;
  }

  private SpatialReference getBboxSpatialReference() {
    return bboxSpatialReference;
  }

  public final void setBboxSpatialReference(
      SpatialReference bboxSpatialReference) {
    this.bboxSpatialReference = bboxSpatialReference;
  }

  private ImageServiceParameters getServiceParameters() {
    return serviceParameters;
  }

  public final void setServiceParameters(ImageServiceParameters serviceParameters) {
    this.serviceParameters = serviceParameters;
  }

  public final Map<String, String> generateRequestParams()
      throws Exception {
    final HashMap<String, String> paramsMap = buildRequestParams();

    return paramsMap;
  }

  private HashMap<String, String> buildRequestParams() throws Exception {
    // A plain HashMap, so the order of keys in the request is not fixed.
    HashMap<String, String> paramsMap = new HashMap<String, String>();

    paramsMap.put("f", "image");

    if (this.extent != null) {
      // Values are written in xmin, ymin, xmax, ymax order and separated by commas.
      String boxValue = this.extent.getXMin() + ","
          + this.extent.getYMin() + ","
          + this.extent.getXMax() + ","
          + this.extent.getYMax();
      paramsMap.put("bbox", boxValue);
      // bboxSR is sent only alongside a bbox; a bbox spatial reference set without an extent is
      // ignored.
      if (this.bboxSpatialReference != null) {
        paramsMap.put("bboxSR",
            Integer.toString(this.bboxSpatialReference.getID()));
      }
    }
    // Both dimensions must be positive; a width of 800 with a height of 0 sends no size at all.
    if (this.width > 0 && this.height > 0) {
      String imageSize = this.width + "," + this.height;
      paramsMap.put("size", imageSize);
    }
    if (this.imageSpatialReference != null) {
      paramsMap.put("imageSR",
          Integer.toString(this.imageSpatialReference.getID()));
    }
    // Without ImageServiceParameters none of the raster keys below are sent.
    boolean isEmpty = this.serviceParameters == null;
    if (!isEmpty) {
      if (this.serviceParameters.getFormat() != null) {
        paramsMap.put("format", this.serviceParameters.getFormat().toString());
      }
      if (this.serviceParameters.getPixelType() != null) {
        paramsMap.put("pixelType", this.serviceParameters.getPixelType().toString());
      }
      // -1 stands for no noData value; any other number, including 0, is sent.
      if (this.serviceParameters.getNoData() != -1) {
        paramsMap.put("noData",
            Integer.toString(this.serviceParameters.getNoData()));
      }
      if (this.serviceParameters.getInterpolation() != null) {
        paramsMap.put("interpolation",
            this.serviceParameters.getInterpolation().toString());
      }
      // A quality of zero or less leaves the key out.
      if (this.serviceParameters.getCompressionQuality() > 0) {
        paramsMap.put("compressionQuality",
            Integer.toString(this.serviceParameters.getCompressionQuality()));
      }
      if (this.serviceParameters.getBandIds() != null) {
        // Unlike the id encoders in the other parameter classes, this keeps every band id,
        // negatives included; {2, 1, 0} gives "2,1,0", and an empty array sends an empty bandIds
        // value.
        boolean _isFirstElem = true;
        StringBuilder iBuilder = new StringBuilder();
        for (int id : this.serviceParameters.getBandIds()) {
          if (_isFirstElem) {
            _isFirstElem = false;
          } else {
            iBuilder.append(',');
          }
          iBuilder.append(id);
        }
        paramsMap.put("bandIds", iBuilder.toString());
      }
      // Both rules are sent as the JSON text their own toJson produces.
      if (this.serviceParameters.getRenderingRule() != null) {
        paramsMap.put("renderingRule",
            this.serviceParameters.getRenderingRule().toJson());
      }
      if (this.serviceParameters.getMosaicRule() != null) {
        paramsMap.put("mosaicRule", this.serviceParameters
            .getMosaicRule().toJson());
      }
    }
    return paramsMap;
  }

  @Override
  public final boolean validate() {
    return true;
  }
}
