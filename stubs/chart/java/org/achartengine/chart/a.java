// Stand-in for the chart library's base chart (the library is not served by any registry); written from its callers.
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * A chart that draws itself into a rectangle of a canvas.
 */
public abstract class a {

	private float offsetX;
	private float offsetY;

	/** Sets how far the chart is moved from its rectangle (0, 0 puts it back). */
	public void a(float x, float y) {
		offsetX = x;
		offsetY = y;
	}

	/** Draws the chart into the rectangle at (x, y) of the given size. */
	public void a(Canvas canvas, int x, int y, int width, int height, Paint paint) {
		canvas.save();
		canvas.translate(x + offsetX, y + offsetY);
		canvas.clipRect(0, 0, width, height);
		paint.setAntiAlias(true);
		draw(canvas, width, height, paint);
		canvas.restore();
	}

	abstract void draw(Canvas canvas, int width, int height, Paint paint);
}
