package com.esri.core.geometry;

/**
 * Base of all geometries. Each concrete type reports its Type, whose value() is the type code the
 * operators switch on.
 */
public abstract class Geometry
{
  public enum Type
  {
    Unknown(0),
    Point(1),
    Line(322),
    Envelope(197),
    MultiPoint(8),
    Polyline(1607),
    Polygon(1736);

    private final int code;

    private Type(int code) {
      this.code = code;
    }

    public int value() {
      return this.code;
    }
  }

  /**
   * Line (322) is the only segment type.
   */
  public static boolean isSegment(int type) {
    return type == Type.Line.value();
  }

  public abstract Type getType();

  /**
   * 0 for points, 1 for lines, 2 for areas.
   */
  public abstract int getDimension();

  public abstract boolean isEmpty();

  /**
   * Sets env to the bounding box of this geometry, or to empty.
   */
  public abstract void queryEnvelope(Envelope env);

  public VertexDescription getDescription() {
    return VertexDescription.DEFAULT;
  }

  public double calculateArea2D() {
    return 0.0D;
  }

  public double calculateLength2D() {
    return 0.0D;
  }
}
