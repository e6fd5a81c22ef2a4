// Part of the stand-in for the native geometry engine (not rebuilt; see the README): spatial references
// resolved to proj4j coordinate systems, and coordinates projected between them.
package stubs.engine;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.locationtech.proj4j.BasicCoordinateTransform;
import org.locationtech.proj4j.CRSFactory;
import org.locationtech.proj4j.CoordinateReferenceSystem;
import org.locationtech.proj4j.ProjCoordinate;

/**
 * A spatial reference arrives as (wkid, wkt); -1 and null mean none. The web mercator codes
 * (102100, 102113, 3785, 900913) are 3857. Without the proj4j EPSG file, the codes proj4j is given
 * here are WGS 84 (4326), NAD 83 (4269), web mercator, world cylindrical equal area (54034) and the
 * WGS 84 UTM zones.
 */
final class Projections {

    static final int WGS84 = 4326;
    static final int WEB_MERCATOR = 3857;
    private static final double MAX_MERCATOR_LATITUDE = 85.0511287798066;

    private static final CRSFactory FACTORY = new CRSFactory();
    private static final Map<Integer, CoordinateReferenceSystem> SYSTEMS =
            new ConcurrentHashMap<Integer, CoordinateReferenceSystem>();

    private Projections() {
    }

    /** The code of the spatial reference, -1 when there is none or it is not known. */
    static int code(int wkid, String wkt) {
        if (wkid == 102100 || wkid == 102113 || wkid == 3785 || wkid == 900913) {
            return WEB_MERCATOR;
        }
        if (wkid > 0) {
            return wkid;
        }
        if (wkt != null) {
            if (wkt.contains("Mercator_Auxiliary_Sphere") || wkt.contains("Pseudo-Mercator")) {
                return WEB_MERCATOR;
            }
            if (wkt.startsWith("GEOGCS") && (wkt.contains("WGS_1984") || wkt.contains("WGS 84"))) {
                return WGS84;
            }
        }
        return -1;
    }

    static CoordinateReferenceSystem system(int code) {
        CoordinateReferenceSystem crs = SYSTEMS.get(code);
        if (crs == null) {
            String parameters = parameters(code);
            if (parameters == null) {
                return null;
            }
            crs = FACTORY.createFromParameters("EPSG:" + code, parameters);
            SYSTEMS.put(code, crs);
        }
        return crs;
    }

    static boolean isGeographic(int code) {
        CoordinateReferenceSystem crs = system(code);
        return crs != null && crs.getProjection().getName().equals("longlat");
    }

    /**
     * Projects the x,y pairs from one code to the other; null when either is unknown or a point
     * does not project.
     */
    static double[] project(double[] xy, int from, int to) {
        if (from == to && from > 0) {
            return xy.clone();
        }
        CoordinateReferenceSystem source = system(from);
        CoordinateReferenceSystem target = system(to);
        if (source == null || target == null) {
            return null;
        }
        boolean clampLatitude = to == WEB_MERCATOR && isGeographic(from);
        BasicCoordinateTransform transform = new BasicCoordinateTransform(source, target);
        double[] result = new double[xy.length];
        ProjCoordinate in = new ProjCoordinate();
        ProjCoordinate out = new ProjCoordinate();
        for (int i = 0; i < xy.length; i += 2) {
            in.x = xy[i];
            in.y = clampLatitude ? Math.max(-MAX_MERCATOR_LATITUDE, Math.min(MAX_MERCATOR_LATITUDE, xy[i + 1])) : xy[i + 1];
            try {
                transform.transform(in, out);
            } catch (RuntimeException e) {
                return null;
            }
            if (Double.isNaN(out.x) || Double.isNaN(out.y) || Double.isInfinite(out.x) || Double.isInfinite(out.y)) {
                return null;
            }
            result[i] = out.x;
            result[i + 1] = out.y;
        }
        return result;
    }

    private static String parameters(int code) {
        if (code == WGS84) {
            return "+proj=longlat +datum=WGS84 +no_defs";
        }
        if (code == 4269) {
            return "+proj=longlat +datum=NAD83 +no_defs";
        }
        if (code == WEB_MERCATOR) {
            return "+proj=merc +a=6378137 +b=6378137 +lat_ts=0 +lon_0=0 +x_0=0 +y_0=0 +k=1 +units=m +nadgrids=@null +no_defs";
        }
        if (code == 54034) {
            return "+proj=cea +lon_0=0 +lat_ts=0 +x_0=0 +y_0=0 +datum=WGS84 +units=m +no_defs";
        }
        if (code > 32600 && code <= 32660) {
            return "+proj=utm +zone=" + (code - 32600) + " +datum=WGS84 +units=m +no_defs";
        }
        if (code > 32700 && code <= 32760) {
            return "+proj=utm +zone=" + (code - 32700) + " +south +datum=WGS84 +units=m +no_defs";
        }
        return null;
    }
}
