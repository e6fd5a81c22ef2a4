/*
 * Exercises the map screen end to end under Robolectric, with ApptestMapSupport opening
 * MapViewActivity from a launch intent and waiting for the web map to load. Tests cover keeping or
 * replacing the map on new intents, restoring the saved map and centre, showing a search result in
 * a callout, the area measure tool and its units, GPS fixes and tap lookups of addresses, the
 * layers and details screens it starts, and leaving to the dashboard. Positions are compared in
 * Web Mercator metres after projecting longitude and latitude, with a 1 m tolerance. Results of
 * started screens are fed back by hand with receiveResult, and background work is polled with
 * await.
 */
package com.esri.android.client;

import static com.esri.android.client.ApptestMapSupport.INCIDENTS;
import static com.esri.android.client.ApptestMapSupport.STREETS;
import static com.esri.android.client.ApptestMapSupport.await;
import static com.esri.android.client.ApptestMapSupport.awaitMap;
import static com.esri.android.client.ApptestMapSupport.mapIntent;
import static com.esri.android.client.ApptestMapSupport.open;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.esri.android.map.MapView;
import com.esri.android.map.ags.ArcGISFeatureLayer;
import com.esri.android.map.bing.BingMapsLayer;
import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.Polygon;
import com.esri.core.geometry.SpatialReference;

import java.text.NumberFormat;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLocationManager;


@RunWith(RobolectricTestRunner.class)
public class MapViewActivityTest {

	/**
	 * The ArcGIS_button serves as the screen title, showing the map name or a looked-up address.
	 */
	private static String title(MapViewActivity activity) {
		return ((TextView) activity.findViewById(R.id.ArcGIS_button)).getText().toString();
	}

	/**
	 * Projects a longitude and latitude from WGS 84 (4326) into Web Mercator (102100), the frame
	 * the map centres are compared in, so differences are in metres.
	 */
	private static Point mercator(double lon, double lat) {
		return (Point) GeometryEngine.project(new Point(lon, lat), SpatialReference.create(4326), SpatialReference.create(102100));
	}

	@Test
	public void opensTheWebMapNamedInTheLaunchExtras() throws Exception {
		ActivityController<MapViewActivity> controller = open(mapIntent(INCIDENTS, "Incident Reports"));
		MapViewActivity activity = controller.get();
		assertEquals("Incident Reports", title(activity));
		assertTrue(activity.mapView.isLoaded());
		assertEquals(3, activity.mapView.getLayers().length);
		assertTrue(activity.mapView.getLayers()[1] instanceof ArcGISFeatureLayer);

		// Another screen's map menu only brings the same map forward.
		MapView map = activity.mapView;
		// An intent with no extras, as another screen's map menu sends, must keep the same MapView
		// instance.
		controller.newIntent(new Intent());
		assertSame(map, activity.mapView);
		// A map opened from the portal replaces it.
		controller.newIntent(mapIntent(STREETS, "City Streets"));
		// The replacement map loads in the background, so awaitMap waits before its title and
		// layers are checked.
		awaitMap(activity);
		assertNotSame(map, activity.mapView);
		assertEquals("City Streets", title(activity));
		assertEquals(1, activity.mapView.getLayers().length);
	}

	@Test
	public void theSeededImageryFavouriteOpensOnItsBingBasemap() throws Exception {
		// This favourite's basemap must come up as a BingMapsLayer at index 0.
		final MapViewActivity activity = open(mapIntent("8bf7167d20924cbf8e25e7b11c7c502c", "Incidents on Road Imagery")).get();
		assertTrue(activity.mapView.isLoaded());
		assertTrue(activity.mapView.getLayers()[0] instanceof BingMapsLayer);
		// each layer reads its service in the background
		await(new Callable<Boolean>() {
			public Boolean call() {
				// The menu is chosen only after the first two layers report initialized, since the
				// layer names checked next are expected for both.
				return activity.mapView.getLayers()[0].isInitialized() && activity.mapView.getLayers()[1].isInitialized();
			}
		});
		// choose calls the menu callbacks directly; the layers screen's intent is only read, never
		// run.
		choose(activity, "Map Layers");
		assertArrayEquals(new String[] { "Roads", "Incidents map" },
				shadowOf(activity).getNextStartedActivityForResult().intent.getStringArrayExtra("MAP_LAYERS_NAMES"));
	}

	@Test
	public void reopensTheSavedMapWhereItWasLeft() throws Exception {
		ActivityController<MapViewActivity> first = open(mapIntent(INCIDENTS, "Incident Reports"));
		Point ferry = mercator(-122.39, 37.79);
		first.get().mapView.centerAt(ferry);
		// Destroying the first screen saves its map, so the next open with no extras restores it.
		first.pause().stop().destroy();

		// The splash screen starts the map screen with no extras.
		MapViewActivity activity = open(new Intent()).get();
		// With no name in the intent the title falls back to the map_view string.
		assertEquals(activity.getString(R.string.map_view), title(activity));
		assertEquals(3, activity.mapView.getLayers().length);
		// The restored centre must match the one set before within 1 m.
		assertEquals(ferry.getX(), activity.mapView.getCenter().getX(), 1);
		assertEquals(ferry.getY(), activity.mapView.getCenter().getY(), 1);
	}

	@Test
	public void showsAChosenSearchResultOnTheMap() throws Exception {
		ActivityController<MapViewActivity> controller = open(mapIntent(INCIDENTS, "Incident Reports"));
		MapViewActivity activity = controller.get();
		// The candidate is given in 4326 coordinates, so the screen must project it to the map's
		// Web Mercator before centring and placing the callout.
		FindPlaceCandidate result = new FindPlaceCandidate("Dolores Park", new Point(-122.427, 37.7596), null, 95,
				SpatialReference.create(4326));
		// These extras are what the search screen returns: the chosen result, the map address,
		// result code -1 (RESULT_OK) and the flag naming the search screen as the sender.
		controller.newIntent(new Intent().putExtra("SELECTED_SEARCH_RESULT", result)
				.putExtra("MAPURLS", "http://www.arcgis.com/home/item.html?id=" + INCIDENTS)
				.putExtra("RESULT_CODE_FROM_BING_SEARCH", -1).putExtra("FROM_SEARCH_BING_ACTIVITY", true));
		// Idling the main looper lets the posted centring and callout updates run before the
		// checks.
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(activity.mapView.getCallout().isShowing());
		Point park = mercator(-122.427, 37.7596);
		assertEquals(park.getX(), activity.mapView.getCenter().getX(), 1);
		assertEquals(park.getY(), activity.mapView.getCenter().getY(), 1);
		assertEquals(park.getX(), activity.mapView.getCallout().getCoordinates().getX(), 1);
		// withText searches the whole map view tree, callout included, for the place name.
		assertTrue(withText(activity.mapView, "Dolores Park").isShown());
	}

	/**
	 * Sends a down and an up 50 ms apart at one screen pixel, then advances the main looper by one
	 * second so the delayed tap handling runs before the caller checks.
	 */
	private static void tapScreen(MapView map, float x, float y) {
		long t = SystemClock.uptimeMillis();
		map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
	}

	/**
	 * Depth-first search from view for the first TextView whose text equals text exactly; returns
	 * null when none matches, so a caller that clicks the result fails with a NullPointerException
	 * if the text is missing.
	 */
	private static View withText(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = withText(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Parses the number before the first space of the units button with the default locale's
	 * NumberFormat, so grouping separators such as in 1,234.5 are read; a label with no space
	 * makes substring throw.
	 */
	private static double shownValue(MapViewActivity activity) throws Exception {
		String text = ((Button) activity.findViewById(R.id.unitsButton)).getText().toString();
		return NumberFormat.getInstance().parse(text.substring(0, text.indexOf(' '))).doubleValue();
	}

	@Test
	public void measuresAnAreaInTheChosenUnits() throws Exception {
		MapViewActivity activity = open(mapIntent(INCIDENTS, "Incident Reports")).get();
		ToggleButton measure = (ToggleButton) activity.findViewById(R.id.measureToggleButton);
		measure.performClick();
		// Checking the tool opens a popup to pick the measure type, and the test picks Area in it.
		PopupWindow choice = shadowOf(activity.getApplication()).getLatestPopupWindow();
		assertTrue(choice.isShowing());
		withText(choice.getContentView(), "Area").performClick();
		assertTrue(measure.isChecked());

		MapView map = activity.mapView;
		// The same three screen points the taps use are converted to map points here, so the
		// expected area is computed apart from the screen's own code.
		Polygon drawn = new Polygon();
		drawn.startPath(map.toMapPoint(50, 50));
		drawn.lineTo(map.toMapPoint(150, 50));
		drawn.lineTo(map.toMapPoint(150, 150));
		tapScreen(map, 50, 50);
		tapScreen(map, 150, 50);
		// Two points enclose no area, so the values panel stays hidden until the third tap.
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.mapview_measurevalues).getVisibility());
		tapScreen(map, 150, 150);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.mapview_measurevalues).getVisibility());
		// the area on an equal-area projection, not on the map's own
		double squareMeters = Math.abs(GeometryEngine.project(drawn, map.getSpatialReference(),
				SpatialReference.create(54034)).calculateArea2D());
		Button units = (Button) activity.findViewById(R.id.unitsButton);
		assertTrue(units.getText().toString().endsWith(" " + activity.getAreaAbbrev()));
		// The shown value may differ from the computed area by 0.1%.
		assertEquals(squareMeters, shownValue(activity), squareMeters / 1000);

		// Square kilometres, chosen from the units list, are shown at once and kept for next time.
		units.performClick();
		AlertDialog list = (AlertDialog) ShadowDialog.getLatestDialog();
		// Item 1 of the units list is square kilometres, so the shown value becomes the area in
		// square metres divided by 1e6, for example 2,500,000 shown as 2.5, within 0.1%.
		list.getListView().performItemClick(null, 1, 1);
		assertFalse(list.isShowing());
		assertTrue(units.getText().toString().endsWith(" " + activity.getAreaAbbrev()));
		assertEquals(squareMeters / 1e6, shownValue(activity), squareMeters / 1e9);
		// The chosen unit is kept as its areaValues entry under the key area in the ArcGISApp
		// preferences.
		assertEquals(activity.areaValues[1],
				activity.getSharedPreferences("ArcGISApp", Context.MODE_PRIVATE).getInt("area", 0));

		// Unchecking the tool ends the measure.
		measure.performClick();
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.mapview_measurevalues).getVisibility());
	}

	@Test
	public void aGpsFixMovesTheMapAndNamesTheAddress() throws Exception {
		final MapViewActivity activity = open(mapIntent(INCIDENTS, "Incident Reports")).get();
		ShadowLocationManager locations = shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE));
		ToggleButton gps = (ToggleButton) activity.findViewById(R.id.gpsToggleButton);

		// With location off, the user is offered the settings instead.
		locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		// With both providers off the toggle stays unchecked and a dialog is shown, which is
		// dismissed before the next try.
		gps.performClick();
		assertFalse(gps.isChecked());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().dismiss();

		// Only the GPS provider needs to be on for the toggle to stay checked.
		locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		gps.performClick();
		assertTrue(gps.isChecked());
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(37.7942);
		fix.setLongitude(-122.3949);
		fix.setAccuracy(5);
		fix.setTime(System.currentTimeMillis());
		fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		locations.simulateLocation(fix);
		// The address for the fix arrives in the background, so the title is polled until it reads
		// the street address.
		await(new Callable<Boolean>() {
			public Boolean call() {
				return "1 Market St".equals(title(activity));
			}
		});
		Point market = mercator(-122.3949, 37.7942);
		assertEquals(market.getX(), activity.mapView.getCenter().getX(), 1);
		assertEquals(market.getY(), activity.mapView.getCenter().getY(), 1);
	}

	/**
	 * Polls with await until the view's text equals the given text exactly.
	 */
	private static void awaitText(final TextView view, final String text) throws Exception {
		await(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(view.getText().toString());
			}
		});
	}

	@Test
	public void aTapOnTheMapNamesTheNearestAddressOrJustTheLocation() throws Exception {
		MapViewActivity activity = open(mapIntent(INCIDENTS, "Incident Reports")).get();
		MapView map = activity.mapView;
		// Dolores Park has a street but no house number.
		ApptestMapSupport.tap(map, mercator(-122.427, 37.7596));
		assertTrue(map.getCallout().isShowing());
		TextView address = (TextView) map.findViewById(R.id.identifyTitleText);
		// The lookup answers later; the callout title gives the street with no house number.
		awaitText(address, "19th St");

		// A second tap only closes the callout; the next one looks up a place with no address near it.
		ApptestMapSupport.tap(map, mercator(-122.447, 37.783));
		assertFalse(map.getCallout().isShowing());
		ApptestMapSupport.tap(map, mercator(-122.447, 37.783));
		// Where no address is found the title falls back to the location string.
		awaitText(address, activity.getString(R.string.location));
	}

	@Test
	public void leavingTheMapSavesItAndOpensTheDashboard() throws Exception {
		MapViewActivity activity = open(mapIntent(INCIDENTS, "Incident Reports")).get();
		activity.mapView.centerAt(mercator(-122.41, 37.78));
		// The title button leaves to the dashboard after saving the map state and item id, which
		// MapUtils is then checked to restore.
		activity.findViewById(R.id.ArcGIS_button).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(DashboardActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(activity.mapView.retainState(), MapUtils.restoreMapState(activity));
		assertEquals(INCIDENTS, MapUtils.restoreMapID(activity));

		// While collecting, the user must first agree to drop the edits.
		activity.findViewById(R.id.mapview_collecttoolsbar).setVisibility(View.VISIBLE);
		activity.findViewById(R.id.ArcGIS_button).performClick();
		// No screen is started while the collect bar is visible; only the confirm dialog is shown.
		assertNull(shadowOf(activity).getNextStartedActivity());
		AlertDialog discard = (AlertDialog) ShadowDialog.getLatestDialog();
		discard.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Once the positive button runs and the looper idles, the bar is hidden and the dashboard
		// starts.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, activity.findViewById(R.id.mapview_collecttoolsbar).getVisibility());
		assertEquals(DashboardActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aMapThatCannotBeOpenedIsReportedAndLeft() throws Exception {
		MapViewActivity activity = open(mapIntent("00000000000000000000000000000000", "Gone")).get();
		// A map that cannot be opened shows an error dialog, and its positive button leads to the
		// dashboard.
		AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(error.isShowing());
		error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(DashboardActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	/** Chooses the item of the map screen's options menu that has this title. */
	private static void choose(Activity activity, String title) {
		// The activity fills a RoboMenu with its real options menu; the item is matched by title
		// and handed to onOptionsItemSelected, and a title that is not found fails the test.
		Menu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		for (int i = 0; i < menu.size(); i++) {
			if (title.equals(menu.getItem(i).getTitle().toString())) {
				activity.onOptionsItemSelected(menu.getItem(i));
				return;
			}
		}
		throw new AssertionError("no menu item " + title);
	}

	@Test
	public void theLayersScreenTurnsAMapLayerOff() throws Exception {
		MapViewActivity activity = open(mapIntent(INCIDENTS, "Incident Reports")).get();
		choose(activity, "Map Layers");
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(MapLayersActivity.class.getName(), started.intent.getComponent().getClassName());
		// Names and flags run bottom to top: Streets is the basemap at index 0 and Closures the
		// top layer at index 2.
		assertArrayEquals(new String[] { "Streets", "Incidents", "Closures" }, started.intent.getStringArrayExtra("MAP_LAYERS_NAMES"));
		assertArrayEquals(new boolean[] { true, true, true }, started.intent.getBooleanArrayExtra("MAP_LAYERS_ENABLED"));

		// The user unchecks the closures, listed first as the top layer, and goes back to the map.
		MapLayersActivity layers = Robolectric.buildActivity(MapLayersActivity.class, started.intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) layers.findViewById(R.id.mapLayersListView);
		// Child 1 is the first row under the Map Layers header, the top layer Closures, so
		// unchecking it sends false at index 2.
		list.getChildAt(1).findViewById(R.id.layer_enabled).performClick();
		layers.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The layers screen's result is handed back by hand, as the framework would after back,
		// and then only layer 2 is hidden.
		shadowOf(activity).receiveResult(started.intent, shadowOf(layers).getResultCode(), shadowOf(layers).getResultIntent());
		assertTrue(activity.mapView.getLayers()[0].isVisible());
		assertTrue(activity.mapView.getLayers()[1].isVisible());
		assertFalse(activity.mapView.getLayers()[2].isVisible());
	}

	/** Chooses the map screen's map details and waits for the details screen it starts. */
	private static Intent mapDetails(final MapViewActivity activity) throws Exception {
		// The details screen may be started only after background work, so the started activity is
		// polled.
		choose(activity, "Map Details");
		// A one-element array lets the anonymous callable hand out the intent it finds.
		final Intent[] started = new Intent[1];
		await(new Callable<Boolean>() {
			public Boolean call() {
				started[0] = shadowOf(activity).getNextStartedActivity();
				return started[0] != null;
			}
		});
		assertEquals(MapDetailsActivity.class.getName(), started[0].getComponent().getClassName());
		return started[0];
	}

	@Test
	public void theMapDetailsOpenForTheShownMapAndReturnToIt() throws Exception {
		// the start map, with another item's details left from a list screen
		MapDetailsActivity.setItem(null);
		ActivityController<MapViewActivity> controller = open(new Intent());
		Intent started = mapDetails(controller.get());
		// FROMMAPVIEW marks the details as opened from the map screen.
		assertTrue(started.getBooleanExtra("FROMMAPVIEW", false));
		MapDetailsActivity details = Robolectric.buildActivity(MapDetailsActivity.class, started).setup().get();
		assertEquals("City Streets", ((TextView) details.findViewById(R.id.webMapTitle)).getText().toString());
		// Its map menu only returns to this map.
		shadowOf(details).clickMenuItem(R.id.menu_MapView);
		assertTrue(details.isFinishing());
		// Going back to the map only finishes the details and starts no new map screen.
		assertNull(shadowOf(details).getNextStartedActivity());

		// a map opened from a list
		controller.newIntent(mapIntent(INCIDENTS, "Incident Reports"));
		awaitMap(controller.get());
		started = mapDetails(controller.get());
		details = Robolectric.buildActivity(MapDetailsActivity.class, started).setup().get();
		assertEquals("Incident Reports", ((TextView) details.findViewById(R.id.webMapTitle)).getText().toString());
	}
}
