/*
 * Adds only its type and a dimension of zero to the shared vertex storage.
 */
package com.esri.core.geometry;

/**
 * An ordered collection of points.
 */
public class MultiPoint extends MultiVertexGeometry
{
  public MultiPoint() {
  }

  @Override
  public Type getType() {
    return Type.MultiPoint;
  }

  @Override
  public int getDimension() {
    return 0;
  }
}
