/*
 * Each test runs one kind of task against a service path under SERVICES and checks the result:
 * matching features, the feature under a point, ranked geocode candidates and a reverse geocode,
 * and geoprocessing output from both a direct run and a polled job. Two tests expect a rejected
 * request to reach the caller as an EsriServiceException with code 400. StubServer.start() runs
 * before every test.
 */
package com.esri.core.tasks.ags;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.io.EsriServiceException;
import com.esri.core.map.FeatureSet;
import com.esri.core.map.Graphic;
import com.esri.core.tasks.ags.geocode.Locator;
import com.esri.core.tasks.ags.geocode.LocatorGeocodeResult;
import com.esri.core.tasks.ags.geocode.LocatorReverseGeocodeResult;
import com.esri.core.tasks.ags.geoprocessing.GPJobResource;
import com.esri.core.tasks.ags.geoprocessing.GPParameter;
import com.esri.core.tasks.ags.geoprocessing.GPString;
import com.esri.core.tasks.ags.geoprocessing.GeoProcessor;
import com.esri.core.tasks.ags.identify.IdentifyParameters;
import com.esri.core.tasks.ags.identify.IdentifyResult;
import com.esri.core.tasks.ags.identify.IdentifyTask;
import com.esri.core.tasks.ags.query.Query;
import com.esri.core.tasks.ags.query.QueryTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StubServer;

/** Query, identify, locator and geoprocessing tasks against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class ServiceTasksServerTest {

	private static final String SERVICES = "http://tasks.arcgis.com/ArcGIS/rest/services/";

	@Before
	public void startServer() {
		StubServer.start();
	}

	@Test
	public void queryByWhereAndExtent() throws Exception {
		Query query = new Query(SERVICES + "Incidents/FeatureServer/0");
		query.setWhere("description LIKE 'Pothole%'");
		query.setGeometry(new Envelope(-122.43, 37.75, -122.41, 37.78));
		// Input and output are both WGS 84 degrees, so the envelope's bounds and the returned
		// points can be compared directly in the loop below.
		query.setInSpatialReference(SpatialReference.create(4326));
		query.setOutSpatialReference(SpatialReference.create(4326));
		query.setOutFields(new String[] { "*" });
		FeatureSet result = new QueryTask(query).execute();
		Graphic[] found = result.getGraphics();
		// Two features match both the where clause and the envelope; the loop then checks each one
		// against both filters, not just the count.
		assertEquals(2, found.length);
		for (Graphic g : found) {
			// String.valueOf turns a missing description into "null", so such a feature fails the
			// assertion instead of throwing.
			assertTrue(String.valueOf(g.getAttributeValue("description")).startsWith("Pothole"));
			Point p = (Point) g.getGeometry();
			// The bounds are strict, so a point lying exactly on the envelope's edge fails.
			assertTrue(p.getX() > -122.43 && p.getX() < -122.41 && p.getY() > 37.75 && p.getY() < 37.78);
		}
	}

	@Test
	public void queryWithBadWhereGetsTheServiceError() throws Exception {
		Query query = new Query(SERVICES + "Incidents/FeatureServer/0");
		query.setWhere("nosuchfield = 1");
		try {
			new QueryTask(query).execute();
			// fail throws an AssertionError, which the catch below does not take, so a query that
			// returns normally fails the test.
			fail("bad where clause accepted");
		} catch (EsriServiceException e) {
			assertEquals(400, e.getCode());
		}
	}

	@Test
	public void identifyFindsTheFeatureUnderThePoint() throws Exception {
		SpatialReference mercator = SpatialReference.create(102100);
		// Point and extent are in Web Mercator; 10,000 map units across 400 pixels makes one pixel
		// 25 units.
		IdentifyParameters params = new IdentifyParameters(SERVICES + "Incidents/MapServer", new Point(-13627660, 4547670),
				new Envelope(-13630000, 4540000, -13620000, 4550000), mercator, null, 400, 400, 96);
		// Identify tolerance counts screen pixels, so 5 pixels reach about 125 map units around
		// the point here.
		params.setTolerance(5);
		IdentifyResult[] results = new IdentifyTask(params).execute();
		assertEquals(1, results.length);
		assertEquals("Pothole on Market St", results[0].getValue());
		assertEquals("1", results[0].getAttributes().get("OBJECTID"));
	}

	@Test
	public void locatorFindsCandidatesAndReverseGeocodes() throws Exception {
		Locator locator = new Locator(SERVICES + "WorldLocator/GeocodeServer");
		Map<String, String> address = new HashMap<String, String>();
		address.put("SingleLine", "Dolores Park San Francisco");
		List<LocatorGeocodeResult> found = locator.geocode(address, Arrays.asList("*"), 102100);
		assertTrue(found.get(0).getAddress().startsWith("Dolores Park"));
		// Candidates must be ranked by falling score, and at least two must come back or get(1)
		// throws.
		assertTrue(found.get(0).getScore() > found.get(1).getScore());
		assertEquals("-122.431", found.get(0).getAttributes().get("West_Lon"));
		LocatorReverseGeocodeResult near = locator.reverseGeocode(new Point(-122.395, 37.794), 500, 4326, 4326);
		assertEquals("Market St", near.getAddressFields().get("Street"));
		try {
			// At longitude -140, latitude 0 no address is expected, so the service's 400 must
			// arrive as EsriServiceException.
			locator.reverseGeocode(new Point(-140, 0), 500, 4326, 4326);
			fail("an address in the open sea");
		} catch (EsriServiceException e) {
			assertEquals(400, e.getCode());
		}
	}

	@Test
	public void geoprocessorExecutesAndRunsJobs() throws Exception {
		GeoProcessor gp = new GeoProcessor(SERVICES + "Tools/GPServer/UpperCase");
		GPString input = new GPString("Input_Text");
		input.setValue("hello map");
		List<GPParameter> params = new ArrayList<GPParameter>();
		params.add(input);
		GPParameter[] out = gp.execute(params).getOutputParameters();
		assertEquals("HELLO MAP", ((GPString) out[0]).getValue());

		// params still holds this same GPString, so the new value is what submitJob sends.
		input.setValue("second run");
		GPJobResource job = gp.submitJob(params);
		// At most 100 polls 20 ms apart give the job about two seconds; a job that ends in any
		// other status fails the assertion below.
		for (int i = 0; i < 100 && !"esriJobSucceeded".equals(job.getJobStatus()); i++) {
			Thread.sleep(20);
			job = gp.checkJobStatus(job.getJobId());
		}
		assertEquals("esriJobSucceeded", job.getJobStatus());
		assertEquals("SECOND RUN", ((GPString) gp.getResultData(job.getJobId(), "Output_Text")).getValue());
	}
}
