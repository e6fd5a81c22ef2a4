/*
 * Follows a place found by search from the map screen's callout to its detail screen. A
 * FindPlaceCandidate goes into the SELECTED_SEARCH_RESULT extra, next to a map address. Once the
 * callout view exists, clicking it starts FoundLocationActivity, and that intent is passed on so
 * the detail screen reads the same candidate. The detail screen must show the address, the
 * coordinates in the map screen's own format, the confidence label and an image, and it finishes
 * when its back button is pressed.
 */
package com.esri.android.client;

import static com.esri.android.client.ApptestServersSupport.app;
import static com.esri.android.client.ApptestServersSupport.await;
import static com.esri.android.client.ApptestServersSupport.idle;
import static com.esri.android.client.ApptestServersSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.esri.core.geometry.Point;
import com.esri.core.geometry.SpatialReference;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FoundLocationActivityTest {

	@Test
	public void theFoundPlacesCalloutOpensItsAddressCoordinatesAndConfidence() throws Exception {
		// The point is longitude, then latitude, in WGS 84 (wkid 4326); the score of 95 is what
		// the detail screen shows as High.
		FindPlaceCandidate park = new FindPlaceCandidate("Dolores Park, 19th St, San Francisco, California",
				new Point(-122.427, 37.7596), null, 95, SpatialReference.create(4326));
		Intent fromSearch = new Intent(app(), MapViewActivity.class).putExtra("SELECTED_SEARCH_RESULT", park)
				.putExtra("MAPURLS", "http://www.arcgis.com/home/item.html?id=d5e02a0c1f2b4ec399823fdd3c2fdebd");
		final MapViewActivity map = Robolectric.buildActivity(MapViewActivity.class, fromSearch).setup().get();
		// The callout view may not exist right after setup, so the test waits through await until
		// findViewById finds it.
		assertTrue(await(new Callable<Boolean>() {
			public Boolean call() {
				return map.findViewById(R.id.identifyContentCallout) != null;
			}
		}));
		map.findViewById(R.id.identifyContentCallout).performClick();
		Intent details = shadowOf(app()).getNextStartedActivity();
		assertEquals(FoundLocationActivity.class.getName(), details.getComponent().getClassName());

		FoundLocationActivity activity = Robolectric.buildActivity(FoundLocationActivity.class, details).setup().get();
		assertEquals("Dolores Park, 19th St, San Francisco, California", texts(activity.findViewById(R.id.addressText)).get(0));
		// Comparing against formatLatLon ties the check to the map screen's own coordinate format
		// instead of a fixed string.
		assertEquals(map.formatLatLon(new Point(-122.427, 37.7596)), texts(activity.findViewById(R.id.latLongText)).get(0));
		assertEquals("High", texts(activity.findViewById(R.id.matchConfidence)).get(0));
		assertNotNull(((BitmapDrawable) ((ImageView) activity.findViewById(R.id.locationImageView)).getDrawable()).getBitmap());
		activity.findViewById(R.id.ArcGIS_button).performClick();
		idle();
		// The back button ends the screen, so the activity is finishing after the click.
		assertTrue(activity.isFinishing());
	}
}
