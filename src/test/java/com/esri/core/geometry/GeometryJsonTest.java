/*
 * Checks GeometryEngine's JSON writing and reading. Geometries written with a spatial reference
 * must read back to the same type and write the same text again. A spatial reference is written
 * only when one is given. Further checks cover the reader's rules for unknown keys, empty shapes
 * and malformed input. read wraps jsonToGeometry and asserts that the parser ends on the object's
 * END_OBJECT, so every read also checks that a whole object was consumed.
 */
package com.esri.core.geometry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GeometryJsonTest {

  private static MapGeometry read(String json) throws Exception {
    JsonParser parser = new JsonFactory().createJsonParser(json);
    // jsonToGeometry starts from the START_OBJECT token, so the parser is advanced onto it first.
    parser.nextToken();
    MapGeometry result = GeometryEngine.jsonToGeometry(parser);
    assertSame(JsonToken.END_OBJECT, parser.getCurrentToken());
    return result;
  }

  @Test
  public void geometriesRoundTripWithSpatialReference() throws Exception {
    Polyline polyline = new Polyline();
    polyline.startPath(0, 0);
    polyline.lineTo(3, 4);
    polyline.startPath(10, 10);
    polyline.lineTo(10, 20);
    Polygon polygon = new Polygon();
    polygon.startPath(0, 0);
    polygon.lineTo(0, 10);
    polygon.lineTo(10, 10);
    polygon.lineTo(10, 0);
    // The multipoint is built by reading; its second point has a third value and still counts as
    // one point.
    MultiPoint multiPoint = (MultiPoint) read("{\"points\":[[1,2],[3,4,5]]}").getGeometry();
    Geometry[] geometries = {new Point(1.5, -2), multiPoint, polyline, polygon,
        new Envelope(-1, -2, 3, 4)};
    SpatialReference sr = SpatialReference.create(102100);

    // Each geometry must write text ending in the wkid object, read back with wkid 102100 and its
    // own type, and then write exactly the same text.
    for (Geometry geometry : geometries) {
      String json = GeometryEngine.geometryToJson(sr, geometry);
      assertTrue(json, json.endsWith(",\"spatialReference\":{\"wkid\":102100}}"));
      MapGeometry back = read(json);
      assertEquals(102100, back.getSpatialReference().getID());
      assertEquals(geometry.getType(), back.getGeometry().getType());
      assertEquals(json, GeometryEngine.geometryToJson(sr, back.getGeometry()));
    }

    // A point writes x and y as doubles, so -2 becomes -2.0.
    assertEquals("{\"x\":1.5,\"y\":-2.0,\"spatialReference\":{\"wkid\":102100}}",
        GeometryEngine.geometryToJson(sr, geometries[0]));
    assertEquals(2, multiPoint.getPointCount());
    // Rings are written closed and read back without the repeated vertex.
    assertTrue(GeometryEngine.geometryToJson(sr, polygon)
        .startsWith("{\"rings\":[[[0.0,0.0],[0.0,10.0],[10.0,10.0],[10.0,0.0],[0.0,0.0]]]"));
    // The five written vertices read back as four; the 10 by 10 square has area 100, and the
    // polyline's paths of lengths 5 and 10 sum to 15.
    Polygon ring = (Polygon) read(GeometryEngine.geometryToJson(sr, polygon)).getGeometry();
    assertEquals(4, ring.getPointCount());
    assertEquals(100.0, ring.calculateArea2D(), 0.0);
    assertEquals(15.0, read(GeometryEngine.geometryToJson(sr, polyline)).getGeometry()
        .calculateLength2D(), 1e-9);
  }

  @Test
  public void spatialReferenceIsWrittenOnlyWhenGiven() throws Exception {
    Point point = new Point(1, 2);
    // A wkid of -1 writes no spatial reference.
    assertEquals("{\"x\":1.0,\"y\":2.0}", GeometryEngine.geometryToJson(-1, point));
    String wkt = "GEOGCS[\"GCS_WGS_1984\"]";
    // A WKT reference round-trips as its text with wkid -1, while text without spatialReference
    // reads to a null reference.
    String json = GeometryEngine.geometryToJson(SpatialReference.create(wkt), point);
    MapGeometry back = read(json);
    assertEquals(wkt, back.getSpatialReference().getText());
    assertEquals(-1, back.getSpatialReference().getID());
    assertNull(read("{\"x\":1,\"y\":2}").getSpatialReference());
  }

  @Test
  public void readRules() throws Exception {
    // The type is taken from the keys; a geometry inside a larger object leaves the parser ready for
    // the next field.
    JsonParser parser = new JsonFactory().createJsonParser(
        "{\"geometry\":{\"hasZ\":true,\"paths\":[[[0,0,9],[1,1,9]]]},\"next\":1}");
    // Three tokens: START_OBJECT, the geometry field name, then the inner START_OBJECT where
    // jsonToGeometry starts.
    parser.nextToken();
    parser.nextToken();
    parser.nextToken();
    // hasZ with three-value vertices still reads as a polyline, and afterwards the parser stands
    // on the inner END_OBJECT, so nextToken yields the following field.
    assertEquals(Geometry.Type.Polyline, GeometryEngine.jsonToGeometry(parser).getGeometry().getType());
    assertSame(JsonToken.FIELD_NAME, parser.nextToken());
    assertEquals("next", parser.getCurrentName());

    // No geometry key: no geometry, but the spatial reference is kept.
    MapGeometry unknown = read("{\"curves\":[1],\"spatialReference\":{\"wkid\":4326}}");
    assertNull(unknown.getGeometry());
    assertEquals(4326, unknown.getSpatialReference().getID());

    // Empty paths and rings give empty geometries of their type.
    Geometry emptyLine = read("{\"paths\":[[]]}").getGeometry();
    assertEquals(Geometry.Type.Polyline, emptyLine.getType());
    assertTrue(emptyLine.isEmpty());
    assertEquals(0, ((Polyline) emptyLine).getPathCount());
    Geometry emptyPolygon = read("{\"rings\":[]}").getGeometry();
    assertTrue(emptyPolygon instanceof Polygon && emptyPolygon.isEmpty());
    // An empty polygon written with a null reference is just an empty rings array.
    assertEquals("{\"rings\":[]}", GeometryEngine.geometryToJson(null, emptyPolygon));
    Geometry emptyPoint = read("{\"x\":null}").getGeometry();
    assertTrue(emptyPoint instanceof Point && emptyPoint.isEmpty());

    // Each input must throw GeometryException: truncated text, a path vertex with only x, and an
    // array in place of an object.
    String[] bad = {"{\"x\":1,", "{\"paths\":[[[0]]]}", "[1,2]"};
    for (String json : bad) {
      try {
        read(json);
        fail(json);
      } catch (GeometryException e) {
        // malformed text, a coordinate without y, or no object
      }
    }
  }
}
