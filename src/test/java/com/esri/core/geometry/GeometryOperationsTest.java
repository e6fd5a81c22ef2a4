/*
 * Exercises GeometryEngine operations against WGS 84 (4326) and Web Mercator (102100). It covers
 * projection both ways, including the input coming back when a reference is missing. It also
 * covers buffering, union, intersection, clipping and geodesic length. Results are checked mostly
 * through their envelopes, via assertEnvelope with a tolerance of 0.001, and through their planar
 * areas.
 */
package com.esri.core.geometry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GeometryOperationsTest {

  private static final SpatialReference WGS84 = SpatialReference.create(4326);
  private static final SpatialReference WEB_MERCATOR = SpatialReference.create(102100);

  /**
   * Two-point polyline shared by several tests.
   */
  private static Polyline line(double x1, double y1, double x2, double y2) {
    Polyline line = new Polyline();
    line.startPath(x1, y1);
    line.lineTo(x2, y2);
    return line;
  }

  private static void assertEnvelope(Geometry geometry, double xmin, double ymin, double xmax, double ymax) {
    Envelope env = new Envelope();
    geometry.queryEnvelope(env);
    assertEquals(xmin, env.getXMin(), 0.001);
    assertEquals(ymin, env.getYMin(), 0.001);
    assertEquals(xmax, env.getXMax(), 0.001);
    assertEquals(ymax, env.getYMax(), 0.001);
  }

  @Test
  public void projectsPointsEnvelopesAndShapesBetweenGeographicAndWebMercator() {
    // -90, 45 in degrees becomes about -10018754.171, 5621521.486 metres, and the degrees overload
    // gives the same point.
    Point point = (Point) GeometryEngine.project(new Point(-90, 45), WGS84, WEB_MERCATOR);
    assertEquals(-10018754.171, point.getX(), 0.01);
    assertEquals(5621521.486, point.getY(), 0.01);

    Point fromDegrees = GeometryEngine.project(-90, 45, WEB_MERCATOR);
    assertEquals(point.getX(), fromDegrees.getX(), 1e-6);
    assertEquals(point.getY(), fromDegrees.getY(), 1e-6);

    // The envelope's corners project like points, with 0, 0 staying at the origin.
    Geometry env = GeometryEngine.project(new Envelope(0, 0, 90, 45), WGS84, WEB_MERCATOR);
    assertEnvelope(env, 0, 0, 10018754.171, 5621521.486);

    // Projecting back from Web Mercator gives a polyline spanning -90 to 0 in x and 0 to 45 in y.
    Geometry back = GeometryEngine.project(line(-10018754.171, 0, 0, 5621521.486), WEB_MERCATOR, WGS84);
    assertEquals(Geometry.Type.Polyline, back.getType());
    assertEnvelope(back, -90, 0, 0, 45);
  }

  @Test
  public void projectionWithAMissingReferenceReturnsTheInputAsWritten() {
    Polyline line = line(1, 2, 3, 4);
    // A null reference on either side returns the same object, a null geometry gives null, and the
    // degrees overload with a null reference keeps -90, 45.
    assertSame(line, GeometryEngine.project(line, null, WEB_MERCATOR));
    assertSame(line, GeometryEngine.project(line, WGS84, null));
    assertNull(GeometryEngine.project(null, WGS84, null));
    Point point = GeometryEngine.project(-90, 45, null);
    assertEquals(-90, point.getX(), 0);
    assertEquals(45, point.getY(), 0);
  }

  @Test
  public void bufferAreaIsThatOfTheCircleInTheReferenceUnit() {
    // 0.1 km in a metre-based reference is a 100 m radius. The area must be within 0.2 percent of
    // pi times 100 squared, and the envelope is 900 to 1100 by 1900 to 2100.
    Polygon buffer = GeometryEngine.buffer(new Point(1000, 2000), WEB_MERCATOR, 0.1,
        Unit.create(LinearUnit.Code.KILOMETER));
    assertEquals(Math.PI * 100 * 100, buffer.calculateArea2D(), Math.PI * 100 * 100 * 0.002);
    assertEnvelope(buffer, 900, 1900, 1100, 2100);
  }

  @Test
  public void unionAndIntersectionOfTwoOverlappingSquares() {
    Geometry[] squares = {new Envelope(0, 0, 10, 10), new Envelope(5, 5, 15, 15)};
    // The two 10 by 10 squares overlap in a 5 by 5 square, so the union's area is 100 + 100 - 25 =
    // 175 and the intersection is 25 with envelope 5 to 10.
    Geometry union = GeometryEngine.union(squares, WEB_MERCATOR);
    assertEquals(Geometry.Type.Polygon, union.getType());
    assertEquals(175, union.calculateArea2D(), 1e-9);

    Geometry intersection = GeometryEngine.intersect(squares[0], squares[1], WEB_MERCATOR);
    assertEquals(25, intersection.calculateArea2D(), 1e-9);
    assertEnvelope(intersection, 5, 5, 10, 10);
  }

  @Test
  public void clipKeepsThePartInsideTheEnvelope() {
    // Clipping the 10 by 10 square to 2..6 by 3..8 keeps a 4 by 5 area of 20.
    Geometry clipped = GeometryEngine.clip(new Envelope(0, 0, 10, 10), new Envelope(2, 3, 6, 8), WEB_MERCATOR);
    assertEquals(20, clipped.calculateArea2D(), 1e-9);
    assertEnvelope(clipped, 2, 3, 6, 8);
  }

  @Test
  public void geodesicLengthOfOneDegreeAlongTheEquator() {
    // One degree along the equator measures about 111319.491 m with a null unit. The same span in
    // Web Mercator metres, measured in kilometres, gives 111.319491.
    double metres = GeometryEngine.geodesicLength(line(0, 0, 1, 0), WGS84, null);
    assertEquals(111319.491, metres, 0.01);
    Polyline projected = line(0, 0, 111319.49079327357, 0);
    LinearUnit km = (LinearUnit) Unit.create(LinearUnit.Code.KILOMETER);
    assertEquals(111.319491, GeometryEngine.geodesicLength(projected, WEB_MERCATOR, km), 1e-6);
  }
}
