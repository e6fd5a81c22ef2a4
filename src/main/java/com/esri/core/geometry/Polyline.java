package com.esri.core.geometry;

/**
 * One or more paths of connected line segments.
 */
public class Polyline extends MultiPath
{
  public Polyline() {
  }

  public Polyline(VertexDescription description) {
  }

  @Override
  public Geometry createInstance() {
    return new Polyline();
  }

  @Override
  public Type getType() {
    return Type.Polyline;
  }

  @Override
  public int getDimension() {
    return 1;
  }
}
