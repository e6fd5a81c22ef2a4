package com.esri.android.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The list of one gallery category: paging as it scrolls, and a failed load. */
@RunWith(RobolectricTestRunner.class)
public class QueryMapActivityTest {

	@Test
	public void scrollingToTheEndLoadsTheLastPageThenAsksNoMore() throws Exception {
		QueryMapActivity query = BrowseSupport.openCategory(R.id.mostPopular);
		ListView list = (ListView) query.findViewById(R.id.searchMapListView);
		assertEquals(10, list.getCount() - list.getFooterViewsCount());
		// the last map row: the loading row below it is no map and can't be selected
		list.setSelection(list.getCount() - 2);
		BrowseSupport.layout(query);
		// while the next page loads, the list takes no tap on the loading row, only on map rows
		assertFalse(list.getAdapter().isEnabled(list.getCount() - 1));
		assertTrue(list.getAdapter().isEnabled(list.getCount() - 2));
		assertEquals(1, BrowseSupport.runServices());
		BrowseSupport.layout(query);
		assertEquals(0, list.getFooterViewsCount());
		assertEquals(12, list.getCount());
		assertTrue(BrowseSupport.titles(list).contains("City Streets"));
		list.setSelection(0);
		BrowseSupport.layout(query);
		list.setSelection(list.getCount() - 1);
		BrowseSupport.layout(query);
		assertEquals(0, BrowseSupport.runServices());
	}

	@Test
	public void aFailedLoadOffersTryAgainWhichLoadsTheMaps() throws Exception {
		// The thumbnail cache cannot be written while a file stands where its folder belongs.
		File cache = new File(MapUtils.getAppDirectory(BrowseSupport.app(), "cache"));
		MapUtils.clearAppDirectory(BrowseSupport.app(), "cache");
		assertTrue(cache.createNewFile());
		Intent intent = new Intent().setClassName(QueryMapActivity.class.getPackage().getName(), QueryMapActivity.class.getName())
				.putExtra("QUERY", "").putExtra("GROUP", 8);
		QueryMapActivity query = Robolectric.buildActivity(QueryMapActivity.class, intent).setup().get();
		BrowseSupport.runServices();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(query.getString(R.string.map_failed_load_network), shadowOf(dialog).getMessage().toString());
		assertTrue(cache.delete());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, BrowseSupport.runServices());
		BrowseSupport.layout(query);
		ListView list = (ListView) query.findViewById(R.id.searchMapListView);
		assertEquals("Wildfire Perimeters", BrowseSupport.titles(list).get(0));
	}
}
