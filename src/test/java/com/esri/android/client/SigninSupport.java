package com.esri.android.client;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.esri.android.client.webmap.FindMapService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/** Runs what the sign-in screens hand to the system: started services and background requests. */
final class SigninSupport {

	private SigninSupport() {
	}

	/** Runs the next service the app started as the system would, then delivers its results. */
	static Intent runNextService() {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = shadowOf(app).getNextStartedService();
		FindMapService service = Robolectric.buildService(FindMapService.class, intent).create().get();
		ReflectionHelpers.callInstanceMethod(service, "onHandleIntent", ClassParameter.from(Intent.class, intent));
		shadowOf(Looper.getMainLooper()).idle();
		return intent;
	}

	/** Lets the main looper run until the condition holds or a few seconds pass. */
	static boolean await(Condition condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.holds())
				return true;
			Thread.sleep(50);
		}
		return false;
	}

	interface Condition {
		boolean holds();
	}

	/**
	 * The test framework shows managed dialogs without creating them first, which the dashboard's
	 * onPrepareDialog can't take; this puts the platform's managed dialogs back.
	 */
	@Implements(Activity.class)
	public static class ShadowManagedDialogs extends ShadowActivity {
		@RealObject
		private Activity activity;

		@Implementation
		protected void showDialog(int id) {
			reflector(ActivityDialogs.class, activity).showDialog(id);
		}

		@Implementation
		protected boolean showDialog(int id, Bundle args) {
			return reflector(ActivityDialogs.class, activity).showDialog(id, args);
		}

		@Implementation
		protected void dismissDialog(int id) {
			reflector(ActivityDialogs.class, activity).dismissDialog(id);
		}

		@Implementation
		protected void removeDialog(int id) {
			reflector(ActivityDialogs.class, activity).removeDialog(id);
		}
	}

	@ForType(Activity.class)
	interface ActivityDialogs {
		@Direct
		void showDialog(int id);

		@Direct
		boolean showDialog(int id, Bundle args);

		@Direct
		void dismissDialog(int id);

		@Direct
		void removeDialog(int id);
	}
}
