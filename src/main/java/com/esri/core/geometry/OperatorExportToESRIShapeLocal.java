package com.esri.core.geometry;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Writes the content of a shapefile record, little-endian, in a heap buffer of exactly the shape's
 * size: Null (0) for an empty geometry, Point (1), MultiPoint (8), PolyLine (3) or Polygon (5).
 * Rings and closed paths are written with the first vertex repeated at the end. An envelope is
 * written as a closed clockwise ring and a segment as a one-path polyline.
 */
final class OperatorExportToESRIShapeLocal extends OperatorExportToESRIShape
{
  static final int SHAPE_NULL = 0;
  static final int SHAPE_POINT = 1;
  static final int SHAPE_POLYLINE = 3;
  static final int SHAPE_POLYGON = 5;
  static final int SHAPE_MULTIPOINT = 8;

  @Override
  public ByteBuffer execute(int exportFlags, Geometry geometry) {
    if (geometry instanceof Envelope && !geometry.isEmpty()) {
      Polygon polygon = new Polygon();
      polygon.addEnvelope((Envelope)geometry, false);
      geometry = polygon;
    } else if (geometry instanceof Segment && !geometry.isEmpty()) {
      Polyline polyline = new Polyline();
      polyline.addSegment((Segment)geometry, true);
      geometry = polyline;
    }

    if (geometry.isEmpty()) {
      return allocate(4).putInt(SHAPE_NULL);
    }
    if (geometry instanceof Point) {
      Point point = (Point)geometry;
      ByteBuffer buffer = allocate(20);
      buffer.putInt(SHAPE_POINT).putDouble(point.getX()).putDouble(point.getY());
      return buffer;
    }
    Envelope env = new Envelope();
    geometry.queryEnvelope(env);
    if (geometry instanceof MultiPoint) {
      MultiPoint multiPoint = (MultiPoint)geometry;
      int n = multiPoint.getPointCount();
      ByteBuffer buffer = allocate(40 + 16 * n);
      buffer.putInt(SHAPE_MULTIPOINT);
      putBox(buffer, env);
      buffer.putInt(n);
      for (int i = 0; i < n; i++) {
        buffer.putDouble(multiPoint.getX(i)).putDouble(multiPoint.getY(i));
      }
      return buffer;
    }
    if (geometry instanceof MultiPath) {
      MultiPath multiPath = (MultiPath)geometry;
      int parts = multiPath.getPathCount();
      int total = 0;
      for (int i = 0; i < parts; i++) {
        total += multiPath.getPathEnd(i) - multiPath.getPathStart(i) + (closes(multiPath, i) ? 1 : 0);
      }
      ByteBuffer buffer = allocate(44 + 4 * parts + 16 * total);
      buffer.putInt(multiPath instanceof Polygon ? SHAPE_POLYGON : SHAPE_POLYLINE);
      putBox(buffer, env);
      buffer.putInt(parts).putInt(total);
      int partStart = 0;
      for (int i = 0; i < parts; i++) {
        buffer.putInt(partStart);
        partStart += multiPath.getPathEnd(i) - multiPath.getPathStart(i) + (closes(multiPath, i) ? 1 : 0);
      }
      for (int i = 0; i < parts; i++) {
        int start = multiPath.getPathStart(i);
        for (int j = start; j < multiPath.getPathEnd(i); j++) {
          buffer.putDouble(multiPath.getX(j)).putDouble(multiPath.getY(j));
        }
        if (closes(multiPath, i)) {
          buffer.putDouble(multiPath.getX(start)).putDouble(multiPath.getY(start));
        }
      }
      return buffer;
    }
    throw new GeometryException("invalid geometry type");
  }

  /**
   * True when path i is closed but its last vertex is not already its first.
   */
  private static boolean closes(MultiPath multiPath, int i) {
    int start = multiPath.getPathStart(i);
    int last = multiPath.getPathEnd(i) - 1;
    return multiPath.isClosedPath(i) && last > start
        && (multiPath.getX(last) != multiPath.getX(start) || multiPath.getY(last) != multiPath.getY(start));
  }

  private static ByteBuffer allocate(int size) {
    return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
  }

  private static void putBox(ByteBuffer buffer, Envelope env) {
    buffer.putDouble(env.getXMin()).putDouble(env.getYMin()).putDouble(env.getXMax())
        .putDouble(env.getYMax());
  }
}
