package com.esri.android.client;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.esri.android.map.MapView;
import com.esri.core.geometry.Point;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import stubs.server.StubServer;

/** Opens the map screen against the stub server and drives it as a user would. */
public final class ApptestMapSupport {

	public static final String INCIDENTS = "d5e02a0c1f2b4ec399823fdd3c2fdebd";
	public static final String STREETS = "c03a526d94704bfb839445e80de95495";
	public static final String FEATURES = "http://tasks.arcgis.com/ArcGIS/rest/services/Incidents/FeatureServer/0";

	private ApptestMapSupport() {
	}

	/** The launch intent the portal screens build for a web map item. */
	public static Intent mapIntent(String id, String title) {
		return new Intent().putExtra("MAPURLS", "http://www.arcgis.com/home/item.html?id=" + id)
				.putExtra("MAPID", id).putExtra("TITLE", title);
	}

	/** Starts the map screen and waits until its map has loaded. */
	public static ActivityController<MapViewActivity> open(Intent intent) throws Exception {
		StubServer.start();
		ActivityController<MapViewActivity> controller = Robolectric.buildActivity(MapViewActivity.class, intent).setup();
		awaitMap(controller.get());
		return controller;
	}

	public static void awaitMap(final MapViewActivity activity) throws Exception {
		await(new Callable<Boolean>() {
			public Boolean call() {
				return activity.findViewById(R.id.progressbar).getVisibility() != View.VISIBLE;
			}
		});
	}

	/** Runs the main looper until the condition holds (background tasks post their results to it). */
	public static void await(Callable<Boolean> condition) throws Exception {
		// the sandbox's clock stands still, so the wait is counted in steps
		for (int steps = 0; !condition.call(); steps++) {
			if (steps == 1000) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A finger tap on the map at a map point. */
	public static void tap(MapView map, Point mapPoint) {
		Point screen = map.toScreenPoint(mapPoint);
		long t = SystemClock.uptimeMillis();
		map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, (float) screen.getX(), (float) screen.getY(), 0));
		map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, (float) screen.getX(), (float) screen.getY(), 0));
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
	}

	/** A feature service layer's answer to a query, read straight from the server. */
	public static String queryFeatures(String layer, String where) throws Exception {
		InputStream in = new URL(layer + "/query?f=json&outFields=*&where=" + java.net.URLEncoder.encode(where, "UTF-8"))
				.openStream();
		try {
			return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		} finally {
			in.close();
		}
	}
}
