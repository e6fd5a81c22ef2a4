/*
 * Holds a rectangle in four public fields with no empty state and no ordering, so width and height
 * are plain differences and can be negative.
 */
package com.esri.core.geometry;

/**
 * A plain axis-aligned rectangle.
 */
public final class Envelope2D
{
  public double xmin;
  public double ymin;
  public double xmax;
  public double ymax;

  public void setCoords(double xmin, double ymin, double xmax, double ymax) {
    this.xmin = xmin;
    this.ymin = ymin;
    this.xmax = xmax;
    this.ymax = ymax;
  }

  public double getWidth() {
    return this.xmax - this.xmin;
  }

  public double getHeight() {
    return this.ymax - this.ymin;
  }
}
