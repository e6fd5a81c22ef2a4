/*
 * Holds the adds, deletes and updates for an applyEdits request and encodes them as form values.
 * generateRequestParams always puts f=json first and adds each of the three keys only when its
 * array is non-null. Graphics are serialized with JsonUtils.graphicToJson using the spatial
 * reference stored here; ids become a bare comma list. The LinkedHashMap keeps the keys in
 * insertion order.
 */
package com.esri.core.internal.export.task;

import com.esri.core.geometry.SpatialReference;
import com.esri.core.internal.util.JsonUtils;
import com.esri.core.map.Graphic;
import com.esri.core.tasks.TaskParameters;

import java.util.LinkedHashMap;
import java.util.Map;

public final class ApplyEditsParameters extends TaskParameters {
  private static final long serialVersionUID = 1L;
  public Graphic[] adds;
  public int[] deletes;
  public Graphic[] updates;

  private SpatialReference getSpatialReference() {
    return spatialReference;
  }

  public final void setSpatialReference(SpatialReference spatialReference) {
    this.spatialReference = spatialReference;
  }

  /**
   * Passed to every graphicToJson call; stays null unless setSpatialReference is called.
   */
  SpatialReference spatialReference;

  public final Map<String, String> generateRequestParams() throws Exception {
    final Map<String, String> _requestParamsMap = new LinkedHashMap<String, String>();
    _requestParamsMap.put("f", "json");//$NON-NLS-1$//$NON-NLS-2$
    // A null array omits its key, while an empty array still sends "[]" for graphics or an empty
    // string for ids.
    if (adds != null) {
      _requestParamsMap.put("adds", encodeGraphics(adds));
    }
    if (deletes != null) {
      _requestParamsMap.put("deletes", encodeIds(deletes));
    }
    if (updates != null) {
      _requestParamsMap.put("updates", encodeGraphics(updates));
    }

    return _requestParamsMap;
  }

  private String encodeGraphics(final Graphic[] graphics) throws Exception {
    StringBuilder sb = new StringBuilder();
    sb.append('[');
    String json = null;
    // Records whether any element has been written yet, so a comma goes before every element
    // except the first one actually appended; null graphics and graphics whose JSON is null are
    // skipped without leaving stray commas.
    boolean _isFirst = true;
    for (Graphic graphic : graphics) {
      if (graphic != null) {
        if (_isFirst) {
          json = JsonUtils
              .graphicToJson(graphic, spatialReference);
          if (json != null) {
            sb.append(json);
            _isFirst = false;
          }
        } else {
          json = JsonUtils
              .graphicToJson(graphic, spatialReference);
          if (json != null) {
            sb.append(',');
            sb.append(json);
          }
        }
      }
    }
    sb.append(']');

    return sb.toString();
  }

  /**
   * Joins only non-negative ids with commas and no brackets; for {3, -1, 7} the result is "3,7",
   * and input with only negative ids gives an empty string.
   */
  private static String encodeIds(final int[] ids) throws Exception {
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
