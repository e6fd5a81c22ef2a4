// Stand-in for the native map engine (not rebuilt; see the README): Java bodies for the native methods of
// ArcGISLocalTiledLayer. It reads the description of a tile cache (conf.xml: spatial reference, tile origin
// and size, levels; conf.cdi: full extent) from a cache folder or a tile package (a zip holding them).
package stubs.engine;

import com.esri.android.map.ags.ArcGISLocalTiledLayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilderFactory;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

@Implements(value = ArcGISLocalTiledLayer.class, isInAndroidSdk = false)
public class ShadowArcGISLocalTiledLayer extends ShadowTiledLayer {

    @Implementation
    protected long nativeCreateLayer() {
        return createLayer();
    }

    @Implementation
    protected boolean nativeInitLayer(long handle, String path) {
        MapEngine.LayerState state = MapEngine.layer(handle);
        File file = new File(path);
        if (state == null || !file.exists()) {
            return false;
        }
        try {
            // Only the cache description is read here, and no tile images are loaded from the
            // cache in this stub, whereas the ArcGIS runtime draws the layer from the cached
            // tiles.
            Element conf = read(file, "conf.xml");
            Element extent = read(file, "conf.cdi");
            if (conf == null || extent == null) {
                return false;
            }
            Element origin = (Element) conf.getElementsByTagName("TileOrigin").item(0);
            NodeList levels = conf.getElementsByTagName("LODInfo");
            double[] resolutions = new double[levels.getLength()];
            for (int i = 0; i < resolutions.length; i++) {
                resolutions[i] = number((Element) levels.item(i), "Resolution");
            }
            synchronized (MapEngine.class) {
                state.originX = number(origin, "X");
                state.originY = number(origin, "Y");
                state.tileWidth = (int) number(conf, "TileCols");
                state.tileHeight = (int) number(conf, "TileRows");
                state.resolutions = resolutions;
            }
            String wkid = text(conf, "WKID");
            MapEngine.initialized(handle, wkid == null ? -1 : Integer.parseInt(wkid), text(conf, "WKT"),
                    new double[] { number(extent, "XMin"), number(extent, "YMin"), number(extent, "XMax"),
                            number(extent, "YMax") });
            return resolutions.length > 0;
        } catch (Exception e) {
            return false;
        }
    }

    /** The root element of the named file in the folder, or of the zip entry ending with the name. */
    private static Element read(File file, String name) throws Exception {
        if (file.isDirectory()) {
            File part = new File(file, name);
            if (!part.isFile()) {
                return null;
            }
            InputStream in = new FileInputStream(part);
            try {
                return parse(in);
            } finally {
                in.close();
            }
        }
        ZipFile zip = new ZipFile(file);
        try {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                if (entry.getName().endsWith("/" + name) || entry.getName().equals(name)) {
                    return parse(zip.getInputStream(entry));
                }
            }
            return null;
        } finally {
            zip.close();
        }
    }

    private static Element parse(InputStream in) throws Exception {
        Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
        return document.getDocumentElement();
    }

    private static String text(Element element, String tag) {
        NodeList nodes = element.getElementsByTagName(tag);
        return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent().trim();
    }

    private static double number(Element element, String tag) {
        return Double.parseDouble(text(element, tag));
    }
}
