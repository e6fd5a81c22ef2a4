/*
 * Stores one location as two doubles that start as NaN, and emptiness is read from them, so
 * setting either coordinate to NaN makes the point empty again; queryEnvelope and copy carry that
 * state through.
 */
package com.esri.core.geometry;

/**
 * A single x,y location. A point made without coordinates is empty.
 */
public class Point extends Geometry
{
  private double x = Double.NaN;
  private double y = Double.NaN;

  public Point() {
  }

  /**
   * The description is ignored, so the point starts empty.
   */
  public Point(VertexDescription description) {
  }

  public Point(double x, double y) {
    this.x = x;
    this.y = y;
  }

  public double getX() {
    return this.x;
  }

  public double getY() {
    return this.y;
  }

  public void setX(double x) {
    this.x = x;
  }

  public void setY(double y) {
    this.y = y;
  }

  public void setXY(double x, double y) {
    this.x = x;
    this.y = y;
  }

  @Override
  public Type getType() {
    return Type.Point;
  }

  @Override
  public int getDimension() {
    return 0;
  }

  @Override
  public boolean isEmpty() {
    return Double.isNaN(this.x) || Double.isNaN(this.y);
  }

  @Override
  public void queryEnvelope(Envelope env) {
    if (isEmpty()) {
      env.setEmpty();
    } else {
      env.setCoords(this.x, this.y, this.x, this.y);
    }
  }

  /**
   * NaN coordinates pass through the constructor, so a copy of an empty point is empty as well.
   */
  public Point copy() {
    return new Point(this.x, this.y);
  }
}
