// Stand-in for the native map engine (not rebuilt; see the README): Java bodies for the native methods of
// MapSurface. The view state is kept and answered; rendering and capture draw nothing. The view is changed on
// the UI thread only, as the map view does it.
package stubs.engine;

import android.graphics.Bitmap;

import com.esri.android.map.MapSurface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowGLSurfaceView;

@Implements(value = MapSurface.class, isInAndroidSdk = false)
public class ShadowMapSurface extends ShadowGLSurfaceView {

    @RealObject
    private MapSurface surface;

    @Implementation
    protected long nativeMapCreate(String resDir, int width, int height, float dpi, int os) {
        return MapEngine.createMap(surface, width, height, dpi);
    }

    @Implementation
    protected void nativeMapRelease(long map) {
        MapEngine.releaseMap(map);
    }

    @Implementation
    protected void nativeMapSetup(long map, int width, int height) {
        MapEngine.MapState state = MapEngine.map(map);
        if (state != null) {
            state.width = width;
            state.height = height;
            MapEngine.viewChanged(state);
        }
    }

    @Implementation
    protected void nativeMapPause(long map, boolean elseUnPause) {
    }

    @Implementation
    protected void nativeMapUnPause(long map) {
    }

    /**
     * The body is empty, so nothing is drawn here; the native engine renders the map's layers onto
     * the GL surface at this point.
     */
    @Implementation
    protected void nativeMapRender(long map) {
    }

    /**
     * Leaves the bitmap untouched and reports success whenever the map handle is known, where the
     * native engine draws the current map into the given bitmap.
     */
    @Implementation
    protected boolean nativeMapRenderToFile(long map, float hotX, float hotY, Bitmap bitmap) {
        return MapEngine.map(map) != null;
    }

    @Implementation
    protected void nativeForceRedraw(long map) {
    }

    /**
     * The output bitmap is left as it came in, where the native engine draws the graphic described
     * by the JSON into it.
     */
    @Implementation
    protected void nativeCreateGraphicImage(long map, String json, int bgColor, Bitmap out, byte[] shape) {
    }

    /**
     * Likewise, none of the output bitmaps is drawn into.
     */
    @Implementation
    protected void nativeCreateGraphicImages(long map, int numImg, String[] json, Object[] shape, int w, int h,
            int bgColor, Bitmap[] out) {
    }

    @Implementation
    protected void nativeSetBackground(long map, int[] start, int[] end, float startX, float endY) {
    }

    @Implementation
    protected void nativeMapZoom(long map, double zoomFactor) {
        MapEngine.MapState state = MapEngine.map(map);
        if (state != null && zoomFactor > 0) {
            state.setResolution(state.resolution / zoomFactor);
            MapEngine.viewChanged(state);
        }
    }

    @Implementation
    protected void nativeMapZoomAt(long map, double zoomFactor, float pivotX, float pivotY) {
        MapEngine.MapState state = MapEngine.map(map);
        if (state != null && zoomFactor > 0) {
            setResolutionAt(state, state.resolution / zoomFactor, pivotX, pivotY);
        }
    }

    @Implementation
    protected void nativeMapSetResolutionAt(long map, double resolution, float pivotX, float pivotY) {
        MapEngine.MapState state = MapEngine.map(map);
        if (state != null) {
            setResolutionAt(state, resolution, pivotX, pivotY);
        }
    }

    private static void setResolutionAt(MapEngine.MapState state, double resolution, float pivotX, float pivotY) {
        double[] pivot = state.toMap(pivotX, pivotY);
        state.setResolution(resolution);
        state.keep(pivot, pivotX, pivotY);
        MapEngine.viewChanged(state);
    }

    @Implementation
    protected void nativeMapSetResolution(long map, double resolution) {
        MapEngine.MapState state = MapEngine.map(map);
        if (state != null) {
            state.setResolution(resolution);
            MapEngine.viewChanged(state);
        }
    }

    /** The content follows the offset: the anchor moves the other way. */
    @Implementation
    protected void nativeMapPan(long map, float offsetX, float offY) {
        MapEngine.MapState state = MapEngine.map(map);
        if (state != null) {
            double[] v = state.toMapVector(offsetX, offY);
            state.x -= v[0];
            state.y -= v[1];
            MapEngine.viewChanged(state);
        }
    }

    @Implementation
    protected void nativeMapSetScale(long map, double scale) {
        MapEngine.MapState state = MapEngine.map(map);
        if (state != null && scale > 0) {
            state.setResolution(scale / (state.dpi * MapEngine.INCHES_PER_METER * state.metersPerUnit()));
            MapEngine.viewChanged(state);
        }
    }

    @Implementation
    protected double nativeMapGetResolution(long map) {
        MapEngine.MapState state = MapEngine.map(map);
        return state == null ? Double.NaN : state.resolution;
    }

    @Implementation
    protected double nativeMapGetScale(long map) {
        MapEngine.MapState state = MapEngine.map(map);
        return state == null ? Double.NaN
                : state.resolution * state.dpi * MapEngine.INCHES_PER_METER * state.metersPerUnit();
    }

    @Implementation
    protected int nativeMapAddLayer(long map, long layer, int index) {
        return MapEngine.addLayer(map, layer, index);
    }

    @Implementation
    protected void nativeMapRemoveLayerAtIndex(long map, long layer, int index) {
        MapEngine.removeLayer(map, layer);
    }

    @Implementation
    protected int nativeMapGetLayerCount(long map) {
        MapEngine.MapState state = MapEngine.map(map);
        return state == null ? 0 : state.layers.size();
    }

    @Implementation
    protected double[] nativeMapGetMapAnchor(long map) {
        MapEngine.MapState state = MapEngine.map(map);
        return state == null ? null : new double[] { state.x, state.y };
    }

    @Implementation
    protected void nativeMapSetMapAnchor(long map, double x, double y) {
        MapEngine.MapState state = MapEngine.map(map);
        if (state != null) {
            state.x = x;
            state.y = y;
            MapEngine.viewChanged(state);
        }
    }

    /** Before the spatial reference is known the extent waits; it is shown once the map is set up. */
    @Implementation
    protected void nativeMapSetExtent(long map, double minx, double miny, double maxx, double maxy) {
        MapEngine.MapState state = MapEngine.map(map);
        if (state != null) {
            double[] extent = { minx, miny, maxx, maxy };
            if (state.hasReference) {
                state.fit(extent);
            } else {
                state.pendingExtent = extent;
            }
            MapEngine.viewChanged(state);
        }
    }

    @Implementation
    protected double[] nativeMapToMapPoint(long map, float sx, float sy) {
        MapEngine.MapState state = MapEngine.map(map);
        return state == null || !state.hasReference ? null : state.toMap(sx, sy);
    }

    @Implementation
    protected float[] nativeMapToScreenPoint(long map, double worldX, double worldY) {
        MapEngine.MapState state = MapEngine.map(map);
        return state == null || !state.hasReference ? null : state.toScreen(worldX, worldY);
    }

    @Implementation
    protected double[] nativeMapGetMaxExtent(long map) {
        MapEngine.MapState state = MapEngine.map(map);
        return state == null || state.maxExtent == null ? null : state.maxExtent.clone();
    }

    @Implementation
    protected boolean nativeMapSetMaxExtent(long map, double minx, double miny, double maxx, double maxy) {
        MapEngine.MapState state = MapEngine.map(map);
        double[] extent = { minx, miny, maxx, maxy };
        if (state == null || MapEngine.isEmpty(extent)) {
            return false;
        }
        state.maxExtent = extent;
        return true;
    }

    @Implementation
    protected String[] nativeMapGetSpatialReference(long map) {
        MapEngine.MapState state = MapEngine.map(map);
        return state == null || !state.hasReference ? null
                : new String[] { String.valueOf(state.srid), state.wkt };
    }

    @Implementation
    protected double[] nativeQueryExtent(long map) {
        MapEngine.MapState state = MapEngine.map(map);
        return state == null || !state.hasReference ? null : state.extent();
    }

    @Implementation
    protected void nativeMapSetOrientationAt(long map, double angle, float pivotX, float pivotY) {
        MapEngine.MapState state = MapEngine.map(map);
        if (state != null) {
            double[] pivot = state.toMap(pivotX, pivotY);
            state.rotation = angle;
            state.keep(pivot, pivotX, pivotY);
            MapEngine.viewChanged(state);
        }
    }

    @Implementation
    protected void nativeMapSetOrientation(long map, double angle) {
        MapEngine.MapState state = MapEngine.map(map);
        if (state != null) {
            state.rotation = angle;
            MapEngine.viewChanged(state);
        }
    }

    @Implementation
    protected double nativeMapGetOrientation(long map) {
        MapEngine.MapState state = MapEngine.map(map);
        return state == null ? 0 : state.rotation;
    }

    @Implementation
    protected double nativeGetMinResolution(long map) {
        MapEngine.MapState state = MapEngine.map(map);
        return state == null ? Double.NaN : state.minResolution;
    }

    @Implementation
    protected void nativeSetMinResolution(long map, double minResolution) {
        MapEngine.MapState state = MapEngine.map(map);
        if (state != null) {
            state.minResolution = minResolution;
        }
    }

    @Implementation
    protected double nativeGetMaxResolution(long map) {
        MapEngine.MapState state = MapEngine.map(map);
        return state == null ? Double.NaN : state.maxResolution;
    }

    @Implementation
    protected void nativeSetMaxResolution(long map, double maxResolution) {
        MapEngine.MapState state = MapEngine.map(map);
        if (state != null) {
            state.maxResolution = maxResolution;
        }
    }

    @Implementation
    protected boolean nativeSetSpatialReference(long map, int srid, String pistr, double mapXMin, double mapYMin,
            double mapXMax, double mapYMax) {
        if (MapEngine.map(map) == null || (srid <= 0 && pistr == null)) {
            return false;
        }
        MapEngine.setReference(map, srid, pistr, new double[] { mapXMin, mapYMin, mapXMax, mapYMax });
        return true;
    }
}
