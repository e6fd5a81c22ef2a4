// Stand-in for the native map engine (not rebuilt; see the README): Java bodies for the native methods of
// TiledServiceLayer. The tiling scheme is kept to ask for the visible tiles; received tiles are only noted.
package stubs.engine;

import com.esri.android.map.TiledServiceLayer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = TiledServiceLayer.class, isInAndroidSdk = false)
public class ShadowTiledServiceLayer extends ShadowTiledLayer {

    @Implementation
    protected long nativeCreateLayer() {
        return createLayer();
    }

    @Implementation
    protected boolean nativeInitialize(long handle, int wkid, String wkt, double originX, double originY,
            double xmin, double ymin, double xmax, double ymax, double[] scales, double[] resolutions, int levels,
            int dpi, int tileWidth, int tileHeight) {
        MapEngine.LayerState state = MapEngine.layer(handle);
        if (state == null || resolutions == null || resolutions.length == 0 || tileWidth <= 0 || tileHeight <= 0) {
            return false;
        }
        synchronized (MapEngine.class) {
            state.originX = originX;
            state.originY = originY;
            state.resolutions = resolutions.clone();
            state.tileWidth = tileWidth;
            state.tileHeight = tileHeight;
        }
        MapEngine.initialized(handle, wkid, wkt, new double[] { xmin, ymin, xmax, ymax });
        return true;
    }

    @Implementation
    protected void nativeSetCachePath(long handle, String path) {
    }

    /** An empty tile (length 0) is a failed or cancelled one: it may be asked for again. */
    @Implementation
    protected void nativeSetTile(long handle, int level, int col, int row, byte[] image, int length) {
        MapEngine.LayerState state = MapEngine.layer(handle);
        if (state != null) {
            String key = level + "/" + col + "/" + row;
            synchronized (MapEngine.class) {
                state.requested.remove(key);
                if (length > 0) {
                    state.loaded.add(key);
                }
            }
        }
    }
}
