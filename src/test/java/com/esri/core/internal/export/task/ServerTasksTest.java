/*
 * Runs the layer edit, attachment, service and layer info, tile and export tasks against a stub
 * server started before each test. Edits go through applyEdits and are checked with attribute
 * queries through byDescription, so each step depends on the stub keeping the result of the one
 * before. The attachment test adds, lists and deletes on one feature, reusing a single
 * AttachmentParameters object across its tasks. Image results are decoded with ImageIO to check
 * their pixel sizes.
 */
package com.esri.core.internal.export.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.internal.model.LayerInfo;
import com.esri.core.internal.model.ServerInfo;
import com.esri.core.internal.model.ServiceInfo;
import com.esri.core.map.AttachmentInfo;
import com.esri.core.map.FeatureEditResult;
import com.esri.core.map.FeatureSet;
import com.esri.core.map.Graphic;
import com.esri.core.tasks.ags.query.Query;
import com.esri.core.tasks.ags.query.QueryTask;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StubServer;

/** Edit, attachment, service info, tile and export tasks against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class ServerTasksTest {

	private static final String SERVICES = "http://tasks.arcgis.com/ArcGIS/rest/services/";
	/**
	 * The feature layer that the edit, query and attachment tests share.
	 */
	private static final String LAYER = SERVICES + "Incidents/FeatureServer/0";

	@Before
	public void startServer() {
		StubServer.start();
	}

	private static Graphic[] byDescription(String description) throws Exception {
		// Returns every field, so the tests can read OBJECTID and status from the matches.
		Query query = new Query(LAYER);
		query.setWhere("description = '" + description + "'");
		query.setOutFields(new String[] { "*" });
		FeatureSet found = new QueryTask(query).execute();
		return found.getGraphics();
	}

	/**
	 * Returns one result array per kind of edit; as the tests read it, index 0 holds adds, 1
	 * deletes and 2 updates, each in the order the edits were given.
	 */
	private static FeatureEditResult[][] applyEdits(Graphic[] adds, Graphic[] updates, int[] deletes) throws Exception {
		ApplyEditsParameters params = new ApplyEditsParameters();
		params.setUrl(LAYER);
		// The added point is in longitude and latitude, so the edit is sent in WGS84 (4326).
		params.setSpatialReference(SpatialReference.create(4326));
		params.adds = adds;
		params.updates = updates;
		params.deletes = deletes;
		return (FeatureEditResult[][]) new ApplyEditsTask(params, null).execute();
	}

	@Test
	public void editsAreSeenByLaterQueries() throws Exception {
		Map<String, Object> attributes = new HashMap<String, Object>();
		attributes.put("kind", 2);
		attributes.put("description", "Graffiti on Polk St");
		FeatureEditResult added = applyEdits(new Graphic[] { new Graphic(new Point(-122.4206, 37.7880), null, attributes, null) },
				null, null)[0][0];
		assertTrue(added.isSuccess());
		Graphic[] found = byDescription("Graffiti on Polk St");
		assertEquals(1, found.length);
		assertEquals(added.getObjectId(), ((Number) found[0].getAttributeValue("OBJECTID")).intValue());

		// An update is matched by the OBJECTID in its attributes and carries no geometry.
		attributes.put("OBJECTID", added.getObjectId());
		attributes.put("status", "closed");
		assertTrue(applyEdits(null, new Graphic[] { new Graphic(null, null, attributes, null) }, null)[2][0].isSuccess());
		assertEquals("closed", byDescription("Graffiti on Polk St")[0].getAttributeValue("status"));

		// 9999 is an id with no feature, so the second delete fails while the first succeeds.
		FeatureEditResult[][] deleted = applyEdits(null, null, new int[] { added.getObjectId(), 9999 });
		assertTrue(deleted[1][0].isSuccess());
		assertFalse(deleted[1][1].isSuccess());
		assertEquals(0, byDescription("Graffiti on Polk St").length);
	}

	@Test
	public void attachmentsAreAddedListedAndDeleted() throws Exception {
		// The note is 23 bytes in UTF-8, the size checked after listing.
		File file = File.createTempFile("note", ".txt");
		FileOutputStream out = new FileOutputStream(file);
		out.write("Crack across both lanes".getBytes("UTF-8"));
		out.close();
		AttachmentParameters params = new AttachmentParameters();
		params.setUrl(LAYER);
		// Feature 3 already has one attachment, so after the add the list holds two and the new
		// one is at index 1.
		params.setObjectId(3);
		params.setFile(file);
		// the layer hands the content type in the file name parameter
		params.setFileName("text/plain");
		FeatureEditResult added = (FeatureEditResult) new AddAttachmentTask(params, null).execute();
		assertTrue(added.isSuccess());

		// The same parameters drive the listing, since it needs only the layer and the object id.
		AttachmentInfo[] infos = (AttachmentInfo[]) new QueryAttachmentsTask(params).execute();
		assertEquals(2, infos.length);
		assertEquals(file.getName(), infos[1].getName());
		assertEquals("text/plain", infos[1].getContentType());
		assertEquals(23, infos[1].getSize());

		// The object id from the add result is used as the new attachment's id.
		params.setAttachmentIds(new int[] { added.getObjectId() });
		FeatureEditResult[] deleted = (FeatureEditResult[]) new DeleteAttachmentsTask(params, null).execute();
		assertTrue(deleted[0].isSuccess());
		// Deleting the new attachment leaves the feature with its original one.
		assertEquals(1, ((AttachmentInfo[]) new QueryAttachmentsTask(params).execute()).length);
	}

	@Test
	public void serviceAndLayerInfo() throws Exception {
		ServerInfo tiled = new ServerInfoTask(SERVICES + "StreetMap/MapServer").execute();
		// A cached map service reports tile info with 16 levels of detail; a dynamic one reports
		// none.
		assertNotNull(tiled.getTileInfo());
		assertEquals(16, tiled.getTileInfo().lods.size());
		ServerInfo dynamic = new ServerInfoTask(SERVICES + "Incidents/MapServer").execute();
		assertEquals(null, dynamic.getTileInfo());
		assertEquals("Incidents", dynamic.getLayers()[0].getName());
		LayerInfo layer = new LayerInfoTask(LAYER).execute();
		assertEquals("OBJECTID", layer.getObjectIdField());
		// The layer defines three feature types and accepts attachments.
		assertEquals(3, layer.getTypes().length);
		assertTrue(layer.hasAttachments());
		ServiceInfo image = new ServiceInfoTask(SERVICES + "Elevation/ImageServer").execute();
		assertEquals(1, image.getBandCount());
	}

	@Test
	public void tilesAndExportsAreImages() throws Exception {
		byte[] tile = new TileImageTask(new TileParameters(SERVICES + "StreetMap/MapServer", 2, 1, 3)).execute();
		// A cached tile decodes as a 256-pixel-wide image.
		assertEquals(256, ImageIO.read(new ByteArrayInputStream(tile)).getWidth());

		// The extent is in Web Mercator meters, matching the 102100 reference passed with it.
		Envelope city = new Envelope(-13640000, 4535000, -13615000, 4560000);
		ExportMapParameters map = new ExportMapParameters(SERVICES + "Incidents/MapServer", city, SpatialReference.create(102100), 300, 200);
		// The exported image's height equals the last constructor argument, 200.
		assertEquals(200, ImageIO.read(new ByteArrayInputStream(new ExportMapTask(map).execute())).getHeight());

		ExportImageParameters image = new ExportImageParameters(SERVICES + "Elevation/ImageServer");
		image.setExtent(city);
		image.setBboxSpatialReference(SpatialReference.create(102100));
		image.setWidth(64);
		image.setHeight(48);
		// The image service honours the requested 64 by 48 size.
		assertEquals(64, ImageIO.read(new ByteArrayInputStream(new ExportImageTask(image).execute())).getWidth());
	}
}
