package com.esri.core.geometry;

/**
 * A piece of a path between a start and an end point, parameterised by t from 0 to 1.
 */
public abstract class Segment extends Geometry
{
  double startX = Double.NaN;
  double startY = Double.NaN;
  double endX = Double.NaN;
  double endY = Double.NaN;

  void setStartXY(double x, double y) {
    this.startX = x;
    this.startY = y;
  }

  void setEndXY(double x, double y) {
    this.endX = x;
    this.endY = y;
  }

  public void queryStart(Point point) {
    point.setXY(this.startX, this.startY);
  }

  public void queryEnd(Point point) {
    point.setXY(this.endX, this.endY);
  }

  /**
   * Sets point to the location at parameter t along the segment.
   */
  public abstract void queryCoord(double t, Point point);

  @Override
  public int getDimension() {
    return 1;
  }

  @Override
  public boolean isEmpty() {
    return Double.isNaN(this.startX);
  }

  @Override
  public void queryEnvelope(Envelope env) {
    env.setEmpty();
    if (!isEmpty()) {
      env.merge(this.startX, this.startY);
      env.merge(this.endX, this.endY);
    }
  }
}
