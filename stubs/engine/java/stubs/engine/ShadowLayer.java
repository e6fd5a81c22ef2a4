// Stand-in for the native map engine (not rebuilt; see the README): Java bodies for the native methods of
// Layer, kept in the engine's layer state.
package stubs.engine;

import com.esri.android.map.Layer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Holds layer extents, opacity and visibility in MapEngine state per handle: unknown handles give
 * null or no change, a missing initial extent falls back to the full one, and showing a layer on a
 * map signals a view change.
 */
@Implements(value = Layer.class, isInAndroidSdk = false)
public class ShadowLayer {

    @RealObject
    protected Layer layer;

    /** A new layer handle, as the nativeCreateLayer methods of the layer classes return. */
    protected long createLayer() {
        return MapEngine.createLayer(layer);
    }

    @Implementation
    protected double[] nativeGetFullExtent(long nativeHandle) {
        MapEngine.LayerState state = MapEngine.layer(nativeHandle);
        return state == null || state.fullExtent == null ? null : state.fullExtent.clone();
    }

    @Implementation
    protected double[] navtiveGetInitialExtent(long nativeHandle) {
        MapEngine.LayerState state = MapEngine.layer(nativeHandle);
        if (state == null) {
            return null;
        }
        double[] extent = state.initialExtent != null ? state.initialExtent : state.fullExtent;
        return extent == null ? null : extent.clone();
    }

    @Implementation
    protected void nativeSetInitialExtent(long nativeHandle, double minX, double minY, double maxX, double maxY) {
        MapEngine.LayerState state = MapEngine.layer(nativeHandle);
        double[] extent = { minX, minY, maxX, maxY };
        if (state != null && !MapEngine.isEmpty(extent)) {
            state.initialExtent = extent;
        }
    }

    @Implementation
    protected void nativeRelease(long nativeHandle) {
        MapEngine.releaseLayer(nativeHandle);
    }

    @Implementation
    protected void nativeSetOpacity(long nativeHandle, float opacity) {
        MapEngine.LayerState state = MapEngine.layer(nativeHandle);
        if (state != null) {
            state.opacity = opacity;
        }
    }

    @Implementation
    protected void nativeSetVisible(long nativeHandle, boolean visible) {
        MapEngine.LayerState state = MapEngine.layer(nativeHandle);
        if (state != null) {
            state.visible = visible;
            if (visible && state.map != null) {
                MapEngine.viewChanged(state.map);
            }
        }
    }
}
