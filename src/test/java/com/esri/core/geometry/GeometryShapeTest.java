/*
 * Round-trips geometries through the engine's shapefile-style byte form and checks the bytes
 * directly. Each geometry is written with geometryToEsriShape, checked for length and leading type
 * word, read back with geometryFromEsriShape, and compared with the original as JSON text. A
 * second test covers envelopes, empty geometries written as four zero bytes, and the two inputs
 * that are rejected.
 */
package com.esri.core.geometry;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.codehaus.jackson.JsonFactory;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GeometryShapeTest {

  /**
   * Parses JSON with a Jackson parser and keeps only the geometry from the engine's result.
   */
  private static Geometry fromJson(String json) throws Exception {
    return GeometryEngine.jsonToGeometry(new JsonFactory().createJsonParser(json)).getGeometry();
  }

  /**
   * Writes JSON with no spatial reference, so two geometries can be compared by their JSON text
   * instead of by object equality.
   */
  private static String json(Geometry geometry) {
    return GeometryEngine.geometryToJson(null, geometry);
  }

  @Test
  public void geometriesRoundTripThroughShapeBuffer() throws Exception {
    Geometry[] geometries = {new Point(2.5, -1), fromJson("{\"points\":[[1,2],[-3,4]]}"),
        fromJson("{\"paths\":[[[0,0],[3,4]],[[-5,1],[-5,2],[-6,2]]]}"),
        fromJson("{\"rings\":[[[0,0],[0,10],[10,10],[10,0],[0,0]]]}")};
    // 2D sizes: point 4+16, multipoint 40+16n, polyline and polygon 44+4*parts+16*points, with
    // the ring written closed.
    int[] sizes = {20, 72, 132, 128};
    // Shape type codes of the shapefile format, in the order of the geometries: 1 point, 8
    // multipoint, 3 polyline, 5 polygon.
    int[] shapeTypes = {1, 8, 3, 5};

    for (int i = 0; i < geometries.length; i++) {
      byte[] shape = GeometryEngine.geometryToEsriShape(geometries[i]);
      // Worked sizes: the two-point multipoint is 40+16*2 = 72; the polyline with two parts and
      // five points is 44+4*2+16*5 = 132; the ring's five points in one part give 44+4+80 = 128.
      assertEquals(sizes[i], shape.length);
      // Shape contents are little-endian, so the buffer must be set to that order before reading
      // the type word.
      ByteBuffer buffer = ByteBuffer.wrap(shape).order(ByteOrder.LITTLE_ENDIAN);
      assertEquals(shapeTypes[i], buffer.getInt());
      // Passing Unknown lets the type word in the bytes choose the geometry class.
      Geometry back = GeometryEngine.geometryFromEsriShape(shape, Geometry.Type.Unknown);
      assertEquals(json(geometries[i]), json(back));
    }

    // The bounding box follows the type: xmin, ymin, xmax, ymax.
    ByteBuffer line = ByteBuffer.wrap(GeometryEngine.geometryToEsriShape(geometries[2]))
        .order(ByteOrder.LITTLE_ENDIAN);
    // Skips the type word to reach the bounding box.
    line.getInt();
    double[] box = {line.getDouble(), line.getDouble(), line.getDouble(), line.getDouble()};
    assertArrayEquals(new double[] {-6, 0, 3, 4}, box, 0.0);
    // After the box come the part count (2) and the point count (5).
    assertEquals(2, line.getInt());
    assertEquals(5, line.getInt());
    // Part start indices: the first path starts at point 0 and, having two points, is followed by
    // the second path at index 2.
    assertEquals(0, line.getInt());
    assertEquals(2, line.getInt());
  }

  @Test
  public void envelopesAndEmptyGeometries() throws Exception {
    // An envelope becomes a closed clockwise ring of four corners.
    byte[] shape = GeometryEngine.geometryToEsriShape(new Envelope(0, 0, 4, 2));
    // One part of five points, since the ring is closed by repeating the first corner.
    assertEquals(44 + 4 + 16 * 5, shape.length);
    Polygon ring = (Polygon) GeometryEngine.geometryFromEsriShape(shape, Geometry.Type.Unknown);
    assertEquals("{\"rings\":[[[0.0,0.0],[0.0,2.0],[4.0,2.0],[4.0,0.0],[0.0,0.0]]]}", json(ring));
    // The 4 by 2 envelope gives an area of 8.
    assertEquals(8.0, ring.calculateArea2D(), 0.0);

    // Empty geometries are Null shapes, read back as the requested type.
    byte[] nullShape = GeometryEngine.geometryToEsriShape(new Polyline());
    assertArrayEquals(new byte[] {0, 0, 0, 0}, nullShape);
    assertArrayEquals(nullShape, GeometryEngine.geometryToEsriShape(new Point()));
    // A Null shape carries no type, so the requested type decides the result: an empty Polygon
    // here, and null when the request is Unknown.
    Geometry empty = GeometryEngine.geometryFromEsriShape(nullShape, Geometry.Type.Polygon);
    assertTrue(empty instanceof Polygon && empty.isEmpty());
    assertNull(GeometryEngine.geometryFromEsriShape(nullShape, Geometry.Type.Unknown));

    try {
      GeometryEngine.geometryToEsriShape(null);
      fail();
    } catch (IllegalArgumentException e) {
      // rejected before export
    }
    try {
      GeometryEngine.geometryFromEsriShape(new byte[] {31, 0, 0, 0}, Geometry.Type.Unknown);
      fail();
    } catch (GeometryException e) {
      // multipatch and other types are not read
    }
  }
}
