/*
 * Keeps vertices interleaved in one array, x at 2*i and y at 2*i+1, and doubles the array as
 * points are added.
 */
package com.esri.core.geometry;

/**
 * Vertex storage shared by multipoints and multipaths: x,y pairs in insertion order.
 */
public abstract class MultiVertexGeometry extends Geometry
{
  double[] xy = new double[16];
  int pointCount;

  void addXY(double x, double y) {
    // Starts with room for 8 points; the 9th doubles the array to 32 doubles, copying only the
    // used part.
    if (2 * this.pointCount + 2 > this.xy.length) {
      double[] grown = new double[this.xy.length * 2];
      System.arraycopy(this.xy, 0, grown, 0, 2 * this.pointCount);
      this.xy = grown;
    }
    this.xy[2 * this.pointCount] = x;
    this.xy[2 * this.pointCount + 1] = y;
    this.pointCount++;
  }

  /**
   * Unlike getPoint, there is no check against pointCount; only the array length bounds the index.
   */
  double getX(int index) {
    return this.xy[2 * index];
  }

  double getY(int index) {
    return this.xy[2 * index + 1];
  }

  public int getPointCount() {
    return this.pointCount;
  }

  public Point getPoint(int index) {
    if (index < 0 || index >= this.pointCount) {
      throw new IndexOutOfBoundsException();
    }
    return new Point(getX(index), getY(index));
  }

  @Override
  public boolean isEmpty() {
    return this.pointCount == 0;
  }

  @Override
  public void queryEnvelope(Envelope env) {
    // Resets first so the bounds come only from these points; no points leaves it empty.
    env.setEmpty();
    for (int i = 0; i < this.pointCount; i++) {
      env.merge(getX(i), getY(i));
    }
  }
}
