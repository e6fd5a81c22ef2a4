// Part of the stand-in for the native geometry engine (not rebuilt; see the README): reads and writes the
// little-endian shape record layout that crosses between the geometry classes and the engine.
package stubs.engine;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

import org.locationtech.jts.algorithm.Orientation;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.LineString;
import org.locationtech.jts.geom.LinearRing;
import org.locationtech.jts.geom.Point;
import org.locationtech.jts.geom.Polygon;

/**
 * Shape records: Null (0), Point (1), PolyLine (3), Polygon (5) and MultiPoint (8), the Z and M
 * variants read as 2D. Polygon rings are kept without their closing point in {@link Shape}, so
 * vertex indexes match the geometry classes; written outer rings run clockwise, holes counter-clockwise.
 */
final class ShapeCodec {

    static final int NULL = 0;
    static final int POINT = 1;
    static final int POLYLINE = 3;
    static final int POLYGON = 5;
    static final int MULTIPOINT = 8;

    static final GeometryFactory FACTORY = new GeometryFactory();

    /** A shape: its base type and its parts, each x,y pairs one after the other. */
    static final class Shape {
        final int type;
        final List<double[]> parts = new ArrayList<double[]>();

        Shape(int type) {
            this.type = type;
        }

        int pointCount() {
            int count = 0;
            for (double[] part : parts) {
                count += part.length / 2;
            }
            return count;
        }
    }

    private ShapeCodec() {
    }

    static Shape read(byte[] bytes) {
        ByteBuffer buffer = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
        // The Z and M variants are folded into their base type. Only their x,y values are read,
        // and the Z and M ranges that the shapefile layout stores after the points are left
        // unread.
        int type = baseType(buffer.getInt());
        Shape shape = new Shape(type);
        if (type == POINT) {
            double x = buffer.getDouble();
            double y = buffer.getDouble();
            if (!Double.isNaN(x) && !Double.isNaN(y)) {
                shape.parts.add(new double[] { x, y });
            }
        } else if (type == MULTIPOINT) {
            buffer.position(buffer.position() + 32);
            int count = buffer.getInt();
            if (count > 0) {
                shape.parts.add(readPoints(buffer, count));
            }
        } else if (type == POLYLINE || type == POLYGON) {
            buffer.position(buffer.position() + 32);
            int partCount = buffer.getInt();
            int pointCount = buffer.getInt();
            int[] starts = new int[partCount + 1];
            for (int i = 0; i < partCount; i++) {
                starts[i] = buffer.getInt();
            }
            starts[partCount] = pointCount;
            for (int i = 0; i < partCount; i++) {
                double[] part = readPoints(buffer, starts[i + 1] - starts[i]);
                int n = part.length;
                if (type == POLYGON && n >= 4 && part[0] == part[n - 2] && part[1] == part[n - 1]) {
                    double[] open = new double[n - 2];
                    System.arraycopy(part, 0, open, 0, n - 2);
                    part = open;
                }
                shape.parts.add(part);
            }
        }
        return shape;
    }

    static byte[] write(Shape shape) {
        int points = shape.pointCount();
        int closing = shape.type == POLYGON ? shape.parts.size() : 0;
        int size;
        if (shape.type == POINT && points > 0) {
            size = 20;
        } else if (shape.type == MULTIPOINT) {
            size = 40 + 16 * points;
        } else if (shape.type == POLYLINE || shape.type == POLYGON) {
            size = 44 + 4 * shape.parts.size() + 16 * (points + closing);
        } else {
            size = 4;
        }
        ByteBuffer buffer = ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
        if (size == 4) {
            buffer.putInt(NULL);
            return buffer.array();
        }
        buffer.putInt(shape.type);
        if (shape.type == POINT) {
            buffer.putDouble(shape.parts.get(0)[0]);
            buffer.putDouble(shape.parts.get(0)[1]);
            return buffer.array();
        }
        double[] box = { 0, 0, 0, 0 };
        boolean first = true;
        for (double[] part : shape.parts) {
            for (int i = 0; i < part.length; i += 2) {
                box[0] = first ? part[i] : Math.min(box[0], part[i]);
                box[1] = first ? part[i + 1] : Math.min(box[1], part[i + 1]);
                box[2] = first ? part[i] : Math.max(box[2], part[i]);
                box[3] = first ? part[i + 1] : Math.max(box[3], part[i + 1]);
                first = false;
            }
        }
        for (double value : box) {
            buffer.putDouble(value);
        }
        if (shape.type == MULTIPOINT) {
            buffer.putInt(points);
        } else {
            buffer.putInt(shape.parts.size());
            buffer.putInt(points + closing);
            int start = 0;
            for (double[] part : shape.parts) {
                buffer.putInt(start);
                start += part.length / 2 + (shape.type == POLYGON ? 1 : 0);
            }
        }
        for (double[] part : shape.parts) {
            for (double value : part) {
                buffer.putDouble(value);
            }
            if (shape.type == POLYGON) {
                buffer.putDouble(part[0]);
                buffer.putDouble(part[1]);
            }
        }
        return buffer.array();
    }

    static Geometry decode(byte[] bytes) {
        return toJts(read(bytes));
    }

    static byte[] encode(Geometry geometry) {
        return write(fromJts(geometry));
    }

    static Geometry toJts(Shape shape) {
        if (shape.type == POINT) {
            return shape.parts.isEmpty() ? FACTORY.createPoint()
                    : FACTORY.createPoint(new Coordinate(shape.parts.get(0)[0], shape.parts.get(0)[1]));
        }
        if (shape.type == MULTIPOINT) {
            return FACTORY.createMultiPointFromCoords(shape.parts.isEmpty() ? new Coordinate[0]
                    : coordinates(shape.parts.get(0), false));
        }
        if (shape.type == POLYLINE) {
            List<LineString> lines = new ArrayList<LineString>();
            for (double[] part : shape.parts) {
                Coordinate[] coords = coordinates(part, false);
                if (coords.length == 1) {
                    coords = new Coordinate[] { coords[0], coords[0] };
                }
                if (coords.length > 0) {
                    lines.add(FACTORY.createLineString(coords));
                }
            }
            return lines.size() == 1 ? lines.get(0)
                    : FACTORY.createMultiLineString(lines.toArray(new LineString[0]));
        }
        if (shape.type == POLYGON) {
            return polygons(shape);
        }
        return FACTORY.createGeometryCollection();
    }

    /** Outer rings are the clockwise ones (all rings when none is); each hole goes to the smallest outer ring around it. */
    private static Geometry polygons(Shape shape) {
        List<LinearRing> shells = new ArrayList<LinearRing>();
        List<LinearRing> holes = new ArrayList<LinearRing>();
        for (double[] part : shape.parts) {
            if (part.length < 6) {
                continue;
            }
            LinearRing ring = FACTORY.createLinearRing(coordinates(part, true));
            if (Orientation.isCCW(ring.getCoordinates())) {
                holes.add(ring);
            } else {
                shells.add(ring);
            }
        }
        if (shells.isEmpty()) {
            shells.addAll(holes);
            holes.clear();
        }
        List<List<LinearRing>> shellHoles = new ArrayList<List<LinearRing>>();
        List<Polygon> shellAreas = new ArrayList<Polygon>();
        for (LinearRing shell : shells) {
            shellHoles.add(new ArrayList<LinearRing>());
            shellAreas.add(FACTORY.createPolygon(shell));
        }
        for (LinearRing hole : holes) {
            int best = -1;
            Point inside = FACTORY.createPoint(hole.getCoordinateN(0));
            for (int i = 0; i < shellAreas.size(); i++) {
                if (shellAreas.get(i).covers(inside)
                        && (best < 0 || shellAreas.get(i).getArea() < shellAreas.get(best).getArea())) {
                    best = i;
                }
            }
            if (best >= 0) {
                shellHoles.get(best).add(hole);
            } else {
                shells.add(hole);
                shellHoles.add(new ArrayList<LinearRing>());
                shellAreas.add(FACTORY.createPolygon(hole));
            }
        }
        Polygon[] polygons = new Polygon[shells.size()];
        for (int i = 0; i < polygons.length; i++) {
            polygons[i] = FACTORY.createPolygon(shells.get(i), shellHoles.get(i).toArray(new LinearRing[0]));
        }
        return polygons.length == 1 ? polygons[0] : FACTORY.createMultiPolygon(polygons);
    }

    /** The parts of the highest dimension in the geometry; lower ones in a mixed collection are left out. */
    static Shape fromJts(Geometry geometry) {
        int dimension = geometry.getDimension();
        Shape shape;
        if (dimension == 0) {
            shape = new Shape(geometry instanceof Point ? POINT : MULTIPOINT);
            List<Coordinate> coords = new ArrayList<Coordinate>();
            for (int i = 0; i < geometry.getNumGeometries(); i++) {
                Geometry part = geometry.getGeometryN(i);
                if (part instanceof Point && !part.isEmpty()) {
                    coords.add(part.getCoordinate());
                }
            }
            if (!coords.isEmpty()) {
                shape.parts.add(xy(coords.toArray(new Coordinate[0]), false, false));
            }
        } else if (dimension == 1) {
            shape = new Shape(POLYLINE);
            for (int i = 0; i < geometry.getNumGeometries(); i++) {
                Geometry part = geometry.getGeometryN(i);
                if (part instanceof LineString && !part.isEmpty()) {
                    shape.parts.add(xy(part.getCoordinates(), false, false));
                }
            }
        } else if (dimension == 2) {
            shape = new Shape(POLYGON);
            for (int i = 0; i < geometry.getNumGeometries(); i++) {
                Geometry part = geometry.getGeometryN(i);
                if (part instanceof Polygon && !part.isEmpty()) {
                    Polygon polygon = (Polygon) part;
                    shape.parts.add(ring(polygon.getExteriorRing(), false));
                    for (int h = 0; h < polygon.getNumInteriorRing(); h++) {
                        shape.parts.add(ring(polygon.getInteriorRingN(h), true));
                    }
                }
            }
        } else {
            shape = new Shape(NULL);
        }
        return shape;
    }

    private static double[] ring(LinearRing ring, boolean counterClockwise) {
        Coordinate[] coords = ring.getCoordinates();
        return xy(coords, Orientation.isCCW(coords) != counterClockwise, true);
    }

    /** x,y pairs of the coordinates, reversed when asked; a ring loses its closing point. */
    private static double[] xy(Coordinate[] coords, boolean reverse, boolean ring) {
        int n = ring ? coords.length - 1 : coords.length;
        double[] values = new double[2 * n];
        for (int i = 0; i < n; i++) {
            Coordinate c = coords[reverse ? n - 1 - i : i];
            values[2 * i] = c.x;
            values[2 * i + 1] = c.y;
        }
        return values;
    }

    private static Coordinate[] coordinates(double[] xy, boolean close) {
        int n = xy.length / 2;
        Coordinate[] coords = new Coordinate[close ? n + 1 : n];
        for (int i = 0; i < n; i++) {
            coords[i] = new Coordinate(xy[2 * i], xy[2 * i + 1]);
        }
        if (close) {
            coords[n] = new Coordinate(coords[0]);
        }
        return coords;
    }

    private static double[] readPoints(ByteBuffer buffer, int count) {
        double[] values = new double[2 * count];
        for (int i = 0; i < values.length; i++) {
            values[i] = buffer.getDouble();
        }
        return values;
    }

    private static int baseType(int type) {
        switch (type) {
        case 1: case 11: case 21:
            return POINT;
        case 3: case 13: case 23:
            return POLYLINE;
        case 5: case 15: case 25:
            return POLYGON;
        case 8: case 18: case 28:
            return MULTIPOINT;
        default:
            return NULL;
        }
    }
}
