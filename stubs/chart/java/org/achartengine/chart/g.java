// Stand-in for the chart library's pie chart (the library is not served by any registry); written from its callers.
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import org.achartengine.renderer.b;

/**
 * Draws the values of a category series as the slices of a pie, clockwise
 * from the top, each with its category label.
 */
public class g extends a {

	private final org.achartengine.model.a dataset;
	private final org.achartengine.renderer.a renderer;

	public g(org.achartengine.model.a dataset, org.achartengine.renderer.a renderer) {
		this.dataset = dataset;
		this.renderer = renderer;
	}

	/**
	 * This stub draws no legend, which the library's pie chart draws by default.
	 */
	@Override
	void draw(Canvas canvas, int width, int height, Paint paint) {
		double total = 0;
		for (int i = 0; i < dataset.c(); i++) {
			total += Math.max(0, dataset.b(i));
		}
		if (total <= 0) {
			return;
		}
		int[] margins = renderer.getMargins();
		float cx = (margins[1] + width - margins[3]) / 2f;
		float cy = (margins[0] + height - margins[2]) / 2f;
		float radius = Math.min(width - margins[1] - margins[3], height - margins[0] - margins[2]) * 0.4f;
		RectF oval = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
		paint.setTextSize(renderer.getTextSize());
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setStrokeWidth(1);
		float start = -90;
		for (int i = 0; i < dataset.c(); i++) {
			float sweep = (float) (360 * Math.max(0, dataset.b(i)) / total);
			b sliceRenderer = renderer.getRenderer(i);
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(sliceRenderer == null ? 0xFF3366CC : sliceRenderer.getFillColor());
			canvas.drawArc(oval, start, sweep, true, paint);
			if (sliceRenderer != null) {
				paint.setStyle(Paint.Style.STROKE);
				paint.setColor(sliceRenderer.getColor());
				canvas.drawArc(oval, start, sweep, true, paint);
			}
			String label = dataset.getCategory(i);
			if (renderer.isShowLabels() && label != null && sweep > 0) {
				double mid = Math.toRadians(start + sweep / 2);
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(renderer.getLabelsColor());
				canvas.drawText(label, cx + (float) (Math.cos(mid) * radius * 1.15),
						cy + (float) (Math.sin(mid) * radius * 1.15) + renderer.getTextSize() / 3, paint);
			}
			start += sweep;
		}
	}
}
