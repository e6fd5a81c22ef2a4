// Stand-in for the native map engine (not rebuilt; see the README): Java bodies for the native methods of
// TiledLayer. The image adjustments are kept (nothing is drawn); the level is the nearest one.
package stubs.engine;

import com.esri.android.map.TiledLayer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = TiledLayer.class, isInAndroidSdk = false)
public class ShadowTiledLayer extends ShadowLayer {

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

    /** Forgets the tiles, so that the visible ones are asked for again. */
    @Implementation
    protected void clearTiles(long handle) {
        MapEngine.LayerState state = MapEngine.layer(handle);
        if (state != null) {
            synchronized (MapEngine.class) {
                state.loaded.clear();
                state.requested.clear();
            }
            if (state.map != null) {
                MapEngine.viewChanged(state.map);
            }
        }
    }

    @Implementation
    protected int nativeComputeLOD(long handle, double resolution) {
        MapEngine.LayerState state = MapEngine.layer(handle);
        return state == null ? -1 : state.level(resolution);
    }
}
