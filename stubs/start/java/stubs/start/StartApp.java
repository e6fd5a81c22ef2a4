/*
 * The start: stands in for the device's launcher. Starts the stub server, asks the package manager
 * for the launcher activity named in the manifest and builds it from that intent, then follows each
 * activity the app starts itself, printing every screen shown with its visible texts and saving a
 * PNG of the last one next to the app's resource package. The build hands it the app's manifest and
 * resources. Its name does not match the test patterns, so only -Dtest=StartApp runs it.
 */
package stubs.start;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.StubServer;

@RunWith(StartApp.HostRunner.class)
public class StartApp {

	/** Time given to each screen to start the next one; the last screen gets all of it. */
	private static final long WAIT_MILLIS = 15000;

	/**
	 * Runs the one start method for this host: native graphics on Linux x86_64, macOS and Windows;
	 * on Linux Arm, where native drawing has not been tried, the legacy graphics draw the PNG, which
	 * then holds rectangles, colours and bitmaps but no text.
	 */
	public static class HostRunner extends RobolectricTestRunner {
		public HostRunner(Class<?> testClass) throws InitializationError {
			super(testClass);
		}

		@Override
		protected List<FrameworkMethod> getChildren() {
			String os = System.getProperty("os.name").toLowerCase();
			String arch = System.getProperty("os.arch").toLowerCase();
			boolean nativeGraphics = !os.contains("linux") || arch.equals("amd64") || arch.equals("x86_64");
			String wanted = nativeGraphics ? "startNative" : "startLegacy";
			List<FrameworkMethod> children = new ArrayList<FrameworkMethod>();
			for (FrameworkMethod method : super.getChildren()) {
				if (method.getMethod().getName().equals(wanted))
					children.add(method);
			}
			return children;
		}
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void startNative() throws Exception {
		start();
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.LEGACY)
	public void startLegacy() throws Exception {
		start();
	}

	private void start() throws Exception {
		StubServer.start();
		Application app = RuntimeEnvironment.getApplication();
		System.out.println("application " + app.getClass().getName());
		Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertNotNull("no launcher activity: the app's manifest was not loaded (see the build's app-test-config)", next);
		ActivityController<? extends Activity> controller = null;
		while (next != null) {
			// As on a device: the screen left pauses, the new one is created and resumed, then the old one stops.
			ActivityController<? extends Activity> previous = controller;
			if (previous != null)
				previous.pause();
			Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
			controller = Robolectric.buildActivity(type, next).setup();
			if (previous != null) {
				previous.stop();
				if (previous.get().isFinishing())
					previous.destroy();
			}
			next = awaitNextActivity(app);
			print(controller.get());
		}
		save(controller.get());
	}

	/** Runs the main looper, with real time passing for the app's threads, until the app starts an activity of its own. */
	private Intent awaitNextActivity(Application app) throws InterruptedException {
		long end = System.currentTimeMillis() + WAIT_MILLIS;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(50);
			Intent intent = shadowOf(app).getNextStartedActivity();
			if (intent == null)
				continue;
			if (intent.getComponent() == null) {
				ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
				if (info != null)
					intent.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
			}
			if (intent.getComponent() != null && intent.getComponent().getPackageName().equals(app.getPackageName()))
				return intent;
			System.out.println("  (leaves the app: " + intent + ")");
		}
		return null;
	}

	private void print(Activity activity) {
		System.out.println("activity " + activity.getClass().getName() + (activity.isFinishing() ? " (finished)" : ""));
		List<String> texts = new ArrayList<String>();
		collectTexts(activity.getWindow().getDecorView(), texts);
		for (String text : texts)
			System.out.println("  " + text);
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (!dialog.isShowing() || dialog.getOwnerActivity() != null && dialog.getOwnerActivity() != activity)
				continue;
			System.out.println("  dialog " + dialog.getClass().getSimpleName());
			texts.clear();
			collectTexts(dialog.getWindow().getDecorView(), texts);
			for (String text : texts)
				System.out.println("    " + text);
		}
	}

	private void collectTexts(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.toString().trim().length() > 0)
				texts.add(text.toString().trim().replace('\n', ' '));
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++)
				collectTexts(group.getChildAt(i), texts);
		}
	}

	/** Draws the activity's window into a PNG in the build directory. */
	private void save(Activity activity) throws Exception {
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File(buildDirectory(), "start-" + activity.getClass().getSimpleName() + ".png");
		OutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screen saved to " + file);
	}

	/** The directory holding the app's resource package, as named in the build's test configuration. */
	private File buildDirectory() throws Exception {
		Properties config = new Properties();
		InputStream in = StartApp.class.getClassLoader().getResourceAsStream("com/android/tools/test_config.properties");
		if (in == null)
			return new File("target");
		config.load(in);
		in.close();
		return new File(config.getProperty("android_resource_apk")).getParentFile();
	}
}
