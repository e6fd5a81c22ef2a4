package com.esri.core.tasks.ags.identify;

import com.esri.core.geometry.Geometry;
import com.esri.core.internal.util.JsonUtils;
import com.esri.core.io.EsriServiceException;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * Contains the result set of identify operation.
 * 
 */
public class IdentifyResult implements Serializable {

  private static final long serialVersionUID = 1L;

  /**
   * Default constructor.
   */
  IdentifyResult() {
    // Empty
  }

  int layerId;

  String layerName;

  Object value;

  String displayFieldName;

  Map<String, Object> attributes;

  Geometry geometry;

  /**
   * The geometry object.
   * 
   * @return
   */
  public Geometry getGeometry() {
    return geometry;
  }

  /**
   * The Layer ID of this result.
   * 
   * @return
   */
  public int getLayerId() {
    return layerId;
  }

  /**
   * The Layer Name of this result.
   * 
   * @return
   */
  public String getLayerName() {
    return layerName;
  }

  /**
   * IThe value of the resulting feature's field from identify.
   * 
   * @return
   */
  public Object getValue() {
    return value;
  }

  /**
   * The Name of the display field of this result.
   * 
   * @return
   */
  public String getDisplayFieldName() {
    return displayFieldName;
  }

  /**
   * Attributes of features returned by the Identify operation.
   * 
   * @return The attributes map with their names and values.
   */
  public Map<String, Object> getAttributes() {
    return attributes;
  }

  /**
   * Parse the json object to create an IdentifyResult object,
   * 
   * @param parser
   *          The parser instance to be used as the data source. It must be positioned on the start token of the identify result object.
   */
  final IdentifyResult parse(JsonParser parser) throws Exception {
    // Precondition: the parser must be on the START_OBJECT token of one result. parse returns
    // after consuming that object's END_OBJECT.
    if (!JsonUtils.isObjectStart(parser)) {
      throw new EsriServiceException("This identify result cannot be parsed.");
    }
    while (parser.nextToken() != JsonToken.END_OBJECT) {
      String key = parser.getCurrentName();
      // Moves from the field name to its value before the value is read.
      parser.nextToken();
      if ("layerId".equals(key)) {
        layerId = parser.getIntValue();
      } else if ("layerName".equals(key)) {
        layerName = parser.getText();
      } else if ("value".equals(key)) {
        // The value is read as text, so a numeric value is stored as a String.
        value = parser.getText();
      } else if ("displayFieldName".equals(key)) {
        displayFieldName = parser.getText();
      } else if ("attributes".equals(key)) {
        Map<String, Object> atts = new HashMap<String, Object>();
        // Every attribute value is stored as its text. A repeated attribute name overwrites the
        // earlier entry.
        while (parser.nextToken() != JsonToken.END_OBJECT) {
          String name = parser.getCurrentName();
          parser.nextToken();
          atts.put(name, parser.getText());
        }
        attributes = atts;
      } else if ("geometry".equals(key)) {
        geometry = JsonUtils.parseGeometry(parser);
      } else {
        // Unknown keys are skipped. For an object or array the whole subtree is skipped; for a
        // scalar this does nothing.
        parser.skipChildren();
      }
    }

    return this;
  }

  /**
   * Uses exactly the fields compared in equals, so equal results have equal hash codes.
   */
  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + ((attributes == null) ? 0 : attributes.hashCode());
    result = prime * result + ((displayFieldName == null) ? 0 : displayFieldName.hashCode());
    result = prime * result + ((geometry == null) ? 0 : geometry.hashCode());
    result = prime * result + layerId;
    result = prime * result + ((layerName == null) ? 0 : layerName.hashCode());
    result = prime * result + ((value == null) ? 0 : value.hashCode());
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (getClass() != obj.getClass())
      return false;
    IdentifyResult other = (IdentifyResult) obj;
    if (attributes == null) {
      if (other.attributes != null)
        return false;
    } else if (!attributes.equals(other.attributes))
      return false;
    if (displayFieldName == null) {
      if (other.displayFieldName != null)
        return false;
    } else if (!displayFieldName.equals(other.displayFieldName))
      return false;
    if (geometry == null) {
      if (other.geometry != null)
        return false;
    } else if (!geometry.equals(other.geometry))
      return false;
    if (layerId != other.layerId)
      return false;
    if (layerName == null) {
      if (other.layerName != null)
        return false;
    } else if (!layerName.equals(other.layerName))
      return false;
    if (value == null) {
      if (other.value != null)
        return false;
    } else if (!value.equals(other.value))
      return false;
    return true;
  }
}
