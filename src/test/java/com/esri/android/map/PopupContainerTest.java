/*
 * Tests a PopupContainer built around one bridge feature. showPopup parses the popup and layer
 * JSON and links them. It wraps five attributes in a Graphic and lays the container out in a 480
 * by 800 activity under Robolectric. Tests then read the popup's title, value editors and media
 * chart, or click the edit and save buttons. They check both the graphic's attributes and the
 * events that RecordingListener appends to the shared events list. JUnit makes a new instance for
 * each test, so every test starts with an empty events list.
 */
package com.esri.android.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.esri.android.map.event.PopupEditingListener;
import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.Point;
import com.esri.core.internal.model.LayerInfo;
import com.esri.core.internal.util.JsonUtils;
import com.esri.core.map.Graphic;
import com.esri.core.map.popup.PopupInfo;
import com.esri.core.map.popup.PopupInfoUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.achartengine.chart.BarChart;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PopupContainerTest {

  /**
   * Layer metadata: OBJECTID is the object-id field, and the field types are integer, string,
   * integer, integer and double; the saved values in the edit test come back as Integer 9 and
   * Double 99.75, matching these types.
   */
  private static final String LAYER = "{\"id\":0,\"name\":\"Bridges\",\"type\":\"Feature Layer\","
      + "\"objectIdField\":\"OBJECTID\",\"hasAttachments\":false,\"capabilities\":\"Query,Editing,Update\","
      + "\"fields\":[{\"name\":\"OBJECTID\",\"type\":\"esriFieldTypeOID\",\"alias\":\"OBJECTID\"},"
      + "{\"name\":\"name\",\"type\":\"esriFieldTypeString\",\"alias\":\"Name\",\"length\":40},"
      + "{\"name\":\"inspections\",\"type\":\"esriFieldTypeInteger\",\"alias\":\"Inspections\"},"
      + "{\"name\":\"repairs\",\"type\":\"esriFieldTypeInteger\",\"alias\":\"Repairs\"},"
      + "{\"name\":\"cost\",\"type\":\"esriFieldTypeDouble\",\"alias\":\"Cost\"}]}";

  /**
   * Popup definition: the title is a template filled from the name attribute, OBJECTID and
   * inspections are not editable while the other three are, and the single column-chart media
   * draws the inspections and repairs attributes.
   */
  private static final String POPUP = "{\"title\":\"{name}\",\"showAttachments\":false,\"fieldInfos\":["
      + "{\"fieldName\":\"OBJECTID\",\"label\":\"Id\",\"visible\":true,\"isEditable\":false},"
      + "{\"fieldName\":\"name\",\"label\":\"Name\",\"visible\":true,\"isEditable\":true},"
      + "{\"fieldName\":\"inspections\",\"label\":\"Inspections\",\"visible\":true,\"isEditable\":false},"
      + "{\"fieldName\":\"repairs\",\"label\":\"Repairs\",\"visible\":true,\"isEditable\":true},"
      + "{\"fieldName\":\"cost\",\"label\":\"Cost\",\"visible\":true,\"isEditable\":true}],"
      + "\"mediaInfos\":[{\"title\":\"Work on {name}\",\"type\":\"columnchart\","
      + "\"value\":{\"fields\":[\"inspections\",\"repairs\"]}}]}";

  /**
   * Filled by RecordingListener with "started" and "finished <success>" in call order; tests
   * compare its toString, e.g. "[started, finished true]".
   */
  private final List<String> events = new ArrayList<String>();

  /** A container in an activity showing the popup of one bridge, as the map's layer describes it. */
  private PopupContainer showPopup() throws Exception {
    return showPopup(POPUP);
  }

  /**
   * Takes the popup JSON as a parameter so a test can vary the definition, and attaches the fixed
   * layer metadata to the parsed PopupInfo before the popup view is created from it.
   */
  private PopupContainer showPopup(String popupJson) throws Exception {
    PopupInfo info = PopupInfo.fromJson(JsonUtils.createJsonParserFromString(popupJson));
    PopupInfoUtil.setLayer(info, LayerInfo.fromJson(JsonUtils.createJsonParserFromString(LAYER)));
    Map<String, Object> attributes = new HashMap<String, Object>();
    // Values match the layer's field types: integers for OBJECTID, inspections and repairs, and a
    // double for cost.
    attributes.put("OBJECTID", 5);
    attributes.put("name", "Old bridge");
    attributes.put("inspections", 4);
    attributes.put("repairs", 7);
    attributes.put("cost", 12.5);

    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    PopupContainer container = new PopupContainer(activity);
    container.addPopUpView(info, new Graphic(new Point(10, 20), null, attributes, null));
    // The listener is set after the popup is added; it is the only writer of the events list.
    container.setPopupEditingListener(new RecordingListener());
    // The content view gets a fixed 480 by 800 size, and layout then runs so child views exist
    // with real bounds before any assertion.
    activity.setContentView(container, new ViewGroup.LayoutParams(480, 800));
    layout(container);
    return container;
  }

  private static void layout(View view) {
    // Runs pending main-looper work, such as posted view setup, before measuring.
    shadowOf(Looper.getMainLooper()).idle();
    view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
    view.layout(0, 0, 480, 800);
    // Idles again so that tasks posted during measure and layout also run.
    shadowOf(Looper.getMainLooper()).idle();
  }

  /**
   * Depth-first, pre-order search that returns the first view, the root included, that is an
   * instance of type, or null when there is none.
   */
  private static <T> T find(View view, Class<T> type) {
    if (type.isInstance(view)) {
      return type.cast(view);
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        T found = find(((ViewGroup) view).getChildAt(i), type);
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }

  /** Keeps the filled rectangles the chart paints in one colour. */
  private static final class BarCanvas extends Canvas {
    final int color;
    final List<RectF> bars = new ArrayList<RectF>();

    BarCanvas(int color) {
      this.color = color;
    }

    @Override
    public void drawRect(RectF rect, Paint paint) {
      // Only filled paint in this exact ARGB colour counts, so lines, labels and other colours are
      // ignored; the rectangle is copied so that later changes to the passed RectF do not alter
      // the stored bar.
      if (paint.getStyle() == Paint.Style.FILL && paint.getColor() == color) {
        bars.add(new RectF(rect));
      }
    }
  }

  @Test
  public void aPopupShowsTheFeatureWithItsChartDrawnFromTheAttributes() throws Exception {
    PopupContainer container = showPopup();
    PopupView popup = container.getSelectedPopup();
    // One graphic was added, so there is one popup; the {name} title template resolves to "Old
    // bridge", and editor 4 shows the cost 12.5 as text.
    assertEquals(1, container.getPopupCount());
    assertEquals("Old bridge", popup.titleView.getText().toString());
    assertEquals("12.5", ((EditText) popup.valueViews.get(4)).getText().toString());

    // Selecting the chart in the media gallery renders it in the background, then shows the image.
    PopupView.MediaItemView media = find(popup, PopupView.MediaItemView.class);
    assertNotNull(media);
    assertEquals("Work on Old bridge", media.title);
    // Polls for up to 10 s, idling the main looper each round so the background render's result
    // can be delivered, until the bitmap is set.
    long end = System.currentTimeMillis() + 10000;
    while (media.bitmap == null && System.currentTimeMillis() < end) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(20);
    }
    assertTrue(media.chart instanceof BarChart);
    // Once rendering is done, the progress bar reference is cleared, the image view is shown and
    // its bitmap is 512 pixels wide.
    assertNull(media.progressBar);
    assertEquals(View.VISIBLE, media.imageView.getVisibility());
    assertEquals(512, ((BitmapDrawable) media.imageView.getDrawable()).getBitmap().getWidth());

    // The chart paints two columns in the first colour of the ramp: 4 inspections, then 7 repairs.
    BarCanvas canvas = new BarCanvas(0xFF284B70);
    // Renders into a 512 by 512 area on BarCanvas, which keeps only the fills in the ramp's first
    // colour.
    media.chart.a(canvas, 0, 0, 512, 512, new Paint());
    assertEquals(2, canvas.bars.size());
    RectF inspections = canvas.bars.get(0);
    RectF repairs = canvas.bars.get(1);
    // The bars run left to right and share a baseline, and their heights are in the 4 : 7 ratio of
    // the attribute values, about 0.571.
    assertTrue(inspections.right <= repairs.left);
    assertEquals(inspections.bottom, repairs.bottom, 0.01);
    assertEquals(4 / 7.0, inspections.height() / repairs.height(), 1e-3);
  }

  /** Types text into the editor of the n-th field, as a user focusing the box would. */
  private static void type(PopupView popup, int field, String text) {
    // The index is a position in valueViews: in these tests 0 is OBJECTID, 1 is name, 3 is repairs
    // and 4 is cost.
    EditText box = (EditText) popup.valueViews.get(field);
    // Checking that the box is enabled first makes a test fail if it tries to type into a
    // read-only editor, such as one outside edit mode.
    assertTrue(box.isEnabled());
    assertTrue(box.requestFocus());
    box.setText(text);
  }

  @Test
  public void anEditedPopupSavesTheNewAttributesIntoItsGraphic() throws Exception {
    PopupContainer container = showPopup();
    PopupView popup = container.getSelectedPopup();
    assertTrue(popup.isEditable());
    // The popup has editable fields, so the edit button is shown.
    assertEquals(View.VISIBLE, container.editButton.getVisibility());

    // Clicking edit enters edit mode and shows save, while the OBJECTID editor, not editable in
    // the popup JSON, stays disabled.
    container.editButton.performClick();
    assertTrue(container.isEditing());
    assertEquals(View.VISIBLE, container.saveButton.getVisibility());
    assertFalse(popup.valueViews.get(0).isEnabled());
    type(popup, 1, "New bridge");
    type(popup, 3, "9");
    type(popup, 4, "99.75");
    // Saving reports started, then finished with success true, and leaves edit mode. It writes the
    // typed text into the graphic as values of each field's type. OBJECTID 5 and inspections 4
    // were not edited and keep their values.
    container.saveButton.performClick();

    assertEquals("[started, finished true]", events.toString());
    assertFalse(container.isEditing());
    Graphic saved = popup.getGraphic();
    assertEquals("New bridge", saved.getAttributeValue("name"));
    assertEquals(9, saved.getAttributeValue("repairs"));
    assertEquals(99.75, saved.getAttributeValue("cost"));
    assertEquals(5, saved.getAttributeValue("OBJECTID"));
    assertEquals(4, saved.getAttributeValue("inspections"));
    // Back out of editing, every editor is read-only again.
    for (View editor : popup.valueViews) {
      assertFalse(editor.isEnabled());
    }
  }

  @Test
  public void aPopupFieldTheLayerLacksLeavesTheOtherEditorsInPlace() throws Exception {
    // Inserts a ghost field before name that the layer lacks. Editors 1 and 3 still address name
    // and repairs, and saving still writes both.
    PopupContainer container = showPopup(POPUP.replace("{\"fieldName\":\"name\"",
        "{\"fieldName\":\"ghost\",\"label\":\"Ghost\",\"visible\":true,\"isEditable\":true},{\"fieldName\":\"name\""));
    PopupView popup = container.getSelectedPopup();
    container.editButton.performClick();
    type(popup, 1, "New bridge");
    type(popup, 3, "9");
    container.saveButton.performClick();
    assertEquals("New bridge", popup.getGraphic().getAttributeValue("name"));
    assertEquals(9, popup.getGraphic().getAttributeValue("repairs"));
  }

  @Test
  public void aNumberBoxHoldingOnlyASignBlocksTheSave() throws Exception {
    PopupContainer container = showPopup();
    PopupView popup = container.getSelectedPopup();
    container.editButton.performClick();
    // A lone minus sign does not parse as a number, so the save fails. No finished event is
    // reported, edit mode stays on and cost keeps 12.5.
    type(popup, 4, "-");
    container.saveButton.performClick();

    assertEquals("[started]", events.toString());
    assertTrue(container.isEditing());
    assertEquals(12.5, popup.getGraphic().getAttributeValue("cost"));
  }

  /**
   * Records only the start and finish callbacks into events. The other callbacks do nothing, and
   * onDelete returns true.
   */
  private final class RecordingListener implements PopupEditingListener {
    public void onEditingStarted(PopupView popupView) {
      events.add("started");
    }

    public void onEditingFinished(PopupView popupView, boolean success) {
      events.add("finished " + success);
    }

    public void onDeleteFeature(PopupView popupView) {
    }

    public void onEditGeometry(PopupView popupView) {
    }

    public void onEditingCancelled(PopupView popupView) {
    }

    public void onAddAttachment() {
    }

    public void onStartEditing() {
    }

    public void onCancel() {
    }

    public boolean onDelete() {
      return true;
    }

    public void onGeometryEditing(Geometry geometry) {
    }

    public void onSave(Map<String, Object> attributes) {
    }
  }
}
