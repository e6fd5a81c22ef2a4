// Stand-in for the native map engine (not rebuilt; see the README): Java body for the native method of
// ArcGISGridLayer. The grid is drawn by the engine only, so the layer is a handle.
package stubs.engine;

import com.esri.android.map.ags.ArcGISGridLayer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = ArcGISGridLayer.class, isInAndroidSdk = false)
public class ShadowArcGISGridLayer extends ShadowLayer {

    @Implementation
    protected long nativeCreateLayer() {
        return createLayer();
    }
}
