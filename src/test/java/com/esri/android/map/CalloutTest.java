/*
 * Checks that a map view's callout, shown with a text view at a map point, hangs inside the map
 * with its tip on that point's screen pixel, moves with the map through a one-finger drag, and
 * stops showing once hidden. The layout helper runs after each change so positions are current
 * before any check. assertTipAt adds the inner view's left and top to its anchor point to get the
 * pixel the tip touches.
 */
package com.esri.android.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.SpatialReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CalloutTest {

  private static void layout(MapView map) {
    // Idling the main looper first lets work posted there run before the fixed 480 x 800 measure
    // and layout pass.
    shadowOf(Looper.getMainLooper()).idle();
    map.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
    map.layout(0, 0, 480, 800);
  }

  /** The screen pixel the callout's tip points at. */
  private static void assertTipAt(Callout callout, double x, double y) {
    Callout.CalloutInner inner = callout.inner;
    // A one-pixel tolerance lets double map coordinates and whole-pixel view positions differ by
    // rounding.
    assertEquals(x, inner.getLeft() + inner.anchorPoint.x, 1);
    assertEquals(y, inner.getTop() + inner.anchorPoint.y, 1);
  }

  private static MotionEvent touch(long down, long time, int action, float x, float y) {
    return MotionEvent.obtain(down, time, action, x, y, 0);
  }

  @Test
  public void theCalloutShowsItsContentAtAMapPointAndFollowsThePan() {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    MapView map = new MapView(activity);
    activity.setContentView(map, new ViewGroup.LayoutParams(480, 800));
    // A 4800 x 8000 extent on a 480 x 800 view is 10 map units a pixel, so the centre (2400, 4000)
    // lands on pixel (240, 400), as checked below.
    map.addLayer(new GraphicsLayer(SpatialReference.create(102100), new Envelope(0, 0, 4800, 8000)));
    layout(map);
    assertTrue(map.isLoaded());

    Callout callout = map.getCallout();
    assertFalse(callout.isShowing());
    TextView content = new TextView(activity);
    content.setText("Well 7");
    callout.show(new Point(2400, 4000), content);
    layout(map);

    assertTrue(callout.isShowing());
    ViewParent parent = content.getParent();
    // The content may sit under wrapper views, so the walk climbs until it reaches the callout's
    // inner view or runs out of parents.
    while (parent != null && parent != callout.inner) {
      parent = parent.getParent();
    }
    assertSame(callout.inner, parent);
    assertSame(map, callout.inner.getParent());
    assertEquals(2400, callout.getCoordinates().getX(), 0);
    assertTrue(content.getWidth() > 0);
    assertTipAt(callout, 240, 400);

    // Dragging the map (and its fling) carries the callout along.
    long down = SystemClock.uptimeMillis();
    map.dispatchTouchEvent(touch(down, down, MotionEvent.ACTION_DOWN, 100, 100));
    map.dispatchTouchEvent(touch(down, down + 100, MotionEvent.ACTION_MOVE, 160, 130));
    map.dispatchTouchEvent(touch(down, down + 200, MotionEvent.ACTION_CANCEL, 160, 130));
    layout(map);
    Point moved = map.toScreenPoint(new Point(2400, 4000));
    // The drag moved 60 px right and 30 px down from (240, 400), hence lower bounds of 300 and 430
    // instead of exact values, leaving room for a fling.
    assertTrue(moved.getX() >= 300 && moved.getY() >= 430);
    assertTipAt(callout, moved.getX(), moved.getY());

    callout.hide();
    assertFalse(callout.isShowing());
  }
}
