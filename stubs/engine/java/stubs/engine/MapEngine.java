// Part of the stand-in for the native map engine (not rebuilt; see the README): the state behind the map
// and layer handles, the view transform, the graphics store and the calls the engine makes back into Java.
package stubs.engine;

import android.os.Handler;
import android.os.Looper;

import com.esri.android.map.DynamicLayer;
import com.esri.android.map.TiledLayer;
import com.esri.android.map.TiledServiceLayer;
import com.esri.android.map.event.OnStatusChangedListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Nothing is drawn. A map keeps its view (anchor at the view centre, resolution, rotation in
 * degrees, counter-clockwise) and its layers; it takes its spatial reference from the one it is
 * given or from its first layer once that layer is initialised. The calls back into Java (the
 * map initialised, a layer's spatial reference status, image and tile requests) are posted to
 * the main looper, as the render thread of the engine would make them after the call that
 * caused them has returned.
 */
final class MapEngine {

    static final double INCHES_PER_METER = 39.37;
    static final double METERS_PER_DEGREE = 2 * Math.PI * 6378137 / 360;

    private static long lastHandle = 0;
    private static final Map<Long, MapState> MAPS = new HashMap<Long, MapState>();
    private static final Map<Long, LayerState> LAYERS = new HashMap<Long, LayerState>();

    private MapEngine() {
    }

    static final class MapState {
        final Object surface;
        int width;
        int height;
        final float dpi;
        int srid = -1;
        String wkt;
        boolean hasReference;
        boolean failed;
        double x;
        double y;
        double resolution = 1;
        double rotation;
        double minResolution;
        double maxResolution;
        double[] maxExtent;
        double[] pendingExtent;
        final List<LayerState> layers = new ArrayList<LayerState>();
        boolean refreshPosted;

        MapState(Object surface, int width, int height, float dpi) {
            this.surface = surface;
            this.width = width;
            this.height = height;
            this.dpi = dpi;
        }

        /** The size of the view once laid out, else the size the surface was set up with. */
        int width() {
            int w = ((android.view.View) surface).getWidth();
            return w > 0 ? w : width;
        }

        int height() {
            int h = ((android.view.View) surface).getHeight();
            return h > 0 ? h : height;
        }

        /** Map units of the screen vector (dx right, dy down, in px). */
        double[] toMapVector(double dx, double dy) {
            double a = Math.toRadians(rotation);
            double mx = dx * resolution;
            double my = -dy * resolution;
            return new double[] { mx * Math.cos(a) + my * Math.sin(a), -mx * Math.sin(a) + my * Math.cos(a) };
        }

        double[] toMap(double sx, double sy) {
            double[] v = toMapVector(sx - width() / 2.0, sy - height() / 2.0);
            return new double[] { x + v[0], y + v[1] };
        }

        float[] toScreen(double mx, double my) {
            double a = Math.toRadians(rotation);
            double vx = (mx - x) / resolution;
            double vy = (my - y) / resolution;
            double sx = vx * Math.cos(a) - vy * Math.sin(a);
            double sy = vx * Math.sin(a) + vy * Math.cos(a);
            return new float[] { (float) (width() / 2.0 + sx), (float) (height() / 2.0 - sy) };
        }

        /** Moves the anchor so that the screen point shows the map point. */
        void keep(double[] mapPoint, double sx, double sy) {
            double[] v = toMapVector(sx - width() / 2.0, sy - height() / 2.0);
            x = mapPoint[0] - v[0];
            y = mapPoint[1] - v[1];
        }

        void setResolution(double value) {
            if (minResolution > 0 && value < minResolution) {
                value = minResolution;
            }
            if (maxResolution > 0 && value > maxResolution) {
                value = maxResolution;
            }
            if (value > 0 && !Double.isInfinite(value)) {
                resolution = value;
            }
        }

        void fit(double[] extent) {
            x = (extent[0] + extent[2]) / 2;
            y = (extent[1] + extent[3]) / 2;
            setResolution(Math.max((extent[2] - extent[0]) / width(), (extent[3] - extent[1]) / height()));
        }

        /** The view without its rotation: xmin, ymin, xmax, ymax. */
        double[] extent() {
            double hw = width() * resolution / 2;
            double hh = height() * resolution / 2;
            return new double[] { x - hw, y - hh, x + hw, y + hh };
        }

        /** The box around the rotated view. */
        double[] bounds() {
            double[] box = { Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE };
            double[][] corners = { toMap(0, 0), toMap(width(), 0), toMap(0, height()), toMap(width(), height()) };
            for (double[] c : corners) {
                box[0] = Math.min(box[0], c[0]);
                box[1] = Math.min(box[1], c[1]);
                box[2] = Math.max(box[2], c[0]);
                box[3] = Math.max(box[3], c[1]);
            }
            return box;
        }

        double metersPerUnit() {
            return Projections.isGeographic(Projections.code(srid, wkt)) ? METERS_PER_DEGREE : 1;
        }
    }

    static final class Graphic {
        String symbol;
        byte[] shape;
        String infoTemplate;
        String attributes;
        boolean visible = true;
    }

    static final class LayerState {
        final Object layer;
        MapState map;
        boolean initialized;
        boolean reported;
        boolean referenceOk;
        int srid = -1;
        String wkt;
        double[] fullExtent;
        double[] initialExtent;
        float opacity = 1;
        boolean visible = true;
        float brightness;
        float contrast;
        float gamma = 1;
        // tiles
        double originX;
        double originY;
        double[] resolutions;
        int tileWidth;
        int tileHeight;
        final Set<String> requested = new HashSet<String>();
        final Set<String> loaded = new HashSet<String>();
        // images
        double[] requestedImage;
        // graphics
        final TreeMap<Integer, Graphic> graphics = new TreeMap<Integer, Graphic>();
        int nextGraphicId = 1;
        double minScale;
        double maxScale;
        String renderer;
        final Set<Integer> selection = new TreeSet<Integer>();
        String selectionSymbol;

        LayerState(Object layer) {
            this.layer = layer;
        }

        /** The level whose resolution is nearest the given one; -1 without levels. */
        int level(double resolution) {
            int best = -1;
            for (int i = 0; resolutions != null && i < resolutions.length; i++) {
                if (best < 0 || Math.abs(Math.log(resolutions[i] / resolution))
                        < Math.abs(Math.log(resolutions[best] / resolution))) {
                    best = i;
                }
            }
            return best;
        }
    }

    static synchronized long createMap(Object surface, int width, int height, float dpi) {
        long handle = ++lastHandle;
        MAPS.put(handle, new MapState(surface, width, height, dpi));
        return handle;
    }

    static synchronized long createLayer(Object layer) {
        long handle = ++lastHandle;
        LAYERS.put(handle, new LayerState(layer));
        return handle;
    }

    static synchronized MapState map(long handle) {
        return MAPS.get(handle);
    }

    static synchronized LayerState layer(long handle) {
        return LAYERS.get(handle);
    }

    static synchronized void releaseMap(long handle) {
        MapState map = MAPS.remove(handle);
        if (map != null) {
            for (LayerState layer : map.layers) {
                layer.map = null;
            }
        }
    }

    static synchronized void releaseLayer(long handle) {
        LayerState layer = LAYERS.remove(handle);
        if (layer != null && layer.map != null) {
            layer.map.layers.remove(layer);
        }
    }

    static synchronized int addLayer(long mapHandle, long layerHandle, int index) {
        MapState map = MAPS.get(mapHandle);
        LayerState layer = LAYERS.get(layerHandle);
        if (map == null || layer == null || map.layers.contains(layer)) {
            return -1;
        }
        map.layers.add(index < 0 || index > map.layers.size() ? map.layers.size() : index, layer);
        layer.map = map;
        layer.reported = false;
        post(map);
        return map.layers.size();
    }

    static synchronized void removeLayer(long mapHandle, long layerHandle) {
        MapState map = MAPS.get(mapHandle);
        LayerState layer = LAYERS.get(layerHandle);
        if (map != null && layer != null && map.layers.remove(layer)) {
            layer.map = null;
            layer.reported = false;
        }
    }

    /** Marks the layer ready with its spatial reference and extent, and lets its map take it up. */
    static synchronized void initialized(long handle, int srid, String wkt, double[] fullExtent) {
        LayerState layer = LAYERS.get(handle);
        if (layer != null) {
            layer.srid = srid;
            layer.wkt = wkt;
            layer.fullExtent = isEmpty(fullExtent) ? null : fullExtent;
            layer.initialized = true;
            layer.reported = false;
            if (layer.map != null) {
                post(layer.map);
            }
        }
    }

    static synchronized void setReference(long handle, int srid, String wkt, double[] extent) {
        MapState map = MAPS.get(handle);
        if (map != null) {
            map.srid = srid;
            map.wkt = wkt;
            map.maxExtent = isEmpty(extent) ? null : extent;
            if (map.pendingExtent == null) {
                map.pendingExtent = map.maxExtent;
            }
            post(map);
        }
    }

    /** A change of the view: the layers are asked for what they now show. */
    static synchronized void viewChanged(MapState map) {
        if (map.hasReference && !map.refreshPosted) {
            map.refreshPosted = true;
            post(map);
        }
    }

    static boolean isEmpty(double[] extent) {
        return extent == null || !(extent[2] > extent[0]) || !(extent[3] > extent[1]);
    }

    private static void post(final MapState map) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (Runnable call : sync(map)) {
                    call.run();
                }
            }
        });
    }

    /** Under the lock, works out the calls into Java; they are made after it is released. */
    private static synchronized List<Runnable> sync(final MapState map) {
        List<Runnable> calls = new ArrayList<Runnable>();
        if (!MAPS.containsValue(map)) {
            return calls;
        }
        map.refreshPosted = false;
        if (!map.hasReference && map.srid <= 0 && map.wkt == null && !map.layers.isEmpty()
                && map.layers.get(0).initialized) {
            LayerState base = map.layers.get(0);
            if (base.srid > 0 || base.wkt != null) {
                map.srid = base.srid;
                map.wkt = base.wkt;
                map.maxExtent = base.fullExtent;
                if (map.pendingExtent == null) {
                    map.pendingExtent = base.initialExtent != null ? base.initialExtent : base.fullExtent;
                }
            } else if (!map.failed) {
                map.failed = true;
                calls.add(call(map.surface, "postStatus",
                        ClassParameter.from(OnStatusChangedListener.STATUS.class,
                                OnStatusChangedListener.STATUS.INITIALIZATION_FAILED)));
            }
        }
        if (!map.hasReference && (map.srid > 0 || map.wkt != null)) {
            map.hasReference = true;
            if (map.pendingExtent != null) {
                map.fit(map.pendingExtent);
                map.pendingExtent = null;
            }
            calls.add(call(map.surface, "spatialReferenceInitialized"));
        }
        if (!map.hasReference) {
            return calls;
        }
        int code = Projections.code(map.srid, map.wkt);
        for (LayerState layer : map.layers) {
            if (layer.initialized && !layer.reported) {
                layer.reported = true;
                // Tiles cannot be reprojected: a tiled layer must be in the map's reference.
                layer.referenceOk = !(layer.layer instanceof TiledLayer)
                        || Projections.code(layer.srid, layer.wkt) == code;
                calls.add(call(layer.layer, "updateSpatialReferenceStatus",
                        ClassParameter.from(int.class, layer.referenceOk ? 1 : 0)));
            }
            if (layer.reported && layer.referenceOk && layer.visible) {
                request(map, layer, calls);
            }
        }
        return calls;
    }

    /** An image for the view of a dynamic layer, the missing visible tiles of a tiled one. */
    private static void request(MapState map, LayerState layer, List<Runnable> calls) {
        double[] view = map.bounds();
        if (layer.layer instanceof DynamicLayer) {
            if (!Arrays.equals(view, layer.requestedImage)) {
                layer.requestedImage = view;
                calls.add(call(layer.layer, "requestImage", ClassParameter.from(int.class, map.width()),
                        ClassParameter.from(int.class, map.height()), ClassParameter.from(double.class, view[0]),
                        ClassParameter.from(double.class, view[1]), ClassParameter.from(double.class, view[2]),
                        ClassParameter.from(double.class, view[3])));
            }
        } else if (layer.layer instanceof TiledServiceLayer && layer.resolutions != null) {
            int level = layer.level(map.resolution);
            if (level < 0) {
                return;
            }
            double[] area = view;
            if (layer.fullExtent != null) {
                area = new double[] { Math.max(view[0], layer.fullExtent[0]), Math.max(view[1], layer.fullExtent[1]),
                        Math.min(view[2], layer.fullExtent[2]), Math.min(view[3], layer.fullExtent[3]) };
            }
            Set<String> visible = new HashSet<String>();
            if (area[2] > area[0] && area[3] > area[1]) {
                double w = layer.tileWidth * layer.resolutions[level];
                double h = layer.tileHeight * layer.resolutions[level];
                int col0 = Math.max(0, (int) Math.floor((area[0] - layer.originX) / w));
                int col1 = (int) Math.ceil((area[2] - layer.originX) / w - 1e-6) - 1;
                int row0 = Math.max(0, (int) Math.floor((layer.originY - area[3]) / h));
                int row1 = (int) Math.ceil((layer.originY - area[1]) / h - 1e-6) - 1;
                for (int row = row0; row <= row1; row++) {
                    for (int col = col0; col <= col1; col++) {
                        String key = level + "/" + col + "/" + row;
                        visible.add(key);
                        if (!layer.loaded.contains(key) && layer.requested.add(key)) {
                            calls.add(tileCall(layer, "requestTile", key));
                        }
                    }
                }
            }
            for (String key : new ArrayList<String>(layer.requested)) {
                if (!visible.contains(key)) {
                    layer.requested.remove(key);
                    calls.add(tileCall(layer, "cancelRequest", key));
                }
            }
        }
    }

    private static Runnable tileCall(LayerState layer, String method, String key) {
        String[] parts = key.split("/");
        return call(layer.layer, method, ClassParameter.from(int.class, Integer.parseInt(parts[0])),
                ClassParameter.from(int.class, Integer.parseInt(parts[1])),
                ClassParameter.from(int.class, Integer.parseInt(parts[2])));
    }

    private static Runnable call(final Object target, final String method, final ClassParameter<?>... args) {
        return new Runnable() {
            @Override
            public void run() {
                ReflectionHelpers.callInstanceMethod(target, method, args);
            }
        };
    }
}
