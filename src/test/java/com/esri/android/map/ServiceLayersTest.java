/*
 * Checks several service layer types added to a MapView. Each must initialise from its service
 * metadata, and a failing service or an empty key must give failed statuses. Further tests check
 * that credentials reach a secured service and that a tile can be downloaded twice. Recorder
 * listeners on the map and on each layer append lines to the synchronized statuses list, such as
 * "map: ArcGISTiledMapServiceLayer LAYER_LOADED". await idles the main looper until a line with
 * the wanted prefix appears.
 */
package com.esri.android.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;

import com.esri.android.map.ags.ArcGISDynamicMapServiceLayer;
import com.esri.android.map.ags.ArcGISFeatureLayer;
import com.esri.android.map.ags.ArcGISImageServiceLayer;
import com.esri.android.map.ags.ArcGISTiledMapServiceLayer;
import com.esri.android.map.bing.BingMapsLayer;
import com.esri.android.map.event.OnStatusChangedListener;
import com.esri.core.io.EsriErrorCode;
import com.esri.core.io.UserCredentials;
import com.esri.core.map.FeatureType;
import com.esri.core.map.ImageServiceParameters;
import com.esri.core.renderer.SimpleRenderer;
import com.esri.core.symbol.SimpleMarkerSymbol;

import com.esri.core.internal.export.ThreadPools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.AbstractExecutorService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StubServer;

/** Each kind of service layer initialises from its service; a failing service gives the failed status. */
@RunWith(RobolectricTestRunner.class)
public class ServiceLayersTest {

	/**
	 * Base URL shared by the service layers; each test appends a service path.
	 */
	private static final String SERVICES = "http://tasks.arcgis.com/ArcGIS/rest/services/";

	private final List<String> statuses = Collections.synchronizedList(new ArrayList<String>());

	@Before
	public void startServer() {
		// Started before each test, since every test builds layers from service URLs.
		StubServer.start();
	}

	private MapView newMap() {
		MapView map = MapTestSupport.newMap();
		// Map statuses get the "map: " prefix, which tells them apart from the layers' own
		// reports.
		map.setOnStatusChangedListener(new Recorder("map: "));
		return map;
	}

	/** Adds the layer to the map, recording what it reports to its own listener. */
	private <T extends Layer> T add(MapView map, T layer) {
		// The prefix is the layer's simple class name, so a layer's own report reads e.g.
		// "ArcGISTiledMapServiceLayer: ArcGISTiledMapServiceLayer INITIALIZED".
		layer.setOnStatusChangedListener(new Recorder(layer.getClass().getSimpleName() + ": "));
		map.addLayer(layer);
		return layer;
	}

	/** Runs the main looper until a status starting with the text is reported or 20 s have passed. */
	private void await(String status) throws InterruptedException {
		// 400 rounds of 50 ms give the 20 s limit, and the failure message lists every status
		// seen.
		for (int i = 0; i < 400 && !reported(status); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertTrue(statuses + " lacks " + status, reported(status));
	}

	private boolean reported(String status) {
		// Holds the list's lock while iterating, as Collections.synchronizedList requires for
		// iteration.
		synchronized (statuses) {
			for (String s : statuses)
				if (s.startsWith(status))
					return true;
		}
		return false;
	}

	private final class Recorder implements OnStatusChangedListener {
		private static final long serialVersionUID = 1L;
		private final String prefix;

		Recorder(String prefix) {
			this.prefix = prefix;
		}

		public void onStatusChanged(Object source, STATUS status) {
			EsriErrorCode error = status.getError();
			// Writes the source's class name and the status, plus the error code when the status
			// carries one.
			statuses.add(prefix + source.getClass().getSimpleName() + " " + status
					+ (error == null ? "" : " " + error.getCode()));
		}
	}

	@Test
	public void eachLayerKindInitialisesFromItsService() throws Exception {
		MapView map = newMap();
		ArcGISTiledMapServiceLayer tiled = add(map, new ArcGISTiledMapServiceLayer(SERVICES + "StreetMap/MapServer"));
		ArcGISDynamicMapServiceLayer dynamic = add(map, new ArcGISDynamicMapServiceLayer(SERVICES + "Incidents/MapServer"));
		ArcGISImageServiceLayer image = add(map, new ArcGISImageServiceLayer(SERVICES + "Elevation/ImageServer",
				new ImageServiceParameters()));
		ArcGISFeatureLayer feature = add(map, new ArcGISFeatureLayer(SERVICES + "Incidents/FeatureServer/0",
				ArcGISFeatureLayer.MODE.SNAPSHOT));
		BingMapsLayer bing = add(map, new BingMapsLayer("a-key", BingMapsLayer.MapStyle.Road));
		// For each layer, waits for its own INITIALIZED and for the map's LAYER_LOADED report
		// about it; the map then initialises in spatial reference 102100.
		for (Layer layer : map.getLayers()) {
			String name = layer.getClass().getSimpleName();
			await(name + ": " + name + " INITIALIZED");
			await("map: " + name + " LAYER_LOADED");
			assertTrue(name, layer.isInitialized());
		}
		await("map: MapView INITIALIZED");
		assertEquals(102100, map.getSpatialReference().getID());

		// These values come from the service metadata: 16 tile levels of 256-pixel tiles, the
		// dynamic service's first sublayer name, one band and a pixel size of 1000.
		assertEquals(16, tiled.getTileInfo().getLevels());
		assertEquals(256, tiled.getTileInfo().getTileWidth());
		assertEquals("Incidents", dynamic.getLayers()[0].getName());
		assertEquals(1, image.getBandCount());
		assertEquals(1000.0, image.getPixelSizeX(), 0);

		// The feature layer's renderer is a simple renderer with a red marker. Its three feature
		// types have templates whose prototype attributes hold a numeric kind.
		SimpleMarkerSymbol symbol = (SimpleMarkerSymbol) ((SimpleRenderer) feature.getRenderer()).getSymbol(null);
		assertEquals(Color.argb(255, 230, 0, 0), symbol.getColor());
		assertTrue(feature.isEditable());
		FeatureType[] types = feature.getTypes();
		assertEquals(3, types.length);
		assertEquals("Graffiti", types[1].getTemplates()[0].getName());
		assertEquals(2, ((Number) types[1].getTemplates()[0].getPrototype().get("kind")).intValue());

		// The layer URL became the tile URL template the imagery metadata gave.
		assertTrue(bing.getUrl(), bing.getUrl().startsWith("http://dev.virtualearth.net/tiles/{subdomain}/r{quadkey}"));
		assertEquals(256, bing.getTileInfo().getTileWidth());
	}

	@Test
	public void aLayerWhoseServiceFailsReportsTheFailure() throws Exception {
		MapView map = newMap();
		ArcGISTiledMapServiceLayer missing = add(map, new ArcGISTiledMapServiceLayer(SERVICES + "Missing/MapServer"));
		// For the missing service, the layer reports INITIALIZATION_FAILED with the tiled-layer
		// error code, and the map then reports that layer failing to load.
		await("ArcGISTiledMapServiceLayer: ArcGISTiledMapServiceLayer INITIALIZATION_FAILED "
				+ OnStatusChangedListener.EsriStatusException.INIT_FAILED_ARCGIS_TILE_LAYER);
		await("map: ArcGISTiledMapServiceLayer LAYER_LOADING_FAILED");
		// The failed layer is the map's base layer, so the map fails too.
		await("map: MapView INITIALIZATION_FAILED");
		// Neither the layer initialises nor the map loads.
		assertFalse(missing.isInitialized() || map.isLoaded());

		// Without a key the layer fails before asking anything, maybe before the map takes it.
		BingMapsLayer keyless = add(map, new BingMapsLayer("", BingMapsLayer.MapStyle.Road));
		// Only the keyless layer's own report is awaited, since the map may or may not have taken
		// the layer.
		await("BingMapsLayer: BingMapsLayer INITIALIZATION_FAILED "
				+ OnStatusChangedListener.EsriStatusException.INIT_FAILED_BING_LAYER);
		assertFalse(keyless.isInitialized());
	}

	@Test
	public void aTiledLayerSendsItsCredentialsToItsService() throws Exception {
		// The credentials carry a user account and a token service URL and are passed to the
		// layer's constructor.
		UserCredentials account = new UserCredentials();
		account.setUserAccount("jsmith", "trail-map-7");
		account.setTokenServiceUrl("https://www.arcgis.com/sharing/generateToken");
		// Credentials are kept per server for the whole run: this one (https) is used by this test alone.
		ArcGISTiledMapServiceLayer secured = add(newMap(), new ArcGISTiledMapServiceLayer(
				"https://tasks.arcgis.com/ArcGIS/rest/services/Secure/MapServer", account));
		// The secured service initialises with the same 16 levels as the open one.
		await("ArcGISTiledMapServiceLayer: ArcGISTiledMapServiceLayer INITIALIZED");
		assertEquals(16, secured.getTileInfo().getLevels());
	}

	/** Runs each tile download at once, on the calling thread. */
	private static final class InlinePool extends AbstractExecutorService {
		/**
		 * Running inline makes each requestTile finish its download before it returns, so the two
		 * requests in the test happen strictly one after the other.
		 */
		public void execute(Runnable task) {
			task.run();
		}

		public void shutdown() {
		}

		/**
		 * Nothing is ever queued, so there is nothing to return.
		 */
		public List<Runnable> shutdownNow() {
			return Collections.emptyList();
		}

		public boolean isShutdown() {
			return false;
		}

		public boolean isTerminated() {
			return false;
		}

		public boolean awaitTermination(long timeout, TimeUnit unit) {
			return true;
		}
	}

	@Test
	public void aTileThatFinishedDownloadingCanBeRequestedAgain() throws Exception {
		// The counter is kept in an array so the anonymous subclass can change it.
		final int[] downloads = new int[1];
		TiledServiceLayer layer = new TiledServiceLayer(SERVICES + "Streets/MapServer") {
			// Counts each download and returns an empty tile.
			protected byte[] getTile(int level, int col, int row) {
				downloads[0]++;
				return new byte[0];
			}
		};
		// Swaps the shared tile pool for the inline one and restores it in finally, so later tests
		// get the original pool even if a request throws.
		ExecutorService pool = ThreadPools.tilePool;
		ThreadPools.tilePool = new InlinePool();
		try {
			// Requests the same tile twice. The first download has finished before the second
			// request, which downloads again, so the count is 2.
			layer.requestTile(0, 0, 0);
			layer.requestTile(0, 0, 0);
		} finally {
			ThreadPools.tilePool = pool;
		}
		assertEquals(2, downloads[0]);
	}
}
