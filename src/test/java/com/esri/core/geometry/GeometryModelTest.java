/*
 * Checks the length-based densify operator and unit conversion. densifyGeometry splits each
 * segment longer than the given length into equal pieces no longer than it, for polygons and
 * envelopes, and returns a point unchanged. Units are created from codes and converted, and
 * spatial references report their linear or angular unit.
 */
package com.esri.core.geometry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GeometryModelTest {

  @Test
  public void densifySplitsLongSegmentsOfRingsAndEnvelopes() {
    OperatorDensifyBase op = (OperatorDensifyBase) OperatorFactoryLocal.getInstance()
        .getOperator(Operator.Type.DensifyByLength);

    Polygon triangle = new Polygon();
    triangle.startPath(0, 0);
    triangle.lineTo(0, 10);
    triangle.lineTo(1, 0);
    Polygon dense = (Polygon) op.densifyGeometry(triangle, 3, null);
    // sides 10, sqrt(101) and 1 give 4 + 4 + 1 pieces, the closing side staying a closing segment
    assertEquals(1, dense.getPathCount());
    // The side of length 10 with a maximum of 3 needs 4 pieces of 2.5, so the second vertex lies
    // at y 2.5; new vertices lie on the sides, so length and area are kept.
    assertEquals(9, dense.getPointCount());
    assertEquals(9, dense.getSegmentCount());
    assertEquals(triangle.calculateLength2D(), dense.calculateLength2D(), 1e-9);
    assertEquals(triangle.calculateArea2D(), dense.calculateArea2D(), 1e-9);
    assertEquals(2.5, dense.getPoint(1).getY(), 0.0);

    // A 4 by 2 envelope at length 1 becomes a ring of 4 + 2 + 4 + 2 = 12 unit segments enclosing
    // area 8.
    Polygon box = (Polygon) op.densifyGeometry(new Envelope(0, 0, 4, 2), 1, null);
    assertEquals(12, box.getPointCount());
    assertEquals(8.0, box.calculateArea2D(), 1e-9);

    Point point = new Point(1, 1);
    // A point has no segments, so the same object is returned.
    assertSame(point, op.densifyGeometry(point, 1, null));
  }

  @Test
  public void unitsConvertThroughTheirBaseUnit() {
    LinearUnit meter = (LinearUnit) Unit.create(9001);
    Unit kilometer = Unit.create(LinearUnit.Code.KILOMETER);
    // 2 km converts to 2000 m. Unit 9093 converts 1500 m by dividing by 1609.344 metres per unit.
    assertEquals(2000.0, Unit.convertUnits(2, kilometer, meter), 1e-9);
    assertEquals(1.0, meter.convertFromMeters(1000) / 1000, 1e-12);
    assertEquals(1500.0 / 1609.344, ((LinearUnit) Unit.create(9093)).convertFromMeters(1500), 1e-12);
    double[] out = new double[2];
    // Converts two values into out: 25000 square metres is 2.5 hectares.
    Unit.convertUnits(new double[] {10000, 25000}, 2, Unit.create(AreaUnit.Code.SQUARE_METER),
        Unit.create(AreaUnit.Code.HECTARE), out);
    assertEquals(2.5, out[1], 1e-12);
    assertTrue(Unit.create(AreaUnit.Code.ACRE) instanceof AreaUnit);

    // 4326 has an angular unit and 102100 uses unit 9001, the one cast to meter above; a WKT whose
    // last UNIT is Foot gives 9002.
    assertEquals(Unit.UnitType.Angular, SpatialReference.create(4326).getUnit().getUnitType());
    assertEquals(9001, SpatialReference.create(102100).getUnit().getID());
    assertEquals(9002, SpatialReference.create(
        "PROJCS[\"x\",GEOGCS[\"y\",UNIT[\"Degree\",0.0174532925199433]],UNIT[\"Foot\",0.3048]]")
        .getUnit().getID());
  }
}
