package com.esri.android.client.datacollection;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;

import com.esri.android.map.MapView;

/**
 * Loupe laid over the map: while magnifying, a circle above the pointer shows the map under the
 * pointer enlarged, with a cross at the magnified point.
 */
final class NewMagnifier extends View {

  private static final float RADIUS = 60f;

  private static final float ZOOM = 2f;

  private MapView map;

  private Bitmap image;

  private float pointX;

  private float pointY;

  private boolean magnifying = false;

  private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

  private final Path circle = new Path();

  NewMagnifier(final Context context, final MapView mapView) {
    super(context);
    map = mapView;
    paint.setStyle(Paint.Style.STROKE);
    paint.setStrokeWidth(3f);
    paint.setColor(Color.DKGRAY);
  }

  /**
   * Shows the loupe for the given screen point. The map image comes from the map's capture of the
   * square around the point, which may arrive with a later draw.
   */
  void magnifyAt(final float x, final float y) {
    pointX = x;
    pointY = y;
    int size = (int) (2 * RADIUS / ZOOM);
    image = map.getDrawingMapCache(x - size / 2f, y - size / 2f, size, size);
    magnifying = true;
    invalidate();
  }

  void stopMagnifying() {
    magnifying = false;
    image = null;
    invalidate();
  }

  @Override
  protected void onDraw(final Canvas canvas) {
    if (!magnifying) {
      return;
    }
    // The loupe sits above the pointer, or below it near the top edge.
    float centerX = pointX;
    float centerY = pointY - 2 * RADIUS;
    if (centerY < RADIUS) {
      centerY = pointY + 2 * RADIUS;
    }
    RectF bounds = new RectF(centerX - RADIUS, centerY - RADIUS, centerX + RADIUS,
        centerY + RADIUS);
    if (image != null && !image.isRecycled()) {
      circle.reset();
      circle.addCircle(centerX, centerY, RADIUS, Path.Direction.CW);
      canvas.save();
      canvas.clipPath(circle);
      canvas.drawBitmap(image, null, bounds, null);
      canvas.restore();
    }
    canvas.drawCircle(centerX, centerY, RADIUS, paint);
    canvas.drawLine(centerX - 10, centerY, centerX + 10, centerY, paint);
    canvas.drawLine(centerX, centerY - 10, centerX, centerY + 10, paint);
  }
}
