// Stand-in for the chart library's line chart (the library is not served by any registry); written from its callers.
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import org.achartengine.model.g;
import org.achartengine.model.h;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.b;
import org.achartengine.renderer.c;

/**
 * Draws each series as a line through its points, with a mark at each point.
 */
public class f extends XYChart {

	public f(g dataset, XYMultipleSeriesRenderer renderer) {
		super(dataset, renderer);
	}

	@Override
	void drawSeries(Canvas canvas, Paint paint) {
		float width = renderer.getLineWidth();
		for (int s = 0; s < dataset.getSeriesCount(); s++) {
			h series = dataset.getSeriesAt(s);
			b seriesRenderer = renderer.getRenderer(s);
			paint.setColor(seriesRenderer == null ? 0xFF3366CC : seriesRenderer.getColor());
			paint.setStrokeWidth(width);
			paint.setStyle(Paint.Style.STROKE);
			Path line = new Path();
			for (int i = 0; i < series.getItemCount(); i++) {
				float[] p = toScreen(series.getX(i), series.getY(i));
				if (i == 0) {
					line.moveTo(p[0], p[1]);
				} else {
					line.lineTo(p[0], p[1]);
				}
			}
			canvas.drawPath(line, paint);
			if (seriesRenderer instanceof c && ((c) seriesRenderer).getPointStyle() == PointStyle.DIAMOND) {
				paint.setStyle(((c) seriesRenderer).isFillPoints() ? Paint.Style.FILL : Paint.Style.STROKE);
				// Mark size follows the line width here, 6 pixels at width 1; the library sizes
				// point marks from a renderer setting instead.
				float size = 2 * width + 4;
				for (int i = 0; i < series.getItemCount(); i++) {
					float[] p = toScreen(series.getX(i), series.getY(i));
					Path mark = new Path();
					mark.moveTo(p[0], p[1] - size);
					mark.lineTo(p[0] + size, p[1]);
					mark.lineTo(p[0], p[1] + size);
					mark.lineTo(p[0] - size, p[1]);
					mark.close();
					canvas.drawPath(mark, paint);
				}
			}
		}
	}
}
