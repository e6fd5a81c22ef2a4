// Stand-in for the native geometry engine (not rebuilt; see the README): Java bodies for the native methods
// of GeometryEngine, computing through JTS and proj4j on shapes in the shape record layout.
package stubs.engine;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Envelope;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.util.GeometryFixer;
import org.locationtech.jts.operation.union.UnaryUnionOp;
import org.locationtech.proj4j.geodesic.Geodesic;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Distances and buffers are planar, in the units of the spatial reference; geodetic length is
 * measured on the WGS 84 ellipsoid, in metres.
 */
@Implements(className = "com.esri.core.geometry.GeometryEngine", isInAndroidSdk = false)
public class ShadowGeometryEngine {

    /** Segments per quarter circle of a buffer. */
    private static final int QUADRANT_SEGMENTS = 24;

    @Implementation
    protected static byte[] nativeProject(byte[] sourceGeom, int sourceSRID, String sourceWKT,
            int targetSRID, String targetWKT) {
        ShapeCodec.Shape shape = ShapeCodec.read(sourceGeom);
        ShapeCodec.Shape result = new ShapeCodec.Shape(shape.type);
        int from = Projections.code(sourceSRID, sourceWKT);
        int to = Projections.code(targetSRID, targetWKT);
        for (double[] part : shape.parts) {
            double[] projected = Projections.project(part, from, to);
            if (projected == null) {
                return null;
            }
            result.parts.add(projected);
        }
        return ShapeCodec.write(result);
    }

    @Implementation
    protected static double[] nativeProjectPoint(double srcX, double srcY, int sourceSRID, String sourceWKT,
            int targetSRID, String targetWKT) {
        return Projections.project(new double[] { srcX, srcY }, Projections.code(sourceSRID, sourceWKT),
                Projections.code(targetSRID, targetWKT));
    }

    /** Projects points along the four edges, so that curved edges are covered too. */
    @Implementation
    protected static double[] nativeProjectEnvelope(double srcXMin, double srcYMin, double srcXMax, double srcYMax,
            int sourceSRID, String sourceWKT, int targetSRID, String targetWKT) {
        int steps = 8;
        double[] edges = new double[8 * steps];
        for (int i = 0; i < steps; i++) {
            double fx = srcXMin + (srcXMax - srcXMin) * i / steps;
            double fy = srcYMin + (srcYMax - srcYMin) * i / steps;
            double[] points = { fx, srcYMin, srcXMax, fy, srcXMax - fx + srcXMin, srcYMax, srcXMin, srcYMax - fy + srcYMin };
            System.arraycopy(points, 0, edges, 8 * i, 8);
        }
        double[] projected = Projections.project(edges, Projections.code(sourceSRID, sourceWKT),
                Projections.code(targetSRID, targetWKT));
        if (projected == null) {
            return null;
        }
        double[] box = { projected[0], projected[1], projected[0], projected[1] };
        for (int i = 0; i < projected.length; i += 2) {
            box[0] = Math.min(box[0], projected[i]);
            box[1] = Math.min(box[1], projected[i + 1]);
            box[2] = Math.max(box[2], projected[i]);
            box[3] = Math.max(box[3], projected[i + 1]);
        }
        return box;
    }

    /**
     * SRID and WKT are ignored by this and the other overlay and relation methods here, so JTS
     * computes with exact coordinates, whereas the Esri engine snaps vertices within the xy
     * tolerance of the spatial reference.
     */
    @Implementation
    protected static byte[] nativeUnion(byte[][] esriShape, int SRID, String WKT) {
        List<Geometry> geometries = new ArrayList<Geometry>();
        for (byte[] shape : esriShape) {
            if (shape != null) {
                geometries.add(ShapeCodec.decode(shape));
            }
        }
        return geometries.isEmpty() ? null : ShapeCodec.encode(UnaryUnionOp.union(geometries));
    }

    @Implementation
    protected static byte[] nativeDifference(byte[] esriShape1, byte[] esriShape2, int SRID, String WKT) {
        return ShapeCodec.encode(ShapeCodec.decode(esriShape1).difference(ShapeCodec.decode(esriShape2)));
    }

    @Implementation
    protected static boolean nativeEquals(byte[] esriShape1, byte[] esriShape2, int SRID, String WKT) {
        Geometry a = ShapeCodec.decode(esriShape1);
        Geometry b = ShapeCodec.decode(esriShape2);
        if (a.isEmpty() || b.isEmpty()) {
            return a.isEmpty() && b.isEmpty();
        }
        return a.equalsTopo(b);
    }

    @Implementation
    protected static byte[][] nativeIntersection(byte[][] esriShapes, byte[] esriShape, int SRID, String WKT) {
        Geometry with = ShapeCodec.decode(esriShape);
        byte[][] results = new byte[esriShapes.length][];
        for (int i = 0; i < esriShapes.length; i++) {
            if (esriShapes[i] != null) {
                results[i] = ShapeCodec.encode(ShapeCodec.decode(esriShapes[i]).intersection(with));
            }
        }
        return results;
    }

    @Implementation
    protected static byte[] nativeIntersection(byte[] esriShape0, byte[] esriShape1, int SRID, String WKT) {
        return ShapeCodec.encode(ShapeCodec.decode(esriShape0).intersection(ShapeCodec.decode(esriShape1)));
    }

    /**
     * The point of the shape nearest to (x, y): {x, y, index of the vertex starting the nearest
     * segment, distance}. A point inside a polygon is its own nearest point when the interior is tested.
     */
    @Implementation
    protected static double[] nativeGetNearestCoordinate(byte[] esriShape, double x, double y,
            boolean bTestPolygonInteriorPt) {
        ShapeCodec.Shape shape = ShapeCodec.read(esriShape);
        if (shape.pointCount() == 0) {
            return null;
        }
        double[] best = null;
        int base = 0;
        for (double[] part : shape.parts) {
            int n = part.length / 2;
            boolean segments = shape.type == ShapeCodec.POLYLINE || shape.type == ShapeCodec.POLYGON;
            int last = !segments ? n : shape.type == ShapeCodec.POLYGON ? n : n - 1;
            for (int i = 0; i < Math.max(last, 1); i++) {
                double ax = part[2 * i];
                double ay = part[2 * i + 1];
                double px = ax;
                double py = ay;
                if (segments && n > 1) {
                    int j = (i + 1) % n;
                    double dx = part[2 * j] - ax;
                    double dy = part[2 * j + 1] - ay;
                    double length2 = dx * dx + dy * dy;
                    double t = length2 == 0 ? 0 : Math.max(0, Math.min(1, ((x - ax) * dx + (y - ay) * dy) / length2));
                    px = ax + t * dx;
                    py = ay + t * dy;
                }
                double distance = Math.hypot(x - px, y - py);
                if (best == null || distance < best[3]) {
                    best = new double[] { px, py, base + i, distance };
                }
            }
            base += n;
        }
        if (bTestPolygonInteriorPt && shape.type == ShapeCodec.POLYGON
                && ShapeCodec.toJts(shape).covers(ShapeCodec.FACTORY.createPoint(new Coordinate(x, y)))) {
            best = new double[] { x, y, best[2], 0 };
        }
        return best;
    }

    @Implementation
    protected static double[] nativeGetNearestVertex(byte[] esriShape, double x, double y) {
        List<double[]> vertices = vertices(ShapeCodec.read(esriShape), x, y);
        return vertices.isEmpty() ? null : vertices.get(0);
    }

    @Implementation
    protected static double[][] nativeGetNearestVertices(byte[] esriShape, double x, double y, double searchRadius,
            int maxVertexCount) {
        List<double[]> rows = new ArrayList<double[]>();
        for (double[] vertex : vertices(ShapeCodec.read(esriShape), x, y)) {
            if (vertex[3] <= searchRadius && rows.size() < maxVertexCount) {
                rows.add(vertex);
            }
        }
        return rows.toArray(new double[0][]);
    }

    @Implementation
    protected static boolean nativeContains(byte[] esriShape0, byte[] esriShape1, int SRID, String WKT) {
        return ShapeCodec.decode(esriShape0).contains(ShapeCodec.decode(esriShape1));
    }

    @Implementation
    protected static boolean nativeWithin(byte[] esriShape0, byte[] esriShape1, int SRID, String WKT) {
        return ShapeCodec.decode(esriShape0).within(ShapeCodec.decode(esriShape1));
    }

    @Implementation
    protected static boolean nativeCrosses(byte[] esriShape0, byte[] esriShape1, int SRID, String WKT) {
        return ShapeCodec.decode(esriShape0).crosses(ShapeCodec.decode(esriShape1));
    }

    @Implementation
    protected static boolean nativeTouches(byte[] esriShape0, byte[] esriShape1, int SRID, String WKT) {
        return ShapeCodec.decode(esriShape0).touches(ShapeCodec.decode(esriShape1));
    }

    @Implementation
    protected static double nativeDistance(byte[] esriShape0, byte[] esriShape1, int SRID, String WKT) {
        return ShapeCodec.decode(esriShape0).distance(ShapeCodec.decode(esriShape1));
    }

    @Implementation
    protected static byte[] nativeClip(byte[] esriShape, double envXMin, double envYMin, double envYMax,
            double envXMax, int SRID, String WKT) {
        Geometry box = ShapeCodec.FACTORY.toGeometry(new Envelope(envXMin, envXMax, envYMin, envYMax));
        return ShapeCodec.encode(ShapeCodec.decode(esriShape).intersection(box));
    }

    /** Each shape takes the distance at its index, or the last one when there are fewer distances. */
    @Implementation
    protected static byte[][] nativeBuffer(byte[][] esriShapes, int SRID, String WKT, double[] distances,
            boolean unionResults) {
        Geometry[] buffers = new Geometry[esriShapes.length];
        List<Geometry> all = new ArrayList<Geometry>();
        for (int i = 0; i < esriShapes.length; i++) {
            if (esriShapes[i] != null && distances.length > 0) {
                double distance = distances[Math.min(i, distances.length - 1)];
                buffers[i] = ShapeCodec.decode(esriShapes[i]).buffer(distance, QUADRANT_SEGMENTS);
                all.add(buffers[i]);
            }
        }
        if (unionResults) {
            return all.isEmpty() ? new byte[0][] : new byte[][] { ShapeCodec.encode(UnaryUnionOp.union(all)) };
        }
        byte[][] results = new byte[esriShapes.length][];
        for (int i = 0; i < buffers.length; i++) {
            if (buffers[i] != null) {
                results[i] = ShapeCodec.encode(buffers[i]);
            }
        }
        return results;
    }

    @Implementation
    protected static byte[] nativeBuffer(byte[] esriShape, int SRID, String WKT, double distance) {
        return ShapeCodec.encode(ShapeCodec.decode(esriShape).buffer(distance, QUADRANT_SEGMENTS));
    }

    @Implementation
    protected static byte[] nativeSimplify(byte[] esriShape, int SRID, String WKT) {
        return ShapeCodec.encode(GeometryFixer.fix(ShapeCodec.decode(esriShape)));
    }

    @Implementation
    protected static boolean nativeIsSimpleAsFeature(byte[] esriShape0, int SRID, String WKT) {
        Geometry geometry = ShapeCodec.decode(esriShape0);
        return geometry.getDimension() == 2 ? geometry.isValid() : geometry.isSimple();
    }

    /** The length of the paths (and the rings' perimeters) on the WGS 84 ellipsoid, in metres. */
    @Implementation
    protected static double nativeGeodeticLength(byte[] esriShape0, int SRID, String WKT, int unit) {
        // The unit argument is never read, so the sum is always returned in metres, whereas
        // GeometryEngine.geodesicLength gives the length in the linear unit it is asked for.
        ShapeCodec.Shape shape = ShapeCodec.read(esriShape0);
        if (shape.type != ShapeCodec.POLYLINE && shape.type != ShapeCodec.POLYGON) {
            return 0;
        }
        int code = Projections.code(SRID, WKT);
        double length = 0;
        for (double[] part : shape.parts) {
            double[] lonLat = Projections.isGeographic(code) ? part
                    : Projections.project(part, code, Projections.WGS84);
            if (lonLat == null) {
                return Double.NaN;
            }
            int n = lonLat.length / 2;
            int segments = shape.type == ShapeCodec.POLYGON && n > 2 ? n : n - 1;
            for (int i = 0; i < segments; i++) {
                int j = (i + 1) % n;
                length += Geodesic.WGS84.Inverse(lonLat[2 * i + 1], lonLat[2 * i], lonLat[2 * j + 1], lonLat[2 * j]).s12;
            }
        }
        return length;
    }

    /** Every vertex as {x, y, index, distance to (x, y)}, nearest first. */
    private static List<double[]> vertices(ShapeCodec.Shape shape, double x, double y) {
        List<double[]> vertices = new ArrayList<double[]>();
        int index = 0;
        for (double[] part : shape.parts) {
            for (int i = 0; i < part.length; i += 2) {
                vertices.add(new double[] { part[i], part[i + 1], index++, Math.hypot(part[i] - x, part[i + 1] - y) });
            }
        }
        Collections.sort(vertices, new Comparator<double[]>() {
            @Override
            public int compare(double[] a, double[] b) {
                return Double.compare(a[3], b[3]);
            }
        });
        return vertices;
    }
}
