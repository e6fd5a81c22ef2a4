package com.esri.core.geometry;

/**
 * One or more rings. Each path is a ring, closed from its last vertex back to its first; outer
 * rings run clockwise and holes counter-clockwise.
 */
public class Polygon extends MultiPath
{
  public Polygon() {
  }

  public Polygon(VertexDescription description) {
  }

  @Override
  public void startPath(double x, double y) {
    super.startPath(x, y);
    closePathWithLine();
  }

  /**
   * Adds the envelope as a clockwise ring, or counter-clockwise when reverse is true.
   */
  public void addEnvelope(Envelope env, boolean reverse) {
    if (env.isEmpty()) {
      return;
    }
    startPath(env.getXMin(), env.getYMin());
    if (reverse) {
      lineTo(env.getXMax(), env.getYMin());
      lineTo(env.getXMax(), env.getYMax());
      lineTo(env.getXMin(), env.getYMax());
    } else {
      lineTo(env.getXMin(), env.getYMax());
      lineTo(env.getXMax(), env.getYMax());
      lineTo(env.getXMax(), env.getYMin());
    }
  }

  @Override
  public Geometry createInstance() {
    return new Polygon();
  }

  @Override
  public Type getType() {
    return Type.Polygon;
  }

  @Override
  public int getDimension() {
    return 2;
  }

  /**
   * Clockwise rings count positive and counter-clockwise rings negative.
   */
  @Override
  public double calculateArea2D() {
    double area = 0.0D;
    for (int i = 0; i < this.pathCount; i++) {
      int start = getPathStart(i);
      int end = getPathEnd(i);
      for (int j = start; j < end; j++) {
        int k = j + 1 < end ? j + 1 : start;
        area += getX(k) * getY(j) - getX(j) * getY(k);
      }
    }
    return area * 0.5D;
  }
}
