/*
 * Builds the JSON text in a StringWriter through a Jackson generator. execute opens the outer
 * object, writeGeometry adds the shape-specific fields, and execute then appends the spatial
 * reference before closing. Generator I/O failures surface as a GeometryException carrying the
 * original message.
 */
package com.esri.core.geometry;

import java.io.IOException;
import java.io.StringWriter;

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonGenerator;

/**
 * Writes {"x","y"}, {"points"}, {"paths"}, {"rings"} or {"xmin","ymin","xmax","ymax"}, followed by
 * "spatialReference" when one is given: its wkid, or its wkt when it has no wkid. Rings are written
 * closed, with the first vertex repeated at the end; a segment is written as a one-path polyline.
 */
final class OperatorExportToJsonLocal extends OperatorExportToJson
{
  /**
   * One factory is shared by all calls; each call creates its own generator.
   */
  private static final JsonFactory factory = new JsonFactory();

  @Override
  public String execute(SpatialReference spatialReference, Geometry geometry) {
    StringWriter writer = new StringWriter();
    try {
      JsonGenerator g = factory.createJsonGenerator(writer);
      g.writeStartObject();
      writeGeometry(g, geometry);
      if (spatialReference != null) {
        g.writeObjectFieldStart("spatialReference");
        // An ID of zero or below falls back to the wkt text.
        if (spatialReference.getID() > 0) {
          g.writeNumberField("wkid", spatialReference.getID());
        } else {
          g.writeStringField("wkt", spatialReference.getText());
        }
        g.writeEndObject();
      }
      g.writeEndObject();
      // Closing flushes the generator into the writer, so the text is complete before toString
      // reads it.
      g.close();
    } catch (IOException e) {
      throw new GeometryException(e.getMessage());
    }
    return writer.toString();
  }

  private static void writeGeometry(JsonGenerator g, Geometry geometry) throws IOException {
    // An empty segment becomes an empty polyline, written as "paths":[].
    if (geometry instanceof Segment) {
      Polyline polyline = new Polyline();
      if (!geometry.isEmpty()) {
        polyline.addSegment((Segment)geometry, true);
      }
      geometry = polyline;
    }
    if (geometry instanceof Point) {
      Point point = (Point)geometry;
      // An empty point writes only "x":null with no y field; an empty envelope likewise writes
      // only "xmin":null.
      if (point.isEmpty()) {
        g.writeNullField("x");
      } else {
        g.writeNumberField("x", point.getX());
        g.writeNumberField("y", point.getY());
      }
    } else if (geometry instanceof Envelope) {
      Envelope env = (Envelope)geometry;
      if (env.isEmpty()) {
        g.writeNullField("xmin");
      } else {
        g.writeNumberField("xmin", env.getXMin());
        g.writeNumberField("ymin", env.getYMin());
        g.writeNumberField("xmax", env.getXMax());
        g.writeNumberField("ymax", env.getYMax());
      }
    } else if (geometry instanceof MultiPoint) {
      MultiPoint multiPoint = (MultiPoint)geometry;
      g.writeArrayFieldStart("points");
      for (int i = 0; i < multiPoint.getPointCount(); i++) {
        writeXY(g, multiPoint.getX(i), multiPoint.getY(i));
      }
      g.writeEndArray();
    } else if (geometry instanceof MultiPath) {
      MultiPath multiPath = (MultiPath)geometry;
      // Only Polygon uses "rings"; any other multipath, a closed polyline included, uses "paths".
      g.writeArrayFieldStart(multiPath instanceof Polygon ? "rings" : "paths");
      for (int i = 0; i < multiPath.getPathCount(); i++) {
        int start = multiPath.getPathStart(i);
        int end = multiPath.getPathEnd(i);
        g.writeStartArray();
        for (int j = start; j < end; j++) {
          writeXY(g, multiPath.getX(j), multiPath.getY(j));
        }
        // Appends the first vertex only for closed paths of two or more vertices whose last vertex
        // differs from the first: a closed (0,0),(1,0),(1,1) is written with a fourth (0,0), while
        // a path already ending at its start is left as it is.
        if (multiPath.isClosedPath(i) && end - start > 1
            && (multiPath.getX(end - 1) != multiPath.getX(start)
                || multiPath.getY(end - 1) != multiPath.getY(start))) {
          writeXY(g, multiPath.getX(start), multiPath.getY(start));
        }
        g.writeEndArray();
      }
      g.writeEndArray();
    } else {
      // The IOException handler in execute does not catch this, so it reaches the caller and the
      // partly written text is dropped.
      throw new GeometryException("invalid geometry type");
    }
  }

  /**
   * Writes one vertex as a two-number array [x, y].
   */
  private static void writeXY(JsonGenerator g, double x, double y) throws IOException {
    g.writeStartArray();
    g.writeNumber(x);
    g.writeNumber(y);
    g.writeEndArray();
  }
}
