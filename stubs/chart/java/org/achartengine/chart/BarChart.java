// Stand-in for the chart library's bar chart (the library is not served by any registry); written from its callers.
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import org.achartengine.model.g;
import org.achartengine.model.h;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.b;

/**
 * Draws each value as a bar from the baseline, the series of one x side by side.
 */
public class BarChart extends XYChart {

	public enum Type {
		DEFAULT
	}

	/**
	 * This stub ignores the type and always draws the series of one x side by side; the library's
	 * BarChart also takes a stacked type, which draws them at the same x.
	 */
	public BarChart(g dataset, XYMultipleSeriesRenderer renderer, Type type) {
		super(dataset, renderer);
	}

	@Override
	void drawSeries(Canvas canvas, Paint paint) {
		int count = dataset.getSeriesCount();
		double slot = 1 - Math.max(0, Math.min(0.9, renderer.getBarSpacing()));
		double base = baseline();
		for (int s = 0; s < count; s++) {
			h series = dataset.getSeriesAt(s);
			b seriesRenderer = renderer.getRenderer(s);
			for (int i = 0; i < series.getItemCount(); i++) {
				double x0 = series.getX(i) - slot / 2 + s * slot / count;
				double x1 = x0 + slot / count;
				float[] p0 = toScreen(x0, base);
				float[] p1 = toScreen(x1, series.getY(i));
				RectF bar = new RectF(Math.min(p0[0], p1[0]), Math.min(p0[1], p1[1]),
						Math.max(p0[0], p1[0]), Math.max(p0[1], p1[1]));
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(seriesRenderer == null ? 0xFF3366CC : seriesRenderer.getFillColor());
				canvas.drawRect(bar, paint);
				if (seriesRenderer != null) {
					paint.setStyle(Paint.Style.STROKE);
					paint.setColor(seriesRenderer.getColor());
					canvas.drawRect(bar, paint);
				}
				if (renderer.isShowValues()) {
					paint.setStyle(Paint.Style.FILL);
					paint.setColor(renderer.getLabelsColor());
					paint.setTextAlign(Paint.Align.CENTER);
					float[] at = toScreen((x0 + x1) / 2, series.getY(i));
					canvas.drawText(format(series.getY(i)), at[0], at[1] - 4, paint);
				}
			}
		}
	}
}
