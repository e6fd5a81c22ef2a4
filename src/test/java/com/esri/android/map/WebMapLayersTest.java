/*
 * Loads a web map from a portal item address into a MapView shown in a Robolectric activity. It
 * checks the map's layers, its spatial reference and its starting extent. The status listener is
 * set after MapTestSupport.show. It names each source by its layer title when there is one and by
 * its class name otherwise, so await can match lines like "Streets LAYER_LOADED".
 */
package com.esri.android.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.esri.android.map.ags.ArcGISFeatureLayer;
import com.esri.android.map.ags.ArcGISTiledMapServiceLayer;
import com.esri.android.map.event.OnStatusChangedListener;
import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Geometry;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StubServer;

/** A map view loading a web map from the portal. */
@RunWith(RobolectricTestRunner.class)
public class WebMapLayersTest {

	/**
	 * Written by the listener and read by await, which matches whole strings with contains.
	 */
	private final List<String> statuses = new ArrayList<String>();

	@Before
	public void startServer() {
		StubServer.start();
	}

	private MapView show(Activity activity, MapView map) {
		MapTestSupport.show(activity, map);
		map.setOnStatusChangedListener(new OnStatusChangedListener() {
			public void onStatusChanged(Object source, STATUS status) {
				String name = source instanceof Layer && ((Layer) source).getTitle() != null ? ((Layer) source).getTitle()
						: source.getClass().getSimpleName();
				statuses.add(name + " " + status);
			}
		});
		return map;
	}

	/** Runs the main looper until the status is reported or 20 s have passed. */
	private void await(String status) throws InterruptedException {
		// 400 rounds of 50 ms give the 20 s limit.
		for (int i = 0; i < 400 && !statuses.contains(status); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertTrue(statuses + " lacks " + status, statuses.contains(status));
	}

	@Test
	public void aWebMapLoadsItsBaseMapAndOperationalLayers() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The address the app keeps for a portal item id.
		MapView map = show(activity, new MapView(activity,
				"http://www.arcgis.com/home/item.html?id=d5e02a0c1f2b4ec399823fdd3c2fdebd", null, null));
		// Waits for the map and for each of the three titled layers before reading them.
		await("MapView INITIALIZED");
		await("Streets LAYER_LOADED");
		await("Incidents LAYER_LOADED");
		await("Closures LAYER_LOADED");
		Layer[] layers = map.getLayers();
		// The layers come in order: the tiled base layer Streets first, then two feature layers,
		// the last of which holds polylines.
		assertEquals(3, layers.length);
		assertTrue(layers[0] instanceof ArcGISTiledMapServiceLayer);
		assertEquals("Streets", layers[0].getTitle());
		assertTrue(layers[0].isWebMapBaselayer());
		assertTrue(layers[1] instanceof ArcGISFeatureLayer);
		assertEquals(Geometry.Type.Polyline, ((ArcGISFeatureLayer) layers[2]).getGeometryType());
		assertTrue(layers[0].isInitialized() && layers[1].isInitialized() && layers[2].isInitialized());
		assertTrue(map.isLoaded());
		assertEquals(102100, map.getSpatialReference().getID());
		// The item's extent (-122.6 37.6, -122.3 37.9) in Web Mercator, fitted to the width of the view.
		Envelope extent = new Envelope();
		map.getExtent().queryEnvelope(extent);
		// Expected corners in metres, each checked to within 1.
		assertEquals(-13647769.57, extent.getXMin(), 1);
		assertEquals(-13614373.72, extent.getXMax(), 1);
		assertEquals(4516360.68, extent.getYMin(), 1);
		assertEquals(4572020.42, extent.getYMax(), 1);
	}
}
