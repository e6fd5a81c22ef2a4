package com.esri.android.map;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.Robolectric;

/** Puts a map view on a 480 x 800 screen, as the map tests need it. */
final class MapTestSupport {

	private MapTestSupport() {
	}

	/** A new map view, laid out on the screen of a new activity. */
	static MapView newMap() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		return show(activity, new MapView(activity));
	}

	/** Makes the map the activity's content and lays it out. */
	static MapView show(Activity activity, MapView map) {
		activity.setContentView(map, new ViewGroup.LayoutParams(480, 800));
		map.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		map.layout(0, 0, 480, 800);
		return map;
	}
}
