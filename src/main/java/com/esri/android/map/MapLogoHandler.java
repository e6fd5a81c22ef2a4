/*
 * Places the map's logo view once a "READY" logo status arrives and the map is not recycled. It
 * scales the logo bitmap to a width set by screen density and by the map's smaller side. The map
 * view is shared state: its bingLogoView field and child list are read and changed here.
 * handleMessage returns true only when the logo was placed.
 */
package com.esri.android.map;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.ImageView;

final class MapLogoHandler implements Handler.Callback {
  final MapView mapView;
  
  MapLogoHandler(MapView mapView) {
    this.mapView = mapView;
  }

  @Override
  public final boolean handleMessage(Message message)
  {
    boolean result = false;
    if (!this.mapView.isRecycled()) {
      Bundle bundle = message.getData();
      String status = (String) bundle.get("logo");
      if ((mapView.bingLogoView != null) && status.equals("READY")) {
        // Index 1 puts the logo directly above the map's first child.
        mapView.addView(mapView.bingLogoView, 1);
        MapView.BingLogoView logoView = mapView.bingLogoView;
        if (logoView.logoBitmap != null) {
          int width = logoView.logoBitmap.getWidth();
          int height = logoView.logoBitmap.getHeight();
          WindowManager windowManager = (WindowManager) mapView.getContext().getSystemService("window");
          DisplayMetrics metrics = new DisplayMetrics();
          windowManager.getDefaultDisplay().getMetrics(metrics);
          float xdpi = metrics.xdpi;
          // The geometric mean of both axis densities gives one dpi value; for example xdpi 160
          // and ydpi 250 give sqrt(40000) = 200.
          float dpi = (float) Math.sqrt(metrics.ydpi * xdpi);
          // smaller side of the map in inches picks the logo width
          float mapSizeInches = Math.min(mapView.getWidth(), mapView.getHeight()) / dpi;
          // There are three size bands: up to 1.25 in gives a 0.3 in logo, up to 2.7 in gives 0.47
          // in, and anything larger gives 0.6 in. For example, a 480x800 map at 200 dpi is 2.4 in,
          // so the logo is (int)(200*0.47) = 94 px wide.
          int logoWidth = mapSizeInches <= 1.25 ? (int) (0.3 * dpi) : width;
          if (mapSizeInches > 1.25 && mapSizeInches <= 2.7) {
            logoWidth = (int) (dpi * 0.47);
          } else if (mapSizeInches > 2.7) {
            logoWidth = (int) (0.6 * dpi);
          }
          float scaleX = (float) logoWidth / width;
          // The target height is the width divided by 2.8, truncated, so 94 px gives 33 px. This
          // fixes a 2.8:1 shape whatever the source bitmap's proportions.
          float scaleY = (float) (int) (logoWidth / 2.8) / height;
          Matrix matrix = new Matrix();
          matrix.postScale(scaleX, scaleY);
          Bitmap scaled = Bitmap.createBitmap(logoView.logoBitmap, 0, 0, width, height, matrix, true);
          BitmapDrawable drawable = new BitmapDrawable(scaled);
          logoView.setScaleType(ImageView.ScaleType.CENTER);
          logoView.setImageDrawable(drawable);
        }
        mapView.bingLogoView.invalidate();
        mapView.invalidate();
        result = true;
      }
    }
    return result;
  }
}
