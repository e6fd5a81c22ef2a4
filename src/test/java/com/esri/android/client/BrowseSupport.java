package com.esri.android.client;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.esri.android.client.webmap.FindMapService;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import stubs.server.StubServer;

/** Shared steps of the browse tests: the services the app starts, run as the system would, and what a list shows. */
final class BrowseSupport {

	private BrowseSupport() {
	}

	/**
	 * The test framework's stand-in for a tab screen hands out a tab host of its own, outside the
	 * layout; this one hands out the tab host of the screen's layout, as the platform does.
	 */
	@Implements(TabActivity.class)
	public static class LayoutTabHost extends ShadowActivityGroup {
		@RealObject
		private TabActivity activity;

		@Implementation
		protected TabHost getTabHost() {
			return (TabHost) activity.findViewById(android.R.id.tabhost);
		}
	}

	static Application app() {
		StubServer.start();
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Runs each FindMapService request the app has started, in order, as the system would: the
	 * service is created and handed the intent. Returns the number of requests run.
	 */
	static int runServices() {
		int count = 0;
		Intent intent;
		while ((intent = shadowOf(app()).getNextStartedService()) != null) {
			if (!FindMapService.class.getName().equals(intent.getComponent().getClassName()))
				continue;
			// The system hands the service its own copy of the request, lists included.
			for (String key : intent.getExtras().keySet()) {
				if (intent.getExtras().get(key) instanceof ArrayList)
					intent.putStringArrayListExtra(key, new ArrayList<String>(intent.getStringArrayListExtra(key)));
			}
			ServiceController<FindMapService> service = Robolectric.buildService(FindMapService.class, intent).create();
			ReflectionHelpers.callInstanceMethod(service.get(), "onHandleIntent", ClassParameter.from(Intent.class, intent));
			service.destroy();
			shadowOf(Looper.getMainLooper()).idle();
			count++;
			assertTrue("the app keeps asking the service", count < 20);
		}
		return count;
	}

	/** The next activity the app started, or null. */
	static Intent nextActivity() {
		return shadowOf(app()).getNextStartedActivity();
	}

	/** Runs the main looper, with the app's background tasks running, until the app starts an activity. */
	static Intent awaitActivity() throws InterruptedException {
		Intent intent = null;
		for (int i = 0; i < 400 && intent == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			intent = nextActivity();
			if (intent == null)
				Thread.sleep(25);
		}
		assertNotNull("no activity was started", intent);
		return intent;
	}

	/** Opens the gallery category the given button shows and loads its first page of maps. */
	static QueryMapActivity openCategory(int buttonId) {
		GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
		gallery.findViewById(buttonId).performClick();
		QueryMapActivity query = Robolectric.buildActivity(QueryMapActivity.class, nextActivity()).setup().get();
		runServices();
		layout(query);
		return query;
	}

	/** Taps a row of a list, as the user would, and returns the quick actions it shows. */
	static ViewGroup tapRow(ListView list, int position) {
		list.performItemClick(list.getChildAt(position), position, 0);
		shadowOf(Looper.getMainLooper()).idle();
		return (ViewGroup) shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.quickaction);
	}

	/** The quick action with the given text. */
	static View action(ViewGroup actions, String text) {
		for (int i = 0; i < actions.getChildCount(); i++) {
			View child = actions.getChildAt(i);
			if (child instanceof TextView && text.equals(((TextView) child).getText().toString()))
				return child;
		}
		throw new AssertionError("no quick action " + text);
	}

	/** Lays the screen out at phone size so lists make their rows. */
	static void layout(Activity activity) {
		View root = activity.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The titles in the rows a list shows. */
	static List<String> titles(ListView list) {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView title = (TextView) list.getChildAt(i).findViewById(R.id.webMapTitle);
			if (title != null)
				titles.add(title.getText().toString());
		}
		return titles;
	}
}
