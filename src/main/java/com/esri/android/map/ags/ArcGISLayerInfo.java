/*
 * Holds one service layer's name, id, visibility, scale range, fields and types. It links to a
 * parent and child layers so callers can walk the service's layer tree. Children are added through
 * addChildLayer, and the scale range is set through package-private setters.
 */
package com.esri.android.map.ags;

import com.esri.core.map.FeatureType;
import com.esri.core.map.Field;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Layer information of a {@link com.esri.android.map.ags.ArcGISDynamicMapServiceLayer}, used like a struct to represent the layer 
 * information of the service layer.
 * 
 *
 */
public class ArcGISLayerInfo implements Serializable
{
  private static final long serialVersionUID = 1L;
  final String name;
  final int id;
  boolean visible;
  Field[] fields;
  FeatureType[] types;
  String typeIdField;
  /**
   * A scale stays 0 until setMinScale or setMaxScale is called.
   */
  double minScale = 0;
  double maxScale = 0;
  final ArrayList<ArcGISLayerInfo> childLayers = new ArrayList<ArcGISLayerInfo>();
  ArcGISLayerInfo parentLayer;

  public ArcGISLayerInfo(String name, int id)
  {
    this.name = name;
    this.id = id;
  }

  /**
   * This sets only the parent link. The parent does not list this layer as a child until
   * addChildLayer is called on it.
   */
  public ArcGISLayerInfo(String name, int id, ArcGISLayerInfo parentLayer) {
    this.name = name;
    this.id = id;
    this.parentLayer = parentLayer;
  }

  public ArcGISLayerInfo[] getLayers()
  {
    // Each call returns a new array, so changing it leaves childLayers unchanged.
    return this.childLayers == null ? null : this.childLayers.toArray(new ArcGISLayerInfo[0]);
  }

  final void addChildLayer(ArcGISLayerInfo layer)
  {
    // The same layer can be added twice; this method does not set the child's parentLayer.
    this.childLayers.add(layer);
  }

  public boolean isVisible()
  {
    return visible;
  }

  public void setVisible(boolean visible) {
    this.visible = visible;
  }

  public String getName()
  {
    return this.name;
  }

  public int getId()
  {
    return this.id;
  }

  public ArcGISLayerInfo getParentLayer()
  {
    return this.parentLayer;
  }

  public Field[] getFields() {
    return fields;
  }

  public void setFields(Field[] fields) {
    this.fields = fields;
  }

  public FeatureType[] getTypes() {
    return types;
  }

  public void setTypes(FeatureType[] types) {
    this.types = types;
  }

  public String getTypeIdField() {
    return typeIdField;
  }

  public void setTypeIdField(String typeIdField) {
    this.typeIdField = typeIdField;
  }

  public double getMinScale() {
    return minScale;
  }

 final void setMinScale(double minScale) {
    this.minScale = minScale;
  }

  public double getMaxScale() {
    return maxScale;
  }

  final void setMaxScale(double maxScale) {
    this.maxScale = maxScale;
  }

  @Override
  public String toString() {
    // Parent and child layers are left out, so printing one layer does not walk the whole tree.
    return "ArcGISLayerInfo [name=" + name + ", id=" + id + ", visible="
        + visible + ", fields=" + Arrays.toString(fields) + ", types="
        + Arrays.toString(types) + ", typeIdField=" + typeIdField
        + ", minScale=" + minScale + ", maxScale=" + maxScale + "]";
  }
}
