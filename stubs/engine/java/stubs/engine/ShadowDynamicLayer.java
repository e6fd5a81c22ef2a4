// Stand-in for the native map engine (not rebuilt; see the README): Java bodies for the native methods of
// DynamicLayer. An image is asked for whenever the view changes; received images are not drawn.
package stubs.engine;

import com.esri.android.map.DynamicLayer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = DynamicLayer.class, isInAndroidSdk = false)
public class ShadowDynamicLayer extends ShadowLayer {

    @Implementation
    protected long nativeCreateLayer() {
        return createLayer();
    }

    @Implementation
    protected boolean nativeInitialize(long handle, int srid, String wkt, double xmin, double ymin, double xmax,
            double ymax) {
        double[] extent = { xmin, ymin, xmax, ymax };
        if (MapEngine.layer(handle) == null || MapEngine.isEmpty(extent)) {
            return false;
        }
        MapEngine.initialized(handle, srid, wkt, extent);
        return true;
    }

    /**
     * The body is empty, so the image handed over for the extent is dropped; the native engine
     * displays the image it is given for that extent.
     */
    @Implementation
    protected void nativeSetImage(long handle, double minX, double minY, double maxX, double maxY, byte[] image,
            int length) {
    }

    /** Asks for the image of the current view again. */
    @Implementation
    protected void nativeRefresh(long handle) {
        MapEngine.LayerState state = MapEngine.layer(handle);
        if (state != null) {
            state.requestedImage = null;
            if (state.map != null) {
                MapEngine.viewChanged(state.map);
            }
        }
    }

    @Implementation
    protected float nativeGetBrightness(long handle) {
        MapEngine.LayerState state = MapEngine.layer(handle);
        return state == null ? Float.NaN : state.brightness;
    }

    @Implementation
    protected void nativeSetBrightness(long handle, float value) {
        MapEngine.LayerState state = MapEngine.layer(handle);
        if (state != null) {
            state.brightness = value;
        }
    }

    @Implementation
    protected float nativeGetContrast(long handle) {
        MapEngine.LayerState state = MapEngine.layer(handle);
        return state == null ? Float.NaN : state.contrast;
    }

    @Implementation
    protected void nativeSetContrast(long handle, float value) {
        MapEngine.LayerState state = MapEngine.layer(handle);
        if (state != null) {
            state.contrast = value;
        }
    }

    @Implementation
    protected float nativeGetGamma(long handle) {
        MapEngine.LayerState state = MapEngine.layer(handle);
        return state == null ? Float.NaN : state.gamma;
    }

    @Implementation
    protected void nativeSetGamma(long handle, float value) {
        MapEngine.LayerState state = MapEngine.layer(handle);
        if (state != null) {
            state.gamma = value;
        }
    }
}
