// Stand-in for the native map engine (not rebuilt; see the README): Java bodies for the native methods of
// GraphicsLayer: a store of graphics (symbol JSON, shape bytes, info template and attribute JSON) with
// hit tests through the view of the map the layer is in. Nothing is drawn.
package stubs.engine;

import com.esri.android.map.GraphicsLayer;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = GraphicsLayer.class, isInAndroidSdk = false)
public class ShadowGraphicsLayer extends ShadowLayer {

    @Implementation
    protected long nativeCreateLayer(String resourcesDir) {
        return createLayer();
    }

    /** No spatial reference is wkid -1 with no text; no extent is all zeros. */
    @Implementation
    protected void nativeInitialize(long handle, String wkt, int wkid, double left, double bottom, double right,
            double top) {
        MapEngine.initialized(handle, wkid, wkt, new double[] { left, bottom, right, top });
    }

    static MapEngine.Graphic graphic(long handle, int gid) {
        MapEngine.LayerState state = MapEngine.layer(handle);
        synchronized (MapEngine.class) {
            return state == null ? null : state.graphics.get(gid);
        }
    }

    static int add(long handle, String symbol, byte[] shape, String infoTemplate, String attributes) {
        MapEngine.LayerState state = MapEngine.layer(handle);
        if (state == null) {
            return -1;
        }
        MapEngine.Graphic graphic = new MapEngine.Graphic();
        graphic.symbol = symbol;
        graphic.shape = shape;
        graphic.infoTemplate = infoTemplate;
        graphic.attributes = attributes;
        synchronized (MapEngine.class) {
            int gid = state.nextGraphicId++;
            state.graphics.put(gid, graphic);
            return gid;
        }
    }

    static int[] ids(List<Integer> list) {
        int[] ids = new int[list.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = list.get(i);
        }
        return ids;
    }

    @Implementation
    protected int nativeAddGraphic(long handle, String symbolJson, byte[] geometryBuffer, String infoTemplateJSON,
            String attrJSON) {
        return add(handle, symbolJson, geometryBuffer, infoTemplateJSON, attrJSON);
    }

    /** The arrays are packed from the front: the entries after the last graphic are all null. */
    @Implementation
    protected int[] nativeAddGraphics(long handle, ByteBuffer[] symbols, byte[][] geometryBuffers,
            ByteBuffer[] infoTemplates, ByteBuffer[] attr) {
        if (MapEngine.layer(handle) == null) {
            return null;
        }
        int count = 0;
        for (int i = 0; i < geometryBuffers.length; i++) {
            if (symbols[i] != null || geometryBuffers[i] != null || attr[i] != null) {
                count = i + 1;
            }
        }
        List<Integer> ids = new ArrayList<Integer>();
        for (int i = 0; i < count; i++) {
            ids.add(add(handle, text(symbols[i]), geometryBuffers[i], text(infoTemplates[i]), text(attr[i])));
        }
        return ids(ids);
    }

    private static String text(ByteBuffer buffer) {
        if (buffer == null) {
            return null;
        }
        byte[] bytes = new byte[buffer.capacity()];
        ByteBuffer view = buffer.duplicate();
        view.clear();
        view.get(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    @Implementation
    protected byte[] nativeGetGeometry(long handle, int gid) {
        MapEngine.Graphic graphic = graphic(handle, gid);
        return graphic == null ? null : graphic.shape;
    }

    @Implementation
    protected String nativeGetSymbol(long handle, int gid) {
        MapEngine.Graphic graphic = graphic(handle, gid);
        return graphic == null ? null : graphic.symbol;
    }

    @Implementation
    protected String nativeGetAttributes(long handle, int gid) {
        MapEngine.Graphic graphic = graphic(handle, gid);
        return graphic == null ? null : graphic.attributes;
    }

    @Implementation
    protected String nativeGetInfoTemplate(long handle, int gid) {
        MapEngine.Graphic graphic = graphic(handle, gid);
        return graphic == null ? null : graphic.infoTemplate;
    }

    @Implementation
    protected int[] nativeGetGraphics(long handle) {
        MapEngine.LayerState state = MapEngine.layer(handle);
        synchronized (MapEngine.class) {
            return state == null ? null : ids(new ArrayList<Integer>(state.graphics.keySet()));
        }
    }

    /**
     * The visible graphics within the tolerance (px) of the screen point, in the order they were
     * added; none while the layer is in no map with a known view.
     */
    @Implementation
    protected int[] nativeGetGraphics(long handle, double x, double y, int tolerance) {
        MapEngine.LayerState state = MapEngine.layer(handle);
        List<Integer> hits = new ArrayList<Integer>();
        synchronized (MapEngine.class) {
            if (state == null || state.map == null || !state.map.hasReference) {
                return new int[0];
            }
            double[] at = state.map.toMap(x, y);
            Geometry point = ShapeCodec.FACTORY.createPoint(new Coordinate(at[0], at[1]));
            for (Map.Entry<Integer, MapEngine.Graphic> entry : state.graphics.entrySet()) {
                MapEngine.Graphic graphic = entry.getValue();
                if (graphic.visible && graphic.shape != null
                        && ShapeCodec.decode(graphic.shape).isWithinDistance(point,
                                Math.max(tolerance, 0) * state.map.resolution)) {
                    hits.add(entry.getKey());
                }
            }
        }
        return ids(hits);
    }

    @Implementation
    protected void nativeMoveAllGraphics(long handle, double beginX, double beginY, double endX, double endY) {
        MapEngine.LayerState state = MapEngine.layer(handle);
        if (state != null) {
            synchronized (MapEngine.class) {
                for (MapEngine.Graphic graphic : state.graphics.values()) {
                    graphic.shape = move(graphic.shape, endX - beginX, endY - beginY);
                }
            }
        }
    }

    /** Moves the graphic so that its first vertex is at the point. */
    @Implementation
    protected void nativeMoveGraphic(long handle, int gid, double endX, double endY) {
        MapEngine.Graphic graphic = graphic(handle, gid);
        if (graphic != null && graphic.shape != null) {
            synchronized (MapEngine.class) {
                ShapeCodec.Shape shape = ShapeCodec.read(graphic.shape);
                if (!shape.parts.isEmpty()) {
                    double[] first = shape.parts.get(0);
                    graphic.shape = move(graphic.shape, endX - first[0], endY - first[1]);
                }
            }
        }
    }

    private static byte[] move(byte[] bytes, double dx, double dy) {
        if (bytes == null) {
            return null;
        }
        ShapeCodec.Shape shape = ShapeCodec.read(bytes);
        for (double[] part : shape.parts) {
            for (int i = 0; i < part.length; i += 2) {
                part[i] += dx;
                part[i + 1] += dy;
            }
        }
        return ShapeCodec.write(shape);
    }

    @Implementation
    protected void nativeRemoveAll(long handle) {
        MapEngine.LayerState state = MapEngine.layer(handle);
        if (state != null) {
            synchronized (MapEngine.class) {
                state.graphics.clear();
                state.selection.clear();
            }
        }
    }

    @Implementation
    protected void nativeRemoveGraphicById(long handle, int gid) {
        MapEngine.LayerState state = MapEngine.layer(handle);
        if (state != null) {
            synchronized (MapEngine.class) {
                state.graphics.remove(gid);
                state.selection.remove(gid);
            }
        }
    }

    @Implementation
    protected int nativeGetNumberOfGraphics(long handle) {
        MapEngine.LayerState state = MapEngine.layer(handle);
        synchronized (MapEngine.class) {
            return state == null ? 0 : state.graphics.size();
        }
    }

    @Implementation
    protected double nativeGetMaxScale(long handle) {
        MapEngine.LayerState state = MapEngine.layer(handle);
        return state == null ? 0 : state.maxScale;
    }

    @Implementation
    protected double nativeGetMinScale(long handle) {
        MapEngine.LayerState state = MapEngine.layer(handle);
        return state == null ? 0 : state.minScale;
    }

    @Implementation
    protected void nativeSetMaxScale(long handle, double maxScale) {
        MapEngine.LayerState state = MapEngine.layer(handle);
        if (state != null) {
            state.maxScale = maxScale;
        }
    }

    @Implementation
    protected void nativeSetMinScale(long handle, double minScale) {
        MapEngine.LayerState state = MapEngine.layer(handle);
        if (state != null) {
            state.minScale = minScale;
        }
    }

    @Implementation
    protected byte[] nativeGetRenderer(long handle) {
        MapEngine.LayerState state = MapEngine.layer(handle);
        return state == null || state.renderer == null ? null : state.renderer.getBytes(StandardCharsets.UTF_8);
    }

    @Implementation
    protected boolean nativeSetRenderer(long handle, String rendererJSON) {
        MapEngine.LayerState state = MapEngine.layer(handle);
        if (state == null) {
            return false;
        }
        state.renderer = rendererJSON;
        return true;
    }

    @Implementation
    protected void nativeUpdateGraphic(long handle, int gid, String symbolJson, byte[] geometryBuffer,
            String infoTemplateJSON, String attrJSON) {
        MapEngine.Graphic graphic = graphic(handle, gid);
        if (graphic != null) {
            graphic.symbol = symbolJson;
            graphic.shape = geometryBuffer;
            graphic.infoTemplate = infoTemplateJSON;
            graphic.attributes = attrJSON;
        }
    }

    @Implementation
    protected void nativeUpdateGraphicAttributes(long handle, int gid, String attrJSON) {
        MapEngine.Graphic graphic = graphic(handle, gid);
        if (graphic != null) {
            graphic.attributes = attrJSON;
        }
    }

    @Implementation
    protected void nativeUpdateGraphicGeometry(long handle, int gid, byte[] geometryBuffer) {
        MapEngine.Graphic graphic = graphic(handle, gid);
        if (graphic != null) {
            graphic.shape = geometryBuffer;
        }
    }

    @Implementation
    protected void nativeUpdateGraphicSymbol(long handle, int gid, String symbolJson) {
        MapEngine.Graphic graphic = graphic(handle, gid);
        if (graphic != null) {
            graphic.symbol = symbolJson;
        }
    }

    @Implementation
    protected void nativeUpdateGraphicInfoTemplate(long handle, int gid, String infoTemplateJSON) {
        MapEngine.Graphic graphic = graphic(handle, gid);
        if (graphic != null) {
            graphic.infoTemplate = infoTemplateJSON;
        }
    }

    /**
     * Here the flag only keeps a graphic out of the screen-point hit test, since nothing is drawn;
     * in the engine it also hides the graphic on the map.
     */
    @Implementation
    protected void nativeSetGraphicVisible(long handle, int gid, boolean visible) {
        MapEngine.Graphic graphic = graphic(handle, gid);
        if (graphic != null) {
            graphic.visible = visible;
        }
    }
}
