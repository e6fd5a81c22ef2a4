// Stand-in for the native map engine (not rebuilt; see the README): Java bodies for the native methods of
// ArcGISFeatureLayer: the selection set over the stored graphics and the object id / shape queries on them.
package stubs.engine;

import com.esri.android.map.ags.ArcGISFeatureLayer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.locationtech.jts.geom.Geometry;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = ArcGISFeatureLayer.class, isInAndroidSdk = false)
public class ShadowArcGISFeatureLayer extends ShadowGraphicsLayer {

    @Implementation
    protected int nativeAddSelectedGraphic(long handle, byte[] geometryJson, String attributesJson) {
        int gid = add(handle, null, geometryJson, null, attributesJson);
        if (gid >= 0) {
            synchronized (MapEngine.class) {
                MapEngine.layer(handle).selection.add(gid);
            }
        }
        return gid;
    }

    @Implementation
    protected boolean nativeUnselectGraphic(long handle, int graphicId) {
        MapEngine.LayerState state = MapEngine.layer(handle);
        synchronized (MapEngine.class) {
            return state != null && state.selection.remove(graphicId);
        }
    }

    @Implementation
    protected void nativeSetSelectionSymbol(long handle, String symbolJson) {
        MapEngine.LayerState state = MapEngine.layer(handle);
        if (state != null) {
            // The symbol JSON is only stored here and returned by the getter below; nothing is
            // drawn with it in this stub, whereas the ArcGIS runtime draws the selected graphics
            // with the selection symbol.
            state.selectionSymbol = symbolJson;
        }
    }

    @Implementation
    protected String nativeGetSelectionSymbol(long handle) {
        MapEngine.LayerState state = MapEngine.layer(handle);
        return state == null ? null : state.selectionSymbol;
    }

    @Implementation
    protected int[] nativeGetSelectionIDs(long handle) {
        MapEngine.LayerState state = MapEngine.layer(handle);
        synchronized (MapEngine.class) {
            return state == null ? null : ids(new ArrayList<Integer>(state.selection));
        }
    }

    /** Selects or unselects the stored graphics among the ids. */
    @Implementation
    protected boolean nativeSetSelectionIDs(long handle, int[] graphicIDs, boolean select) {
        MapEngine.LayerState state = MapEngine.layer(handle);
        if (state == null) {
            return false;
        }
        synchronized (MapEngine.class) {
            for (int gid : graphicIDs) {
                if (!select) {
                    state.selection.remove(gid);
                } else if (state.graphics.containsKey(gid)) {
                    state.selection.add(gid);
                }
            }
        }
        return true;
    }

    @Implementation
    protected boolean nativeRemoveAllSelection(long handle) {
        MapEngine.LayerState state = MapEngine.layer(handle);
        if (state == null) {
            return false;
        }
        synchronized (MapEngine.class) {
            state.selection.clear();
        }
        return true;
    }

    @Implementation
    protected int[] nativeQueryFeaturesGID(long handle, int[] oids, byte[] shape, String objectIdField) {
        return query(handle, oids, shape, objectIdField, false);
    }

    @Implementation
    protected int[] nativeQueryOIDs(long handle, int[] objectIds, byte[] geometry, String objectIdField) {
        return query(handle, objectIds, geometry, objectIdField, true);
    }

    /**
     * The stored graphics whose object id is among the ids (any, when there are none) and whose
     * geometry meets the shape (any, when there is none): their graphic ids, or their object ids.
     */
    private static int[] query(long handle, int[] oids, byte[] shape, String objectIdField, boolean returnOids) {
        MapEngine.LayerState state = MapEngine.layer(handle);
        if (state == null) {
            return null;
        }
        Geometry area = shape == null ? null : ShapeCodec.decode(shape);
        List<Integer> found = new ArrayList<Integer>();
        synchronized (MapEngine.class) {
            for (Map.Entry<Integer, MapEngine.Graphic> entry : state.graphics.entrySet()) {
                MapEngine.Graphic graphic = entry.getValue();
                Integer oid = objectId(graphic.attributes, objectIdField);
                if (oids != null && oids.length > 0 && (oid == null || !contains(oids, oid))) {
                    continue;
                }
                if (area != null && (graphic.shape == null || !ShapeCodec.decode(graphic.shape).intersects(area))) {
                    continue;
                }
                if (!returnOids) {
                    found.add(entry.getKey());
                } else if (oid != null) {
                    found.add(oid);
                }
            }
        }
        return ids(found);
    }

    private static boolean contains(int[] values, int value) {
        for (int v : values) {
            if (v == value) {
                return true;
            }
        }
        return false;
    }

    /** The field's value in the attribute JSON ([{"n":name,"v":value,"t":type},...]), as an int. */
    private static Integer objectId(String attributes, String field) {
        if (attributes == null || field == null) {
            return null;
        }
        try {
            for (JsonNode entry : new ObjectMapper().readTree(attributes)) {
                if (field.equals(entry.path("n").getTextValue()) && entry.path("v").getTextValue() != null) {
                    return Integer.valueOf((int) Double.parseDouble(entry.path("v").getTextValue()));
                }
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }
}
