/*
 * Drives the map layers screen from intent extras alone: parallel MAP_LAYERS_NAMES and
 * MAP_LAYERS_ENABLED arrays plus optional edit flags. As the expected lists show, the first name
 * becomes the row under a Basemap header and the rest appear under a Map Layers header in reverse
 * order. Each test clicks a row's checkbox, leaves by back or the title button, and reads the
 * boolean array from the result intent, which keeps the input order.
 */
package com.esri.android.client;

import static com.esri.android.client.ApptestServersSupport.app;
import static com.esri.android.client.ApptestServersSupport.idle;
import static com.esri.android.client.ApptestServersSupport.texts;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.ListView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MapLayersActivityTest {

	@Test
	public void theUserTurnsALayerOnButCannotTurnOffTheEditedOneAndBackReturnsTheChoice() {
		// Streets, Incidents, Parks are listed as Map Layers, Parks, Incidents, Basemap, Streets:
		// the first entry is the basemap and the others are shown last first.
		Intent intent = new Intent(app(), MapLayersActivity.class)
				.putExtra("MAP_LAYERS_NAMES", new String[] { "Streets", "Incidents", "Parks" })
				.putExtra("MAP_LAYERS_ENABLED", new boolean[] { true, true, false })
				.putExtra("IS_MAP_BEING_EDITED", true).putExtra("EDIT_FEATURE_LAYER_NAME", "Incidents");
		MapLayersActivity activity = Robolectric.buildActivity(MapLayersActivity.class, intent).setup().get();
		idle();
		ListView list = (ListView) activity.findViewById(R.id.mapLayersListView);
		assertEquals(Arrays.asList("Map Layers", "Parks", "Incidents", "Basemap", "Streets"), texts(list));

		// Child 0 is the Map Layers header, so children 1 and 2 are the Parks and Incidents rows.
		CheckBox parks = (CheckBox) list.getChildAt(1).findViewById(R.id.layer_enabled);
		CheckBox incidents = (CheckBox) list.getChildAt(2).findViewById(R.id.layer_enabled);
		assertFalse(parks.isChecked());
		assertTrue(incidents.isChecked());
		// Incidents is the layer being edited, so its box stays checked and cannot be changed.
		assertFalse(incidents.isEnabled());
		// Parks goes from false to true; since the result is in input order it reads true, true,
		// true.
		parks.performClick();

		// Back finishes the screen with RESULT_OK and the chosen flags.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertArrayEquals(new boolean[] { true, true, true }, shadowOf(activity).getResultIntent().getBooleanArrayExtra("MAP_LAYERS_ENABLED"));
	}

	@Test
	public void aChoiceMadeAfterTheScreenTurnsIsReturned() {
		Intent intent = new Intent(app(), MapLayersActivity.class)
				.putExtra("MAP_LAYERS_NAMES", new String[] { "Streets", "Incidents", "Parks" })
				.putExtra("MAP_LAYERS_ENABLED", new boolean[] { true, true, false });
		ActivityController<MapLayersActivity> controller = Robolectric.buildActivity(MapLayersActivity.class, intent).setup();
		// recreate rebuilds the activity as a screen turn would; the click is made on the new
		// instance and must still reach the result.
		MapLayersActivity activity = controller.recreate().get();
		idle();
		ListView list = (ListView) activity.findViewById(R.id.mapLayersListView);
		list.getChildAt(1).findViewById(R.id.layer_enabled).performClick();
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertArrayEquals(new boolean[] { true, true, true }, shadowOf(activity).getResultIntent().getBooleanArrayExtra("MAP_LAYERS_ENABLED"));
	}

	@Test
	public void aMapWithOnlyABasemapListsNoMapLayersAndTheTitleReturnsTheFlags() {
		Intent intent = new Intent(app(), MapLayersActivity.class).putExtra("MAP_LAYERS_NAMES", new String[] { "Streets" })
				.putExtra("MAP_LAYERS_ENABLED", new boolean[] { true });
		MapLayersActivity activity = Robolectric.buildActivity(MapLayersActivity.class, intent).setup().get();
		idle();
		// With a single name there is no Map Layers header, only the Basemap header and its row.
		assertEquals(Arrays.asList("Basemap", "Streets"), texts(activity.findViewById(R.id.mapLayersListView)));
		// The title button also finishes the screen, returning the flags unchanged.
		activity.findViewById(R.id.ArcGIS_button).performClick();
		assertTrue(activity.isFinishing());
		assertArrayEquals(new boolean[] { true }, shadowOf(activity).getResultIntent().getBooleanArrayExtra("MAP_LAYERS_ENABLED"));
	}
}
