/*
 * Evaluates and measures a straight segment between its start and end coordinates.
 */
package com.esri.core.geometry;

/**
 * A straight segment.
 */
public final class Line extends Segment
{
  public Line() {
  }

  @Override
  public void queryCoord(double t, Point point) {
    // A t of 0.5 gives the midpoint; t is not clamped, so values outside 0..1 extrapolate along
    // the line.
    point.setXY(this.startX + (this.endX - this.startX) * t,
        this.startY + (this.endY - this.startY) * t);
  }

  @Override
  public Type getType() {
    return Type.Line;
  }

  @Override
  public double calculateLength2D() {
    return Math.hypot(this.endX - this.startX, this.endY - this.startY);
  }
}
