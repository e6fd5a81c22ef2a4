package com.esri.core.geometry;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Reads the content of a shapefile record, little-endian. The geometry type comes from the shape
 * type (its Z and M variants included, whose extra values are not read). A Null shape gives an
 * empty geometry of the requested type, or null when the type is Unknown. Polygon rings are stored
 * without the closing vertex that repeats the first.
 */
final class OperatorImportFromESRIShapeLocal extends OperatorImportFromESRIShape
{
  @Override
  public Geometry execute(int importFlags, Geometry.Type type, ByteBuffer shapeBuffer) {
    ByteBuffer buffer = shapeBuffer.duplicate().order(ByteOrder.LITTLE_ENDIAN);
    int shapeType = buffer.getInt();
    switch (shapeType) {
      case 0:
        return emptyOf(type);
      case 1:
      case 11:
      case 21:
        return new Point(buffer.getDouble(), buffer.getDouble());
      case 8:
      case 18:
      case 28: {
        buffer.position(buffer.position() + 32);
        int n = buffer.getInt();
        MultiPoint multiPoint = new MultiPoint();
        for (int i = 0; i < n; i++) {
          multiPoint.addXY(buffer.getDouble(), buffer.getDouble());
        }
        return multiPoint;
      }
      case 3:
      case 13:
      case 23:
        return readParts(buffer, new Polyline());
      case 5:
      case 15:
      case 25:
        return readParts(buffer, new Polygon());
      default:
        throw new GeometryException("invalid shape type " + shapeType);
    }
  }

  private static Geometry emptyOf(Geometry.Type type) {
    switch (type) {
      case Point:
        return new Point();
      case Envelope:
        return new Envelope();
      case MultiPoint:
        return new MultiPoint();
      case Polyline:
        return new Polyline();
      case Polygon:
        return new Polygon();
      default:
        return null;
    }
  }

  private static MultiPath readParts(ByteBuffer buffer, MultiPath result) {
    buffer.position(buffer.position() + 32);
    int parts = buffer.getInt();
    int total = buffer.getInt();
    int[] starts = new int[parts + 1];
    for (int i = 0; i < parts; i++) {
      starts[i] = buffer.getInt();
    }
    starts[parts] = total;
    int base = buffer.position();
    boolean polygon = result instanceof Polygon;
    for (int i = 0; i < parts; i++) {
      int first = starts[i];
      int end = starts[i + 1];
      if (polygon && end - first > 1 && buffer.getDouble(base + 16 * first) == buffer.getDouble(base + 16 * (end - 1))
          && buffer.getDouble(base + 16 * first + 8) == buffer.getDouble(base + 16 * (end - 1) + 8)) {
        end--;
      }
      for (int j = first; j < end; j++) {
        double x = buffer.getDouble(base + 16 * j);
        double y = buffer.getDouble(base + 16 * j + 8);
        if (j == first) {
          result.startPath(x, y);
        } else {
          result.lineTo(x, y);
        }
      }
    }
    return result;
  }
}
