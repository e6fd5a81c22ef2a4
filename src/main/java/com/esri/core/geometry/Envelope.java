/*
 * Stores a rectangle as four doubles, where NaN in any of them marks it empty. Every mutator after
 * construction goes through setCoords. merge grows the box one point at a time, and
 * MultiVertexGeometry.queryEnvelope builds bounds that way. intersect and inflate reshape the box
 * in place. Width, height, area and perimeter all read as 0 for an empty envelope, and coordinates
 * are only reordered when normalize is called.
 */
package com.esri.core.geometry;

/**
 * An axis-aligned rectangle. An envelope made without coordinates is empty.
 */
public class Envelope extends Geometry
{
  /**
   * NaN is the empty marker; isEmpty treats the envelope as empty when any one of the four is NaN.
   */
  private double xmin = Double.NaN;
  private double ymin = Double.NaN;
  private double xmax = Double.NaN;
  private double ymax = Double.NaN;

  public Envelope() {
  }

  public Envelope(double xmin, double ymin, double xmax, double ymax) {
    setCoords(xmin, ymin, xmax, ymax);
  }

  /**
   * Centres a box of the given size on center: a center of (10,20) with width 4 and height 2 gives
   * (8,19)-(12,21).
   */
  public Envelope(Point center, double width, double height) {
    setCoords(center.getX() - width * 0.5D, center.getY() - height * 0.5D,
        center.getX() + width * 0.5D, center.getY() + height * 0.5D);
  }

  /**
   * Stores the values as given, without ordering them, so xmin may sit above xmax until normalize
   * runs.
   */
  void setCoords(double xmin, double ymin, double xmax, double ymax) {
    this.xmin = xmin;
    this.ymin = ymin;
    this.xmax = xmax;
    this.ymax = ymax;
  }

  void setEmpty() {
    setCoords(Double.NaN, Double.NaN, Double.NaN, Double.NaN);
  }

  /**
   * Grows the envelope to take in the point x,y.
   */
  void merge(double x, double y) {
    // The first point makes a zero-size box: empty, then (1,2), gives (1,2,1,2), and a following
    // (3,0) widens it to (1,0,3,2).
    if (isEmpty()) {
      setCoords(x, y, x, y);
    } else {
      setCoords(Math.min(this.xmin, x), Math.min(this.ymin, y), Math.max(this.xmax, x),
          Math.max(this.ymax, y));
    }
  }

  public double getXMin() {
    return this.xmin;
  }

  public double getYMin() {
    return this.ymin;
  }

  public double getXMax() {
    return this.xmax;
  }

  public double getYMax() {
    return this.ymax;
  }

  /**
   * Can be negative when xmin exceeds xmax, since setCoords does not order the values.
   */
  public double getWidth() {
    return isEmpty() ? 0.0D : this.xmax - this.xmin;
  }

  public double getHeight() {
    return isEmpty() ? 0.0D : this.ymax - this.ymin;
  }

  public Point getCenter() {
    if (isEmpty()) {
      return new Point();
    }
    return new Point((this.xmin + this.xmax) * 0.5D, (this.ymin + this.ymax) * 0.5D);
  }

  /**
   * The corner getters skip the empty check, so an empty envelope yields points built from NaN
   * coordinates.
   */
  public Point getLowerLeft() {
    return new Point(this.xmin, this.ymin);
  }

  public Point getLowerRight() {
    return new Point(this.xmax, this.ymin);
  }

  public Point getUpperLeft() {
    return new Point(this.xmin, this.ymax);
  }

  public Point getUpperRight() {
    return new Point(this.xmax, this.ymax);
  }

  /**
   * Swaps the coordinates where a minimum is greater than its maximum.
   */
  public void normalize() {
    if (isEmpty()) {
      return;
    }
    setCoords(Math.min(this.xmin, this.xmax), Math.min(this.ymin, this.ymax),
        Math.max(this.xmin, this.xmax), Math.max(this.ymin, this.ymax));
  }

  /**
   * Moves each side outwards by dx and dy (inwards for negative values).
   */
  public void inflate(double dx, double dy) {
    if (isEmpty()) {
      return;
    }
    setCoords(this.xmin - dx, this.ymin - dy, this.xmax + dx, this.ymax + dy);
  }

  /**
   * Shrinks this envelope to its intersection with other. Returns false, leaving this envelope
   * empty, when they do not intersect.
   */
  public boolean intersect(Envelope other) {
    // An empty operand empties this envelope too.
    if (isEmpty() || other.isEmpty()) {
      setEmpty();
      return false;
    }
    double nxmin = Math.max(this.xmin, other.xmin);
    double nymin = Math.max(this.ymin, other.ymin);
    double nxmax = Math.min(this.xmax, other.xmax);
    double nymax = Math.min(this.ymax, other.ymax);
    // Envelopes that only touch give a zero-width or zero-height result and still count as
    // intersecting; (0,0,4,4) with (2,1,6,3) gives (2,1,4,3).
    if (nxmin > nxmax || nymin > nymax) {
      setEmpty();
      return false;
    }
    setCoords(nxmin, nymin, nxmax, nymax);
    return true;
  }

  /**
   * Copies the raw fields, including NaN for an empty envelope, since Envelope2D has no empty
   * state of its own.
   */
  public void queryEnvelope2D(Envelope2D env) {
    env.setCoords(this.xmin, this.ymin, this.xmax, this.ymax);
  }

  @Override
  public void queryEnvelope(Envelope env) {
    env.setCoords(this.xmin, this.ymin, this.xmax, this.ymax);
  }

  @Override
  public Type getType() {
    return Type.Envelope;
  }

  @Override
  public int getDimension() {
    return 2;
  }

  @Override
  public boolean isEmpty() {
    return Double.isNaN(this.xmin) || Double.isNaN(this.ymin) || Double.isNaN(this.xmax)
        || Double.isNaN(this.ymax);
  }

  @Override
  public double calculateArea2D() {
    // Empty envelopes give 0 because getWidth and getHeight do.
    return getWidth() * getHeight();
  }

  @Override
  public double calculateLength2D() {
    // Perimeter: a 3 by 2 box gives 10.
    return 2.0D * (getWidth() + getHeight());
  }
}
