package com.esri.android.client;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.esri.android.client.webmap.FindMapService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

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

}
