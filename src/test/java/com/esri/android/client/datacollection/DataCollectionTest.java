/*
 * Checks the map screen's data collection against the test feature server that ApptestMapSupport
 * serves. New point and line features are created through the collect toggle, the template chooser
 * and the popup. Existing features are opened by tapping them and are then edited, moved, deleted
 * or given an attachment. Every result is checked by querying the server, through queryFeatures
 * and count. The per-screen state lives in the DataCollectionTouchListener fields mapView2,
 * popupContainer and popupDialog. Steps that finish in the background are waited on by polling a
 * condition with await.
 */
package com.esri.android.client.datacollection;

import static com.esri.android.client.ApptestMapSupport.FEATURES;
import static com.esri.android.client.ApptestMapSupport.INCIDENTS;
import static com.esri.android.client.ApptestMapSupport.STREETS;
import static com.esri.android.client.ApptestMapSupport.awaitMap;
import static com.esri.android.client.ApptestMapSupport.await;
import static com.esri.android.client.ApptestMapSupport.mapIntent;
import static com.esri.android.client.ApptestMapSupport.open;
import static com.esri.android.client.ApptestMapSupport.queryFeatures;
import static com.esri.android.client.ApptestMapSupport.tap;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextView;

import com.esri.android.client.MapViewActivity;
import com.esri.android.client.R;
import com.esri.android.map.PopupContainer;
import com.esri.android.map.ags.ArcGISFeatureLayer;
import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.Polyline;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DataCollectionTest {

	// the popup's edit buttons
	private static final int EDIT = 11;
	/**
	 * These ids are looked up on the popup, so they must match the ids the popup gives its
	 * buttons.
	 */
	private static final int SAVE = 12;
	private static final int DELETE = 13;
	/**
	 * GEOMETRY hides the popup and shows the collect tools bar, so the shape can be drawn on the
	 * map.
	 */
	private static final int GEOMETRY = 14;

	/**
	 * The cast requires the activity's touch listener to be the data collection one; any other
	 * listener throws.
	 */
	private static DataCollectionTouchListener session(MapViewActivity activity) {
		return (DataCollectionTouchListener) activity.getTouchListener();
	}

	/** Taps a feature, then its callout, and returns the popup that opens. */
	private static PopupContainer openFeature(MapViewActivity activity, Point feature) throws Exception {
		final DataCollectionTouchListener session = session(activity);
		// close enough that no other feature is in reach of the finger
		session.mapView2.setExtent(new Envelope(feature.getX() - 200, feature.getY() - 200, feature.getX() + 200,
				feature.getY() + 200), 0);
		// the layer fetches the features of the new extent in the background
		final ArcGISFeatureLayer layer = (ArcGISFeatureLayer) session.mapView2.getLayers()[1];
		// The screen point is computed after the extent is set, because it depends on that extent.
		final Point screen = session.mapView2.toScreenPoint(feature);
		// Waits until the layer holds a graphic within 20 pixels of the point, so that the tap
		// lands on a loaded feature.
		await(new Callable<Boolean>() {
			public Boolean call() {
				int[] ids = layer.getGraphicIDs((float) screen.getX(), (float) screen.getY(), 20);
				return ids != null && ids.length > 0;
			}
		});
		tap(session.mapView2, feature);
		// The tap starts an identify, and the popup container fills asynchronously.
		await(new Callable<Boolean>() {
			public Boolean call() {
				return session.popupContainer != null && session.popupContainer.getPopupCount() > 0;
			}
		});
		assertTrue(session.mapView2.getCallout().isShowing());
		// The callout shows first, and clicking its content opens the popup dialog.
		session.mapView2.findViewById(R.id.identifyContentCallout).performClick();
		assertTrue(session.popupDialog.isShowing());
		// Exactly one popup confirms that only the intended feature was hit.
		assertEquals(1, session.popupContainer.getPopupCount());
		return session.popupContainer;
	}

	/**
	 * Success is only signalled by the edit_successful toast; the progress bar must be hidden by
	 * then.
	 */
	private static void awaitSaved(final MapViewActivity activity) throws Exception {
		await(new Callable<Boolean>() {
			public Boolean call() {
				return activity.getString(R.string.edit_successful).equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertEquals(View.GONE, activity.findViewById(R.id.progressbar).getVisibility());
	}

	private static int count(String where) throws Exception {
		// Counts the features in the reply by its "attributes" keys: a reply with two features
		// splits into three pieces and gives 2, and an empty reply gives one piece and 0.
		return queryFeatures(FEATURES, where).split("\"attributes\"").length - 1;
	}

	/**
	 * Searches depth first and returns the first match in child order. A null text matches any
	 * view of the type, while a given text requires the type to be a TextView, because of the
	 * cast.
	 */
	private static <T extends View> T find(View view, Class<T> type, String text) {
		if (type.isInstance(view) && (text == null || text.equals(((TextView) view).getText().toString()))) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Types a value into the popup's editor of the field with this label. */
	private static void type(PopupContainer popup, String label, String value) {
		// The editor is taken to be the sibling directly after the label in the same parent.
		TextView labelView = find(popup, TextView.class, label);
		ViewGroup fields = (ViewGroup) labelView.getParent();
		TextView editor = (TextView) fields.getChildAt(fields.indexOfChild(labelView) + 1);
		// Editors are enabled only in edit mode, so typing before Edit fails here.
		assertTrue(editor.isEnabled());
		// Focus comes before the text is set, as it would when a user types into the field.
		editor.requestFocus();
		editor.setText(value);
	}

	@Test
	public void collectsANewFeatureThroughTheTemplateChooserAndPopup() throws Exception {
		MapViewActivity activity = open(mapIntent(INCIDENTS, "Incident Reports")).get();
		// Takes a baseline so the check after saving can expect exactly one more feature.
		int graffiti = count("kind=2");
		activity.findViewById(R.id.collectToggleButton).performClick();
		AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(chooser.isShowing());
		ListView templates = (ListView) chooser.findViewById(R.id.edit_templatelistView);
		// each layer's name, then one row per template
		assertEquals(6, templates.getAdapter().getCount());
		View row = templates.getAdapter().getView(2, null, templates);
		assertEquals("Graffiti", ((TextView) row.findViewById(R.id.legendlabel)).getText().toString());
		// Picking a template closes the chooser and opens a popup for the new feature.
		templates.performItemClick(row, 2, 2);
		assertFalse(chooser.isShowing());

		DataCollectionTouchListener session = session(activity);
		PopupContainer popup = session.popupContainer;
		assertTrue(session.popupDialog.isShowing());
		// Save stays hidden until a geometry has been accepted.
		assertEquals(View.GONE, popup.findViewById(SAVE).getVisibility());
		popup.findViewById(GEOMETRY).performClick();
		assertFalse(session.popupDialog.isShowing());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.mapview_collecttoolsbar).getVisibility());

		Point place = new Point(-13627000, 4546000);
		tap(session(activity).mapView2, place);
		// Accepting the tapped point returns to the popup, and Save then shows.
		activity.findViewById(R.id.acceptButton).performClick();
		assertTrue(session.popupDialog.isShowing());
		assertEquals(View.VISIBLE, popup.findViewById(SAVE).getVisibility());
		type(popup, "Description", "Graffiti on Howard St");
		popup.findViewById(SAVE).performClick();
		awaitSaved(activity);
		assertEquals(graffiti + 1, count("kind=2"));
		// Exactly one stored feature has the typed description.
		assertEquals(1, count("description='Graffiti on Howard St' AND kind=2"));
		// After saving, the collect tools bar is hidden again.
		assertEquals(View.GONE, activity.findViewById(R.id.mapview_collecttoolsbar).getVisibility());
	}

	/** Chooses the "Road closure" line template and starts drawing its line. */
	private static DataCollectionTouchListener startRoadClosure(MapViewActivity activity) {
		activity.findViewById(R.id.collectToggleButton).performClick();
		ListView templates = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.edit_templatelistView);
		// Row 5 is the "Road closure" template.
		View row = templates.getAdapter().getView(5, null, templates);
		assertEquals("Road closure", ((TextView) row.findViewById(R.id.legendlabel)).getText().toString());
		templates.performItemClick(row, 5, 5);

		DataCollectionTouchListener session = session(activity);
		session.popupContainer.findViewById(GEOMETRY).performClick();
		// The template sets the sketch to polyline, so each tap adds a vertex.
		assertEquals(SketchType.POLYLINE, session.getGeometryType());
		// This extent keeps every point tapped later in these tests on screen.
		session.mapView2.setExtent(new Envelope(-13628000, 4546500, -13626700, 4547200), 0);
		return session;
	}

	@Test
	public void collectsALineTapByTap() throws Exception {
		MapViewActivity activity = open(mapIntent(INCIDENTS, "Incident Reports")).get();
		DataCollectionTouchListener session = startRoadClosure(activity);
		PopupContainer popup = session.popupContainer;
		tap(session.mapView2, new Point(-13627600, 4546900));
		tap(session.mapView2, new Point(-13627100, 4546800));
		activity.findViewById(R.id.acceptButton).performClick();
		type(popup, "Description", "Water main on 16th St");
		type(popup, "Lanes", "2");
		popup.findViewById(SAVE).performClick();
		awaitSaved(activity);
		// The line features are queried from layer 1 of the service; for example, a URL ending in
		// "/0" becomes one ending in "/1".
		String stored = queryFeatures(FEATURES.replace("/0", "/1"), "lanes=2 AND description='Water main on 16th St'");
		// The pattern matches only a single path of exactly two vertices: groups 1 and 2 are the
		// first x and y, groups 3 and 4 the second.
		Matcher path = Pattern.compile("\"paths\":\\[\\[\\[([-0-9.E]+),([-0-9.E]+)\\],\\[([-0-9.E]+),([-0-9.E]+)\\]\\]\\]").matcher(stored);
		assertTrue(stored, path.find());
		// The stored vertices are compared within 1 map unit of the tapped points.
		assertEquals(-13627600, Double.parseDouble(path.group(1)), 1);
		assertEquals(4546800, Double.parseDouble(path.group(4)), 1);
	}

	@Test
	public void aClearedSketchTakenBackStartsFromNothingSelected() throws Exception {
		MapViewActivity activity = open(mapIntent(INCIDENTS, "Incident Reports")).get();
		DataCollectionTouchListener session = startRoadClosure(activity);
		tap(session.mapView2, new Point(-13627600, 4546900));
		tap(session.mapView2, new Point(-13627100, 4546800));
		// the last vertex tapped again is selected, then the sketch is cleared
		tap(session.mapView2, new Point(-13627100, 4546800));
		// Trash clears the sketch, and the next tap begins a new sketch.
		activity.findViewById(R.id.trashButton).performClick();
		tap(session.mapView2, new Point(-13627500, 4547000));
		// undo goes back to the cleared sketch, and new taps start a new line
		activity.findViewById(R.id.undoButton).performClick();
		tap(session.mapView2, new Point(-13627400, 4546600));
		tap(session.mapView2, new Point(-13627000, 4546700));
		// Only the two taps after the undo remain, which shows the sketch it returned to was
		// empty.
		Polyline line = (Polyline) session.getGeometry();
		assertEquals(2, line.getPointCount());
		assertEquals(-13627400, line.getPoint(0).getX(), 1);
		assertEquals(-13627000, line.getPoint(1).getX(), 1);
	}

	@Test
	public void theTemplateChooserFollowsTheMapOnScreen() throws Exception {
		// The streets map has no editable layer, so the chooser's title says that none is visible.
		ActivityController<MapViewActivity> controller = open(mapIntent(STREETS, "City Streets"));
		MapViewActivity activity = controller.get();
		activity.findViewById(R.id.collectToggleButton).performClick();
		AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.no_editable_layers_are_visible), shadowOf(chooser).getTitle().toString());
		chooser.cancel();

		// a map with an editable layer, opened from the portal
		controller.newIntent(mapIntent(INCIDENTS, "Incident Reports"));
		// newIntent reuses the same activity, and the new map loads in the background, so the test
		// waits for it.
		awaitMap(activity);
		activity.findViewById(R.id.collectToggleButton).performClick();
		chooser = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.Choose_a_Feature_Type), shadowOf(chooser).getTitle().toString());
		// The same six chooser rows as for the incident map opened directly.
		assertEquals(6, ((ListView) chooser.findViewById(R.id.edit_templatelistView)).getAdapter().getCount());
	}

	@Test
	public void movesAnExistingFeature() throws Exception {
		MapViewActivity activity = open(mapIntent(INCIDENTS, "Incident Reports")).get();
		// The feature at this point is expected to be OBJECTID 2, which is queried after the save.
		PopupContainer popup = openFeature(activity, new Point(-13627509.42, 4545563.04));
		// Edit must come before typing, since editors are disabled until then.
		popup.findViewById(EDIT).performClick();
		type(popup, "Description", "Graffiti cleaned on Mission St");
		// Entering geometry edit after typing must keep the typed description, which is checked
		// after saving.
		popup.findViewById(GEOMETRY).performClick();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.mapview_collecttoolsbar).getVisibility());
		Point moved = new Point(-13627450, 4545600);
		// In point mode, a tap moves the feature to the tapped spot.
		tap(session(activity).mapView2, moved);
		activity.findViewById(R.id.acceptButton).performClick();
		popup.findViewById(SAVE).performClick();
		awaitSaved(activity);
		String feature = queryFeatures(FEATURES, "OBJECTID=2");
		assertTrue(feature.contains("Graffiti cleaned on Mission St"));
		// Reads the first x and y pair in the reply.
		Matcher x = Pattern.compile("\"x\":([-0-9.E]+),\"y\":([-0-9.E]+)").matcher(feature);
		assertTrue(x.find());
		assertEquals(moved.getX(), Double.parseDouble(x.group(1)), 0.01);
		assertEquals(moved.getY(), Double.parseDouble(x.group(2)), 0.01);
	}

	@Test
	public void deletesAnExistingFeatureOnceConfirmed() throws Exception {
		MapViewActivity activity = open(mapIntent(INCIDENTS, "Incident Reports")).get();
		// The feature at this point is expected to be OBJECTID 6.
		PopupContainer popup = openFeature(activity, new Point(-13629401.86, 4545703.85));
		popup.findViewById(EDIT).performClick();
		// Delete only asks first; nothing reaches the server until the confirmation.
		popup.findViewById(DELETE).performClick();
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		awaitSaved(activity);
		assertEquals(0, count("OBJECTID=6"));
	}

	@Test
	public void aDeleteTheServerRefusesIsReported() throws Exception {
		MapViewActivity activity = open(mapIntent(INCIDENTS, "Incident Reports")).get();
		PopupContainer popup = openFeature(activity, new Point(-13630704.29, 4548633.08));
		popup.findViewById(EDIT).performClick();
		popup.findViewById(DELETE).performClick();
		// someone else removes the feature first
		HttpURLConnection other = (HttpURLConnection) new URL(FEATURES + "/applyEdits").openConnection();
		other.setDoOutput(true);
		other.getOutputStream().write("f=json&deletes=4".getBytes("UTF-8"));
		// A 200 response shows the server took the delete; closing the stream ends the exchange.
		assertEquals(200, other.getResponseCode());
		other.getInputStream().close();

		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		final String failed = activity.getString(R.string.edit_fail);
		// Waits for a showing dialog whose message is edit_fail; after that the progress bar must
		// be hidden.
		await(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
						&& failed.equals(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
			}
		});
		assertEquals(View.GONE, activity.findViewById(R.id.progressbar).getVisibility());
	}

	/** Waits for the popup's attachments, which load in the background (Edit before that loses the add cell). */
	private static void awaitAttachments(final PopupContainer popup, final int count) throws Exception {
		// The header text includes the attachment count, so an exact match waits for the loaded
		// number.
		await(new Callable<Boolean>() {
			public Boolean call() {
				return find(popup, TextView.class, "Attachments (" + count + ")") != null;
			}
		});
	}

	@Test
	public void eachTappedAttachmentShowsItsOwnDialog() throws Exception {
		MapViewActivity activity = open(mapIntent(INCIDENTS, "Incident Reports")).get();
		PopupContainer popup = openFeature(activity, new Point(-13627665.27, 4547675.35));
		awaitAttachments(popup, 2);
		popup.findViewById(EDIT).performClick();
		// the cell that adds an attachment, then the two attachments
		Gallery gallery = find(popup, Gallery.class, null);
		// Three cells: the add cell at position 0, followed by the two attachments.
		assertEquals(3, gallery.getAdapter().getCount());
		String[] shown = new String[2];
		// Positions 1 and 2 are the attachments; each dialog is dismissed so that the next one
		// found is the newest.
		for (int i = 1; i <= 2; i++) {
			gallery.performItemClick(gallery.getAdapter().getView(i, null, gallery), i, i);
			AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
			shown[i - 1] = shadowOf(dialog).getTitle().toString();
			dialog.dismiss();
		}
		// The titles follow the gallery's order of the attachments.
		assertArrayEquals(new String[] { "photo-note.txt", "before.txt" }, shown);
	}

	@Test
	public void aPhotoPickedWhileEditingIsAttachedToTheFeature() throws Exception {
		MapViewActivity activity = open(mapIntent(INCIDENTS, "Incident Reports")).get();
		PopupContainer popup = openFeature(activity, new Point(-13628511.3, 4545520.8));
		awaitAttachments(popup, 0);
		popup.findViewById(EDIT).performClick();
		Gallery gallery = find(popup, Gallery.class, null);
		// the gallery's first cell adds an attachment
		gallery.performItemClick(gallery.getAdapter().getView(0, null, gallery), 0, 0);
		// The add cell opens a dialog that asks where the attachment comes from.
		AlertDialog source = (AlertDialog) ShadowDialog.getLatestDialog();
		// the gallery (the camera's file hand-over needs a media provider Robolectric lacks)
		source.getListView().performItemClick(null, 0, 0);
		// The shadow records the intent started for a result, so the result can be delivered to it
		// later.
		Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// the user's photos, which the internal volume does not hold
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
		// Writes a four-byte file to act as the picked photo.
		File photo = new File(activity.getCacheDir(), "pothole.jpg");
		FileOutputStream out = new FileOutputStream(photo);
		out.write(new byte[] { (byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9 });
		out.close();
		// Delivers the picked file's URI as the result, and the popup at once counts one
		// attachment, before saving.
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		assertTrue(find(popup, TextView.class, "Attachments (1)") != null);

		popup.findViewById(SAVE).performClick();
		awaitSaved(activity);
		// Reads the attachment infos of feature 5 from the server.
		InputStream in = new URL(FEATURES + "/5/attachments?f=json").openStream();
		// The \A delimiter makes the Scanner return the whole stream as one token.
		String infos = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		in.close();
		// the photo's four bytes are now stored with the feature, under its name and type
		assertTrue(infos, infos.contains("\"contentType\":\"image/jpeg\",\"size\":4,\"name\":\"pothole.jpg\""));
	}
}
