/*
 * Exercises an ArcGIS feature layer in selection mode against the stub server started before each
 * test: selecting by a where clause, adding a feature with applyEdits and finding it again by
 * selection, then deleting it. A second test builds the layer from a JSON layer definition and an
 * in-memory feature set and selects by object id. Every asynchronous call reports to a Result,
 * whose await pumps the main looper until the answer arrives, so each step waits for the one
 * before: layer ready, select, edit, select again.
 */
package com.esri.android.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.esri.android.map.ags.ArcGISFeatureLayer;
import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.map.CallbackListener;
import com.esri.core.map.FeatureEditResult;
import com.esri.core.map.FeatureSet;
import com.esri.core.map.Graphic;
import com.esri.core.tasks.ags.query.Query;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StubServer;

/** Selecting features of a feature layer by a query and editing them through the layer. */
@RunWith(RobolectricTestRunner.class)
public class FeatureLayerTest {

	@Before
	public void startServer() {
		// Runs before each test, so it precedes every layer created in it.
		StubServer.start();
	}

	/** Keeps the one result or error a callback gets. */
	private static final class Result<T> implements CallbackListener<T> {
		/**
		 * Volatile because the callback may come on another thread while await polls these fields
		 * on the test thread; done is written last, so once done is seen the value or error is
		 * too.
		 */
		volatile T value;
		volatile Throwable error;
		volatile boolean done;

		public void onCallback(T result) {
			value = result;
			done = true;
		}

		public void onError(Throwable e) {
			error = e;
			done = true;
		}

		/** Runs the main looper until the callback came or 20 s have passed. */
		T await() throws InterruptedException {
			// 400 rounds of 50 ms give the 20 s limit; idling each round lets callbacks posted to
			// the main looper run.
			for (int i = 0; i < 400 && !done; i++) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(50);
			}
			// A timeout fails with "no answer" and an error fails too, so a return always follows
			// onCallback.
			assertTrue("no answer", done);
			assertNull(error);
			return value;
		}
	}

	private static List<String> descriptions(Graphic[] graphics) {
		List<String> list = new ArrayList<String>();
		for (Graphic g : graphics)
			list.add((String) g.getAttributeValue("description"));
		return list;
	}

	/**
	 * NEW makes the selection hold only this query's matches, and the "*" out fields bring back
	 * description and OBJECTID; the FeatureSet handed to the callback is ignored in favour of the
	 * layer's own selection.
	 */
	private static Graphic[] selected(ArcGISFeatureLayer layer, String where) throws InterruptedException {
		Query query = new Query();
		query.setWhere(where);
		query.setOutFields(new String[] { "*" });
		Result<FeatureSet> selection = new Result<FeatureSet>();
		layer.selectFeatures(query, ArcGISFeatureLayer.SELECTION_METHOD.NEW, selection);
		selection.await();
		return layer.getSelectedFeatures();
	}

	@Test
	public void selectByQueryThenApplyEditsThroughTheLayer() throws Exception {
		MapView map = MapTestSupport.newMap();
		ArcGISFeatureLayer layer = new ArcGISFeatureLayer("http://tasks.arcgis.com/ArcGIS/rest/services/Incidents/FeatureServer/0",
				ArcGISFeatureLayer.MODE.SELECTION);
		map.addLayer(layer);
		// Same 20 s polling as Result.await, but on two conditions, since layer initialization and
		// map loading finish separately.
		for (int i = 0; i < 400 && !(layer.isInitialized() && map.isLoaded()); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertTrue(layer.isInitialized() && map.isLoaded());

		Graphic[] potholes = selected(layer, "description LIKE 'Pothole%'");
		List<String> names = descriptions(potholes);
		// The names list is the failure message; besides the two known potholes, every selected
		// description must carry the LIKE pattern's prefix.
		assertTrue(names.toString(), names.contains("Pothole on Market St") && names.contains("Pothole on Valencia St"));
		for (String name : names)
			assertTrue(name, name.startsWith("Pothole"));

		// A new feature goes to the service and comes back into the layer with its object id.
		Map<String, Object> attributes = new HashMap<String, Object>();
		attributes.put("kind", 1);
		attributes.put("description", "Sinkhole on Folsom St");
		attributes.put("status", "open");
		Result<FeatureEditResult[][]> added = new Result<FeatureEditResult[][]>();
		// The first array holds adds and the second deletes, as the result indexes [0] and [1]
		// show; this call adds one point with no symbol or info template.
		layer.applyEdits(new Graphic[] { new Graphic(new Point(-13626000, 4546000), null, attributes, null) }, null, null, added);
		FeatureEditResult addResult = added.await()[0][0];
		assertTrue(addResult.isSuccess());
		Graphic[] sinkholes = selected(layer, "description = 'Sinkhole on Folsom St'");
		assertEquals(1, sinkholes.length);
		// OBJECTID is read as a Number since its boxed type need not be Integer; it must equal the
		// id the add result reported.
		assertEquals(addResult.getObjectId(), ((Number) sinkholes[0].getAttributeValue("OBJECTID")).intValue());
		assertEquals(-13626000, ((Point) sinkholes[0].getGeometry()).getX(), 1e-6);

		// Deleting it through the layer removes it from the service and from the layer.
		Result<FeatureEditResult[][]> deleted = new Result<FeatureEditResult[][]>();
		layer.applyEdits(null, sinkholes, null, deleted);
		// Results are grouped as [adds][deletes], so the single delete's result is at [1][0].
		FeatureEditResult deleteResult = deleted.await()[1][0];
		assertTrue(deleteResult.isSuccess());
		assertEquals(addResult.getObjectId(), deleteResult.getObjectId());
		// getGraphicIDs can be null when the layer holds no graphics, which counts as zero.
		assertEquals(0, layer.getGraphicIDs() == null ? 0 : countObjectId(layer, addResult.getObjectId()));
		assertEquals(0, selected(layer, "description = 'Sinkhole on Folsom St'").length);
	}

	@Test
	public void aFeatureCollectionInTheMapsReferenceSelectsFromItsOwnFeatures() throws Exception {
		MapView map = MapTestSupport.newMap();
		// This layer gives the map Web Mercator, the feature set's reference, and an extent around
		// the two hydrants.
		map.addLayer(new GraphicsLayer(SpatialReference.create(102100), new Envelope(-13630000, 4540000, -13620000, 4550000)));
		FeatureSet features = new FeatureSet();
		features.setSpatialReference(SpatialReference.create(102100));
		Graphic[] graphics = new Graphic[2];
		for (int i = 0; i < 2; i++) {
			Map<String, Object> attributes = new HashMap<String, Object>();
			attributes.put("OBJECTID", i + 1);
			attributes.put("description", "Hydrant " + (i + 1));
			// The hydrants sit at x -13626000 and -13625000, inside the envelope above, with
			// OBJECTID 1 and 2.
			graphics[i] = new Graphic(new Point(-13626000 + 1000 * i, 4546000), null, attributes, null);
		}
		features.setGraphics(graphics);
		// The definition names OBJECTID as the object-id field, which lets setObjectIds with 2
		// pick "Hydrant 2" below.
		String definition = "{\"geometryType\":\"esriGeometryPoint\",\"objectIdField\":\"OBJECTID\","
				+ "\"fields\":[{\"name\":\"OBJECTID\",\"type\":\"esriFieldTypeOID\"},{\"name\":\"description\",\"type\":\"esriFieldTypeString\"}]}";
		ArcGISFeatureLayer layer = new ArcGISFeatureLayer(definition, features, null);
		map.addLayer(layer);
		for (int i = 0; i < 400 && !(layer.isInitialized() && map.isLoaded()); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertTrue(layer.isInitialized());

		Query query = new Query();
		query.setObjectIds(new int[] { 2 });
		Result<FeatureSet> selection = new Result<FeatureSet>();
		layer.selectFeatures(query, ArcGISFeatureLayer.SELECTION_METHOD.NEW, selection);
		selection.await();
		assertEquals("[Hydrant 2]", descriptions(layer.getSelectedFeatures()).toString());
	}

	/**
	 * Counts graphics whose OBJECTID equals the given id; graphics without that attribute are
	 * skipped.
	 */
	private static int countObjectId(ArcGISFeatureLayer layer, int objectId) {
		int count = 0;
		for (int id : layer.getGraphicIDs()) {
			Object oid = layer.getGraphic(id).getAttributeValue("OBJECTID");
			if (oid != null && ((Number) oid).intValue() == objectId)
				count++;
		}
		return count;
	}
}
