/*
 * Turns one JSON geometry object into a MapGeometry in two stages: read walks the object's keys
 * once, gathering the spatial reference, point coordinates, envelope bounds and coordinate arrays
 * into local holders, then picks or checks the type and builds the geometry from those holders.
 * Coordinate arrays go through readPaths and readPath, which get each value from readNumber, and
 * buildPaths feeds the gathered vertices to startPath and lineTo. Parser I/O errors come out as
 * GeometryException, and keys that fit no holder are skipped with all their children.
 */
package com.esri.core.geometry;

import java.io.IOException;
import java.util.ArrayList;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * Reads a JSON geometry object, with the parser on its opening brace (or not yet started), and
 * leaves the parser on its closing brace. With type Unknown the type comes from the keys: "rings"
 * Polygon, "paths" Polyline, "points" MultiPoint, "xmin" Envelope, "x" Point; an object with none of
 * them, or a JSON null, gives a null geometry. Rings are stored without the closing
 * vertex that repeats the first.
 */
final class OperatorImportFromJsonLocal extends OperatorImportFromJson
{
  @Override
  public MapGeometry execute(Geometry.Type type, JsonParser parser) {
    // Jackson's IOException is rethrown as GeometryException with the same message, so execute
    // declares no checked exception.
    try {
      return read(type, parser);
    } catch (IOException e) {
      throw new GeometryException(e.getMessage());
    }
  }

  private static MapGeometry read(Geometry.Type type, JsonParser parser) throws IOException {
    // A parser that has not started has no current token, so it is moved once to let a caller pass
    // a freshly created parser.
    if (parser.getCurrentToken() == null) {
      parser.nextToken();
    }
    // A JSON null gives a MapGeometry whose geometry and spatial reference are both null, not an
    // exception.
    if (parser.getCurrentToken() == JsonToken.VALUE_NULL) {
      return new MapGeometry(null, null);
    }
    if (parser.getCurrentToken() != JsonToken.START_OBJECT) {
      throw new GeometryException("geometry json must be an object");
    }
    SpatialReference sr = null;
    Double x = null;
    Double y = null;
    // Indexed xmin, ymin, xmax, ymax; once any bound key appears, the missing ones stay 0.0, so
    // {"xmin":1} builds the envelope (1, 0, 0, 0).
    double[] bounds = new double[4];
    boolean hasBounds = false;
    // Set when "x" is present but not a number, such as "x": null, so that object is still typed
    // as a Point and built empty.
    boolean emptyPoint = false;
    ArrayList<double[]> points = null;
    ArrayList<ArrayList<double[]>> paths = null;
    ArrayList<ArrayList<double[]>> rings = null;
    // Each pass starts on a field name, and every branch must leave the parser on the last token
    // of its value, so this nextToken lands on the next name or on END_OBJECT.
    while (parser.nextToken() != JsonToken.END_OBJECT) {
      String name = parser.getCurrentName();
      // The value token is kept so points, paths and rings are read only when their value is an
      // array.
      JsonToken token = parser.nextToken();
      if ("spatialReference".equals(name)) {
        sr = SpatialReference.fromJson(parser);
      } else if ("x".equals(name)) {
        x = readNumber(parser);
        // A repeated "x" key overwrites both the value and the flag, so the last occurrence
        // decides.
        emptyPoint = x == null;
      } else if ("y".equals(name)) {
        y = readNumber(parser);
      } else if ("xmin".equals(name) || "ymin".equals(name) || "xmax".equals(name)
          || "ymax".equals(name)) {
        Double value = readNumber(parser);
        int index = "xmin".equals(name) ? 0 : "ymin".equals(name) ? 1 : "xmax".equals(name) ? 2 : 3;
        // A bound that is not a number is stored as NaN rather than left at 0.0.
        bounds[index] = value == null ? Double.NaN : value.doubleValue();
        hasBounds = true;
      } else if ("points".equals(name) && token == JsonToken.START_ARRAY) {
        points = readPath(parser);
      } else if ("paths".equals(name) && token == JsonToken.START_ARRAY) {
        paths = readPaths(parser);
      } else if ("rings".equals(name) && token == JsonToken.START_ARRAY) {
        rings = readPaths(parser);
      } else {
        // skipChildren moves past a whole nested object or array and leaves a scalar alone; this
        // also drops points, paths or rings whose value is not an array.
        parser.skipChildren();
      }
    }
    // A null type is handled like Unknown, and the keys are ranked, so an object with both "rings"
    // and "paths" becomes a Polygon and its paths are discarded.
    if (type == null || type == Geometry.Type.Unknown) {
      type = rings != null ? Geometry.Type.Polygon : paths != null ? Geometry.Type.Polyline
          : points != null ? Geometry.Type.MultiPoint : hasBounds ? Geometry.Type.Envelope
          : (x != null || emptyPoint) ? Geometry.Type.Point : Geometry.Type.Unknown;
    }
    Geometry geometry = null;
    // With an explicit type only the matching holders are used, so type Point with only "rings"
    // gives an empty Point; Unknown and any other type give a null geometry, but the spatial
    // reference is still returned.
    switch (type) {
      case Point:
        // Both coordinates must have been numbers; otherwise the point is made empty.
        geometry = x != null && y != null ? new Point(x.doubleValue(), y.doubleValue()) : new Point();
        break;
      case Envelope:
        geometry = hasBounds ? new Envelope(bounds[0], bounds[1], bounds[2], bounds[3]) : new Envelope();
        break;
      case MultiPoint:
        MultiPoint multiPoint = new MultiPoint();
        if (points != null) {
          for (double[] xy : points) {
            multiPoint.addXY(xy[0], xy[1]);
          }
        }
        geometry = multiPoint;
        break;
      case Polyline:
        geometry = buildPaths(new Polyline(), paths);
        break;
      case Polygon:
        geometry = buildPaths(new Polygon(), rings);
        break;
      default:
        break;
    }
    return new MapGeometry(geometry, sr);
  }

  /**
   * Integers and floats both become a Double; anything else (null, a string, an array, an object)
   * is skipped whole and gives null, with the parser on the value's last token.
   */
  private static Double readNumber(JsonParser parser) throws IOException {
    JsonToken token = parser.getCurrentToken();
    if (token == JsonToken.VALUE_NUMBER_INT || token == JsonToken.VALUE_NUMBER_FLOAT) {
      return Double.valueOf(parser.getDoubleValue());
    }
    parser.skipChildren();
    return null;
  }

  /**
   * Reads [[x,y,...],...] with the parser on the outer '['; values after x and y are skipped.
   */
  private static ArrayList<double[]> readPath(JsonParser parser) throws IOException {
    ArrayList<double[]> path = new ArrayList<double[]>();
    // Each inner array is one vertex: [[1,2,3],[4,5]] gives (1,2) and (4,5), and the 3 is read but
    // dropped.
    while (parser.nextToken() != JsonToken.END_ARRAY) {
      if (parser.getCurrentToken() != JsonToken.START_ARRAY) {
        throw new GeometryException("invalid coordinate");
      }
      double[] xy = new double[2];
      int i = 0;
      while (parser.nextToken() != JsonToken.END_ARRAY) {
        Double value = readNumber(parser);
        // Values after the second still go through readNumber so nested values are skipped, and
        // they may be non-numeric without an error.
        if (i < 2) {
          if (value == null) {
            throw new GeometryException("invalid coordinate");
          }
          xy[i] = value.doubleValue();
        }
        i++;
      }
      // A vertex with fewer than two values, such as [7], is rejected.
      if (i < 2) {
        throw new GeometryException("invalid coordinate");
      }
      path.add(xy);
    }
    return path;
  }

  private static ArrayList<ArrayList<double[]>> readPaths(JsonParser parser) throws IOException {
    ArrayList<ArrayList<double[]>> paths = new ArrayList<ArrayList<double[]>>();
    // Every element must itself be an array of vertex arrays, so [[1,2]] fails here because 1 is
    // not an array.
    while (parser.nextToken() != JsonToken.END_ARRAY) {
      if (parser.getCurrentToken() != JsonToken.START_ARRAY) {
        throw new GeometryException("invalid path");
      }
      paths.add(readPath(parser));
    }
    return paths;
  }

  /**
   * Paths without vertices are left out.
   */
  private static MultiPath buildPaths(MultiPath result, ArrayList<ArrayList<double[]>> paths) {
    // A missing key gives an empty multipath of the requested kind.
    if (paths == null) {
      return result;
    }
    boolean polygon = result instanceof Polygon;
    for (ArrayList<double[]> path : paths) {
      int n = path.size();
      // Only for polygons with more than one vertex, and only on exact double equality: the ring
      // [[0,0],[1,0],[1,1],[0,0]] is stored as three vertices, while a polyline keeps all four.
      if (polygon && n > 1 && path.get(0)[0] == path.get(n - 1)[0]
          && path.get(0)[1] == path.get(n - 1)[1]) {
        n--;
      }
      for (int i = 0; i < n; i++) {
        double[] xy = path.get(i);
        if (i == 0) {
          result.startPath(xy[0], xy[1]);
        } else {
          result.lineTo(xy[0], xy[1]);
        }
      }
    }
    return result;
  }
}
