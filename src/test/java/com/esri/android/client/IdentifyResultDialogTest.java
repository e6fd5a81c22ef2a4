/*
 * Shows an IdentifyResultDialog for an identified feature and checks where its rows lead.
 * identifyPothole calls app() and runs a real IdentifyTask at a point in Web Mercator (wkid
 * 102100) inside a fixed extent, on a 400 by 400 image at 96 dpi. show builds the dialog on a
 * plain activity, fills in its address and coordinates, then adds the result and calls
 * onResultsLoaded. A feature row opens FeatureAttributeActivity, which lists the attributes
 * without OBJECTID or GlobalID; a result left with only its id opens nothing.
 */
package com.esri.android.client;

import static com.esri.android.client.ApptestServersSupport.app;
import static com.esri.android.client.ApptestServersSupport.idle;
import static com.esri.android.client.ApptestServersSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.tasks.ags.identify.IdentifyParameters;
import com.esri.core.tasks.ags.identify.IdentifyResult;
import com.esri.core.tasks.ags.identify.IdentifyTask;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IdentifyResultDialogTest {

	private static IdentifyResult[] identifyPothole() throws Exception {
		app();
		IdentifyParameters params = new IdentifyParameters("http://tasks.arcgis.com/ArcGIS/rest/services/Incidents/MapServer",
				new Point(-13627660, 4547670), new Envelope(-13630000, 4540000, -13620000, 4550000), SpatialReference.create(102100),
				null, 400, 400, 96);
		params.setTolerance(5);
		return new IdentifyTask(params).execute();
	}

	private static IdentifyResultDialog show(IdentifyResult result) {
		Activity map = Robolectric.buildActivity(Activity.class).setup().get();
		IdentifyResultDialog dialog = new IdentifyResultDialog(map);
		dialog.setAddress("1 Market St, San Francisco");
		dialog.setLatLong("Latitude = 37.794, Longitude = -122.395");
		// The dialog is shown and idled before any result is added, so its rows are filled in only
		// after it is already on screen.
		dialog.show();
		idle();
		// The result goes into results first and onResultsLoaded is called after, which lets the
		// test feed the dialog without a map screen.
		dialog.results.add(result);
		dialog.onResultsLoaded();
		idle();
		return dialog;
	}

	@Test
	public void anIdentifiedFeatureOpensItsAttributesWithoutItsIds() throws Exception {
		IdentifyResultDialog dialog = show(identifyPothole()[0]);
		assertEquals(Arrays.asList("1 Market St, San Francisco", "Latitude = 37.794, Longitude = -122.395"),
				Arrays.asList(texts(dialog.findViewById(R.id.addressText)).get(0), texts(dialog.findViewById(R.id.latLongText)).get(0)));
		ListView list = (ListView) dialog.findViewById(R.id.foundFeatures_ListView);
		// The feature row shows the feature's text, then its layer name.
		assertEquals(Arrays.asList("Pothole on Market St", "Incidents"), texts(list));

		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent opened = shadowOf(app()).getNextStartedActivity();
		assertEquals(FeatureAttributeActivity.class.getName(), opened.getComponent().getClassName());
		FeatureAttributeActivity attributes = Robolectric.buildActivity(FeatureAttributeActivity.class, opened).setup().get();
		idle();
		assertEquals("Incidents", texts(attributes.findViewById(R.id.ArcGIS_button)).get(0));
		java.util.List<String> shown = texts(attributes.findViewById(R.id.foundFeatures_ListView));
		// The attribute list shows eight texts, and each value comes right after its name, as the
		// pothole text after description shows.
		assertEquals(shown.toString(), 8, shown.size());
		assertEquals(shown.indexOf("description") + 1, shown.indexOf("Pothole on Market St"));
		assertFalse(shown.contains("OBJECTID") || shown.contains("GlobalID"));

		// The dialog's own back button dismisses it.
		dialog.findViewById(R.id.ArcGIS_button).performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void aResultWithOneAttributeOpensNothing() throws Exception {
		IdentifyResult result = identifyPothole()[0];
		// Only OBJECTID is kept, and the attribute screen leaves that field out, so the row has
		// nothing to open and no activity is started.
		String id = result.getAttributes().get("OBJECTID").toString();
		result.getAttributes().clear();
		result.getAttributes().put("OBJECTID", id);
		ListView list = (ListView) show(result).findViewById(R.id.foundFeatures_ListView);
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertNull(shadowOf(app()).getNextStartedActivity());
	}
}
