package com.esri.android.client;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.Application;
import android.app.TabActivity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.ResultReceiver;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.AbsListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.esri.android.client.webmap.FindMapService;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import stubs.server.StubServer;

/** Shared steps of the server, settings, search and layer screen tests. */
final class ApptestServersSupport {

	private ApptestServersSupport() {
	}

	/*
	 * The framework's activity stand-in shows managed dialogs without creating them first, so a
	 * dialog's views are missing in onPrepareDialog; this puts the platform's managed dialogs back.
	 */
	@Implements(Activity.class)
	public static class PlatformDialogs extends ShadowActivity {
		@RealObject
		private Activity activity;

		@Implementation
		protected boolean showDialog(int id, Bundle args) {
			return reflector(ManagedDialogs.class, activity).showDialog(id, args);
		}

		@Implementation
		protected void showDialog(int id) {
			reflector(ManagedDialogs.class, activity).showDialog(id);
		}

		@Implementation
		protected void dismissDialog(int id) {
			reflector(ManagedDialogs.class, activity).dismissDialog(id);
		}

		@Implementation
		protected void removeDialog(int id) {
			reflector(ManagedDialogs.class, activity).removeDialog(id);
		}
	}

	@ForType(Activity.class)
	interface ManagedDialogs {
		@Direct
		boolean showDialog(int id, Bundle args);

		@Direct
		void showDialog(int id);

		@Direct
		void dismissDialog(int id);

		@Direct
		void removeDialog(int id);
	}

	/*
	 * The test framework's own tab stand-ins keep tabs apart from the layout; these empty shadows
	 * put the platform's tab host, tab spec and tab activity back (with @Config(shadows = ...)).
	 */
	@Implements(TabActivity.class)
	public static class PlatformTabActivity extends ShadowActivityGroup {
	}

	@Implements(TabHost.class)
	public static class PlatformTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class PlatformTabSpec {
	}

	static Application app() {
		StubServer.start();
		return RuntimeEnvironment.getApplication();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** Runs, as the system would, each FindMapService request the app has started, until none is left. */
	static void runServices() throws Exception {
		idle();
		while (BrowseSupport.runServices() > 0)
			idle();
	}

	/** Signs in through the service, as the dashboard does. */
	static void signIn(String user, String password) throws Exception {
		Intent intent = new Intent(app(), FindMapService.class);
		intent.putExtra("USERNAME", user);
		intent.putExtra("PASSWORD", password);
		intent.putExtra("RESULTRECEIVER", new ResultReceiver(null));
		app().startService(intent);
		runServices();
	}

	/** Runs the main looper while the app's background tasks work, until the condition holds or 10 s pass. */
	static boolean await(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call() && System.currentTimeMillis() < end) {
			idle();
			Thread.sleep(20);
		}
		return condition.call();
	}

	/** Whether the search history holds this many searches. */
	static Callable<Boolean> savedSearches(final int count) {
		return new Callable<Boolean>() {
			public Boolean call() {
				Cursor saved = app().getContentResolver().query(
						Uri.parse("content://" + SearchBingRecentSuggestionsProvider.AUTHORITY + "/suggestions"), null, null, null, null);
				try {
					return saved.getCount() == count;
				} finally {
					saved.close();
				}
			}
		};
	}

	/** Forgets the servers an earlier test left in the service, as a new process would. */
	static void forgetServers() throws Exception {
		java.lang.reflect.Field prefs = FindMapService.class.getDeclaredField("mobileServerPrefs");
		prefs.setAccessible(true);
		prefs.set(null, null);
		FindMapService.getMobileServers().clear();
	}

	/** Texts of the shown text views under a view. */
	static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		collect(view, texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			texts.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), texts);
	}

	/** The shown row of a list that holds this text. */
	static View rowWithText(AbsListView list, String text) {
		for (int i = 0; i < list.getChildCount(); i++)
			if (texts(list.getChildAt(i)).contains(text))
				return list.getChildAt(i);
		throw new AssertionError(text + " not shown in " + texts(list));
	}

	/** Taps a shown row of a list. */
	static void tap(AbsListView list, View row) {
		int position = list.getFirstVisiblePosition() + list.indexOfChild(row);
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
		idle();
	}

	/** Clicks the first shown view with this text under a view. */
	static void click(View root, String text) {
		ArrayList<View> found = new ArrayList<View>();
		root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
		idle();
	}

	/** The window added last, such as a shown pop-up. */
	static View topWindow() {
		String[] names = WindowManagerGlobal.getInstance().getViewRootNames();
		return WindowManagerGlobal.getInstance().getRootView(names[names.length - 1]);
	}
}
