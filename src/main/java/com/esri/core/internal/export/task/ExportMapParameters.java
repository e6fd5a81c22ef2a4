/*
 * Collects the settings for one map-image export and turns them into an ordered set of request
 * parameters. The constructor sets defaults (PNG, transparent, image output) and then fixes the
 * service URL, the extent, the extent's spatial reference and the pixel size. The public setters
 * add an output spatial reference, hidden layers, layer definitions and a DPI.
 * generateRequestParams reads every field at call time and emits an entry only for values that are
 * set, so setters must run before it is called for their values to appear.
 */
package com.esri.core.internal.export.task;

import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.tasks.TaskParameters;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public final class ExportMapParameters extends TaskParameters {

  private static final long serialVersionUID = 1L;

  int width;
  int height;
  String format;
  boolean transparent;
  SpatialReference imageSR;
  boolean returnJson;
  String layers;
  Map<Integer, String> layerDefs;
  Envelope extent;
  SpatialReference bboxSR;
  float dpi;

  public ExportMapParameters(String url, Envelope extent, SpatialReference sr, int width, int height) {
    // Width and height start at -1 and are then replaced by the constructor arguments; a size is
    // sent only when both end up positive.
    this.width = -1;
    this.height = -1;
    this.format = "png";
    transparent = true;
    returnJson = false;
    layers = null;
    layerDefs = null;
    dpi = 0;
    this.url = url;
    this.extent = extent;
    this.width = width;
    this.height = height;
    bboxSR = sr;
  }

  private Envelope getExtent() {
    return extent;
  }

  private void setExtent(Envelope extent) {
    this.extent = extent;
  }

  private int getWidth() {
    return width;
  }

  private void setWidth(int width) {
    this.width = width;
  }

  private int getHeight() {
    return height;
  }

  private void setHeight(int height) {
    this.height = height;
  }

  private String getFormat() {
    return format;
  }

  private void setFormat(String format) {
    this.format = format;
  }

  private boolean getTransparent() {
    return transparent;
  }

  private void setTransparent(boolean transparent) {
    this.transparent = transparent;
  }

  private SpatialReference getImageSR() {
    return imageSR;
  }

  public void setImageSR(SpatialReference imageSR2) {
    imageSR = imageSR2;
  }

  private boolean getReturnJson() {
    return returnJson;
  }

  private void setReturnJson(boolean returnJson) {
    this.returnJson = returnJson;
  }

  private String getLayers() {
    return layers;
  }

  public void setLayers(String layers) {

    // A blank or whitespace-only string becomes "-1", which later goes out as "hide:-1"; null is
    // kept as null and produces no layers entry at all.
    if (layers != null && layers.trim().length() <= 0) {
      layers = "-1";
    }

    this.layers = layers;
  }

  public void setDpi(float dpi) {
    this.dpi = dpi;
  }

  @SuppressWarnings("unchecked")
  public Map generateRequestParams() throws Exception {

    // The LinkedHashMap keeps insertion order, so keys come out as f, bbox, bboxSR, size, format,
    // transparent, dpi, imageSR, layerDefs, layers, each only when present.
    HashMap params = new LinkedHashMap();

    // f is always sent; ServiceRequest compares it with "image" to decide whether a non-image
    // reply needs a token refresh and retry.
    params.put("f", returnJson ? "json" : "image");

    if (extent != null) {
      // The corners are joined by commas in the order xmin,ymin,xmax,ymax.
      params.put(
          "bbox",
          extent.getXMin() + "," + extent.getYMin() + "," + extent.getXMax() + ","
              + extent.getYMax());
      // bboxSR is sent as the numeric ID and only together with an extent; without an extent it is
      // dropped even when set.
      if (bboxSR != null)
        params.put("bboxSR", Integer.toString(bboxSR.getID()));
    }

    // For 800 by 600 this gives "800,600"; zero or a negative value in either dimension omits
    // size.
    if (width > 0 && height > 0)
      params.put("size", width + "," + height);

    if (format != null)
      params.put("format", format);

    params.put("transparent", transparent ? "true" : "false");

    // The float is truncated toward zero, so 96.7 is sent as "96".
    if (dpi > 0)
      params.put("dpi", Integer.toString((int) dpi));

    if (imageSR != null)
      params.put("imageSR", Integer.toString(imageSR.getID()));
    if (layerDefs != null && !layerDefs.isEmpty()) {
      StringBuilder sb = new StringBuilder();
      boolean first = true;
      // Pairs are written as key:value, separated by semicolons, in the map's iteration order,
      // e.g. {0="POP>5", 2="TYPE=1"} becomes "0:POP>5;2:TYPE=1".
      for (Map.Entry<Integer, String> e : layerDefs.entrySet()) {
        if (first) {
          first = false;
        } else {
          sb.append(';');
        }
        sb.append(e.getKey());
        sb.append(':');
        sb.append(e.getValue());
      }
      params.put("layerDefs", sb.toString());
    }
    // The given layer IDs are prefixed with hide:, e.g. "1,3" becomes "hide:1,3".
    if (layers != null && layers.trim().length() > 0) {
      params.put("layers", "hide:" + layers);
    }
    return params;
  }

  /**
   * Builds the same keys, values and order as generateRequestParams, but with String-typed
   * entries.
   */
  private HashMap<String, String> buildParamMap() {

    LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();

    params.put("f", returnJson ? "json" : "image");

    if (extent != null) {
      params.put(
          "bbox",
          extent.getXMin() + "," + extent.getYMin() + "," + extent.getXMax() + ","
              + extent.getYMax());
      if (bboxSR != null)
        params.put("bboxSR", Integer.toString(bboxSR.getID()));
    }

    if (width > 0 && height > 0)
      params.put("size", width + "," + height);

    if (format != null)
      params.put("format", format);

    params.put("transparent", transparent ? "true" : "false");

    if (dpi > 0)
      params.put("dpi", Integer.toString((int) dpi));

    if (imageSR != null)
      params.put("imageSR", Integer.toString(imageSR.getID()));
    if (layerDefs != null && !layerDefs.isEmpty()) {
      StringBuilder sb = new StringBuilder();
      boolean first = true;
      for (Map.Entry<Integer, String> e : layerDefs.entrySet()) {
        if (first) {
          first = false;
        } else {
          sb.append(';');
        }
        sb.append(e.getKey());
        sb.append(':');
        sb.append(e.getValue());
      }
      params.put("layerDefs", sb.toString());
    }
    if (layers != null && layers.trim().length() > 0) {
      params.put("layers", "hide:" + layers);
    }
    return params;
  }

  private Map<Integer, String> getLayerDefs() {
    return layerDefs;
  }

  /**
   * Stores the given map itself, so later changes to it show up the next time parameters are
   * generated.
   */
  public void setLayerDefs(Map<Integer, String> value) {
    layerDefs = value;
  }

  public boolean validate() {
    return false;
  }
}
