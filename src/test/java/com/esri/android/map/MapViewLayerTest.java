/*
 * Drives MapView and its layers on a 480 x 800 screen: zooming, centring, one-finger drag,
 * two-finger pinch and rotation against the extent and the screen-to-map conversions; storing,
 * updating, removing and hit-testing graphics in a GraphicsLayer; and loading a tiled layer from a
 * tile cache folder written to a temporary directory. newMap attaches a listener that records each
 * status as "ClassName STATUS" in statuses, which the tests read after idling the main looper. The
 * touch helper builds single- or multi-pointer events so gestures go straight to
 * dispatchTouchEvent.
 */
package com.esri.android.map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;

import com.esri.android.map.ags.ArcGISLocalTiledLayer;
import com.esri.android.map.event.OnStatusChangedListener;
import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.Polygon;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.map.Graphic;
import com.esri.core.symbol.SimpleMarkerSymbol;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MapViewLayerTest {

  private static final SpatialReference WEB_MERCATOR = SpatialReference.create(102100);

  /**
   * JUnit makes a new test instance per test, so each test starts with an empty list.
   */
  private final List<String> statuses = new ArrayList<String>();

  /** A 480 x 800 map in an activity, recording the statuses it reports. */
  private MapView newMap() {
    MapView map = MapTestSupport.newMap();
    map.setOnStatusChangedListener(new OnStatusChangedListener() {
      public void onStatusChanged(Object source, STATUS status) {
        statuses.add(source.getClass().getSimpleName() + " " + status);
      }
    });
    return map;
  }

  private static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  private static void assertPoint(double x, double y, Point point) {
    assertEquals(x, point.getX(), 1e-3);
    assertEquals(y, point.getY(), 1e-3);
  }

  /**
   * Besides the envelope, checks both ends of the conversion: screen (0, 0) is map (xmin, ymax)
   * and map (xmax, ymin) is screen (480, 800), since screen y grows down while map y grows up.
   */
  private static void assertExtent(MapView map, double xmin, double ymin, double xmax, double ymax) {
    Envelope extent = new Envelope();
    map.getExtent().queryEnvelope(extent);
    assertEquals(xmin, extent.getXMin(), 1e-3);
    assertEquals(ymin, extent.getYMin(), 1e-3);
    assertEquals(xmax, extent.getXMax(), 1e-3);
    assertEquals(ymax, extent.getYMax(), 1e-3);
    assertPoint(xmin, ymax, map.toMapPoint(0, 0));
    assertPoint(480, 800, map.toScreenPoint(new Point(xmax, ymin)));
  }

  /**
   * xy holds one x, y pair per pointer, with pointer ids 0, 1 and so on; an odd last value is
   * dropped.
   */
  private static MotionEvent touch(long down, long time, int action, float... xy) {
    int count = xy.length / 2;
    MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
    MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
    for (int i = 0; i < count; i++) {
      properties[i] = new MotionEvent.PointerProperties();
      properties[i].id = i;
      coords[i] = new MotionEvent.PointerCoords();
      coords[i].x = xy[2 * i];
      coords[i].y = xy[2 * i + 1];
    }
    return MotionEvent.obtain(down, time, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
  }

  @Test
  public void panAndZoomChangeTheExtentAndTheScreenConversions() {
    MapView map = newMap();
    map.addLayer(new GraphicsLayer(WEB_MERCATOR, new Envelope(0, 0, 4800, 8000)));
    idle();
    assertTrue(map.isLoaded());
    assertTrue(statuses.contains("MapView INITIALIZED"));
    assertEquals(102100, map.getSpatialReference().getID());
    assertExtent(map, 0, 0, 4800, 8000);

    // A 480 x 800 envelope on a 480 x 800 view gives one map unit a pixel.
    map.zoomTo(new Envelope(1000, 1000, 1480, 1800));
    assertEquals(1, map.getResolution(), 1e-9);
    DisplayMetrics metrics = map.getResources().getDisplayMetrics();
    // Scale is resolution times dots per inch times 39.37 inches a metre, using the geometric mean
    // of x and y dpi; at resolution 1 only the dpi part is left.
    assertEquals(Math.sqrt(metrics.xdpi * metrics.ydpi) * 39.37, map.getScale(), 1e-3);
    assertExtent(map, 1000, 1000, 1480, 1800);

    map.centerAt(new Point(2000, 3000));
    // Centring keeps the 480 x 800 size: 2000 ± 240 and 3000 ± 400.
    assertExtent(map, 1760, 2600, 2240, 3400);

    // One finger drags the map 60 px right and 30 px down: the point under it follows.
    long down = SystemClock.uptimeMillis();
    Point grabbed = map.toMapPoint(100, 100);
    map.dispatchTouchEvent(touch(down, down, MotionEvent.ACTION_DOWN, 100, 100));
    map.dispatchTouchEvent(touch(down, down + 100, MotionEvent.ACTION_MOVE, 160, 130));
    // At one unit a pixel the drag shifts the extent 60 left and 30 up in map terms: 1760 - 60 =
    // 1700 and 2600 + 30 = 2630.
    assertPoint(160, 130, map.toScreenPoint(grabbed));
    assertExtent(map, 1700, 2630, 2180, 3430);
    // Cancel ends the drag so the pinch starts a fresh gesture.
    map.dispatchTouchEvent(touch(down, down + 200, MotionEvent.ACTION_CANCEL, 160, 130));

    // Two fingers spread from 200 to 300 px apart around the centre: 1.5 times closer.
    down += 1000;
    map.dispatchTouchEvent(touch(down, down, MotionEvent.ACTION_DOWN, 140, 400));
    // Pointer index 1 goes in the action's bits from 8 up, marking the second finger going down.
    map.dispatchTouchEvent(touch(down, down + 10, MotionEvent.ACTION_POINTER_DOWN | (1 << 8), 140, 400, 340, 400));
    map.dispatchTouchEvent(touch(down, down + 200, MotionEvent.ACTION_MOVE, 90, 400, 390, 400));
    // The centre before the pinch is ((1700 + 2180) / 2, (2630 + 3430) / 2) = (1940, 3030); the
    // fingers' midpoint stays on screen centre (240, 400), so the centre holds while 300 / 200 =
    // 1.5 cuts the resolution, and half-extents become 240 / 1.5 = 160 and 400 / 1.5 = 800 / 3.
    assertEquals(1 / 1.5, map.getResolution(), 1e-6);
    assertPoint(1940, 3030, map.getCenter());
    assertExtent(map, 1940 - 160, 3030 - 800 / 3.0, 1940 + 160, 3030 + 800 / 3.0);

    map.setRotationAngle(90);
    // After a 90 degree turn the screen centre still shows (1940, 3030), while a point 20 map
    // units north lands 20 × 1.5 = 30 px left of it.
    assertPoint(1940, 3030, map.toMapPoint(240, 400));
    assertPoint(240 - 30, 400, map.toScreenPoint(new Point(1940, 3030 + 20)));

    // A saved state that had the location on shows the location layer again.
    map.restoreState("2000 3000 1 1");
    // The graphics layer plus the layer the restored state brings back make two.
    assertEquals(2, map.getLayers().length);
  }

  @Test
  public void aGraphicsLayerStoresUpdatesRemovesAndFindsGraphicsAtAScreenPoint() {
    MapView map = newMap();
    GraphicsLayer layer = new GraphicsLayer(WEB_MERCATOR, new Envelope(0, 0, 4800, 8000));
    map.addLayer(layer);
    idle();
    assertTrue(statuses.contains("GraphicsLayer LAYER_LOADED"));

    Map<String, Object> attributes = new HashMap<String, Object>();
    attributes.put("name", "well");
    attributes.put("depth", 12.5);
    SimpleMarkerSymbol symbol = new SimpleMarkerSymbol(Color.RED, 10, SimpleMarkerSymbol.STYLE.CIRCLE);
    int well = layer.addGraphic(new Graphic(new Point(1000, 7000), symbol, attributes,
        new InfoTemplate("Well", "{name}")));
    Polygon field = new Polygon();
    field.startPath(2000, 2000);
    field.lineTo(3000, 2000);
    field.lineTo(3000, 3000);
    field.lineTo(2000, 3000);
    // The null entry is skipped: one id comes back and the layer holds two graphics in all.
    int[] added = layer.addGraphics(new Graphic[] { new Graphic(field, null), null });
    assertEquals(1, added.length);
    assertEquals(2, layer.getNumberOfGraphics());

    Graphic stored = layer.getGraphic(well);
    assertPoint(1000, 7000, (Point) stored.getGeometry());
    assertEquals(12.5, stored.getAttributeValue("depth"));
    assertEquals("{name}", stored.getInfoTemplate().getContentTemplate());
    assertEquals(Color.RED, ((SimpleMarkerSymbol) stored.getSymbol()).getColor());

    // 10 map units a pixel: the well at (100, 100) on screen, the field from (200, 500) to (300, 600).
    Point screen = map.toScreenPoint(new Point(1000, 7000));
    assertPoint(100, 100, screen);
    // (103, 104) is exactly 5 px from the well at (100, 100), inside the 5 px tolerance, while
    // (110, 100) is 10 px off and finds nothing.
    assertArrayEquals(new int[] { well }, layer.getGraphicIDs(103, 104, 5));
    assertArrayEquals(new int[0], layer.getGraphicIDs(110, 100, 5));
    // (250, 550) lies inside the field's screen square from (200, 500) to (300, 600).
    assertArrayEquals(added, layer.getGraphicIDs(250, 550, 1));

    layer.updateGraphic(well, new Point(2500, 2500));
    // Moved to (2500, 2500), the well now draws at (250, 550) inside the field, so both ids come
    // back, the well's first.
    assertArrayEquals(new int[] { well, added[0] }, layer.getGraphicIDs(250, 550, 1));
    assertArrayEquals(new int[0], layer.getGraphicIDs(100, 100, 5));
    Map<String, Object> changed = new HashMap<String, Object>();
    changed.put("name", "dry well");
    layer.updateGraphic(well, changed);
    assertEquals("dry well", layer.getGraphic(well).getAttributeValue("name"));

    layer.removeGraphic(added[0]);
    assertArrayEquals(new int[] { well }, layer.getGraphicIDs(250, 550, 1));
    assertNull(layer.getGraphic(added[0]));
    layer.removeAll();
    assertEquals(0, layer.getNumberOfGraphics());
  }

  @Test
  public void aLocalTiledLayerFromATileCacheFolderAndAGraphicsLayerInitialise() throws Exception {
    File cache = Files.createTempDirectory("tiles").toFile();
    // deleteOnExit removes paths in reverse order of registration, so the files written later go
    // before this folder, which must be empty to be deleted.
    cache.deleteOnExit();
    String world = "20037508.342787";
    // conf.xml gives the tiling scheme: Web Mercator, a tile origin at the world's top-left corner
    // (-world, world), 256 x 256 px tiles at 96 DPI and levels 0 to 2; conf.cdi gives the full
    // extent, ±world on both axes.
    write(new File(cache, "conf.xml"), "<CacheInfo><TileCacheInfo><SpatialReference><WKID>102100</WKID>"
        + "</SpatialReference><TileOrigin><X>-" + world + "</X><Y>" + world + "</Y></TileOrigin>"
        + "<TileCols>256</TileCols><TileRows>256</TileRows><DPI>96</DPI><LODInfos>"
        + "<LODInfo><LevelID>0</LevelID><Scale>591657527.591555</Scale><Resolution>156543.033928</Resolution></LODInfo>"
        + "<LODInfo><LevelID>1</LevelID><Scale>295828763.795777</Scale><Resolution>78271.516964</Resolution></LODInfo>"
        + "<LODInfo><LevelID>2</LevelID><Scale>147914381.897889</Scale><Resolution>39135.758482</Resolution></LODInfo>"
        + "</LODInfos></TileCacheInfo></CacheInfo>");
    write(new File(cache, "conf.cdi"), "<EnvelopeN><XMin>-" + world + "</XMin><YMin>-" + world + "</YMin><XMax>"
        + world + "</XMax><YMax>" + world + "</YMax></EnvelopeN>");

    ArcGISLocalTiledLayer tiles = new ArcGISLocalTiledLayer(cache.toURI().toString());
    assertTrue(tiles.isInitialized());
    // A folder that does not exist leaves the layer uninitialized.
    assertFalse(new ArcGISLocalTiledLayer(new File(cache, "missing").toURI().toString()).isInitialized());
    // the folder may be given as a plain path too
    assertTrue(new ArcGISLocalTiledLayer(cache.getAbsolutePath()).isInitialized());
    // Created without a reference, this layer takes the map's, as the last check shows.
    GraphicsLayer graphics = new GraphicsLayer();
    MapView map = newMap();
    map.addLayer(tiles);
    map.addLayer(graphics);
    idle();

    assertTrue(map.isLoaded());
    assertEquals(102100, map.getSpatialReference().getID());
    assertEquals(40075016.685574, map.getMaxExtent().getWidth(), 1e-6);
    // The max extent is 2 × 20037508.342787 = 40075016.685574 wide; fitted to 480 px that is about
    // 83489.6 units a pixel, between level 0's 156543.03 and level 1's 78271.52 and nearer level
    // 1, the level the layer reports.
    assertEquals(40075016.685574 / 480, map.getResolution(), 1e-6);
    assertEquals(1, tiles.getCurrentLevel());
    assertTrue(statuses.containsAll(Arrays.asList("MapView INITIALIZED",
        "ArcGISLocalTiledLayer LAYER_LOADED", "GraphicsLayer LAYER_LOADED")));
    assertEquals(102100, graphics.getSpatialReference().getID());
  }

  private static void write(File file, String text) throws Exception {
    Files.write(file.toPath(), text.getBytes("UTF-8"));
    file.deleteOnExit();
  }
}
