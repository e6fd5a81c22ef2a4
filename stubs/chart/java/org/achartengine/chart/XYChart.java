// Part of the stand-in for the chart library (the library is not served by any registry): the axes shared by bars and lines.
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Paint;

import org.achartengine.model.g;
import org.achartengine.model.h;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

/**
 * Draws the background, grid, axes and labels of an XY chart, then its series.
 * With the vertical orientation the x axis runs down the left side.
 */
abstract class XYChart extends a {

	final g dataset;
	final XYMultipleSeriesRenderer renderer;
	private float left;
	private float top;
	private float right;
	private float bottom;
	private double xMin;
	private double xMax;
	private double yMin;
	private double yMax;

	XYChart(g dataset, XYMultipleSeriesRenderer renderer) {
		this.dataset = dataset;
		this.renderer = renderer;
	}

	/**
	 * This stub draws no legend and no chart or axis titles, which the library's XY charts draw
	 * when their renderer asks for them.
	 */
	@Override
	void draw(Canvas canvas, int width, int height, Paint paint) {
		if (renderer.getBackgroundColor() != 0) {
			canvas.drawColor(renderer.getBackgroundColor());
		}
		int[] margins = renderer.getMargins();
		float textSize = renderer.getTextSize();
		left = margins[1] + (renderer.isShowLabels() ? 3 * textSize : 0);
		top = margins[0];
		right = width - margins[3];
		bottom = height - margins[2] - (renderer.isShowLabels() ? 2 * textSize : 0);
		computeRanges();

		paint.setStrokeWidth(1);
		paint.setTextSize(textSize);
		paint.setStyle(Paint.Style.FILL);
		boolean xHorizontal = renderer.getOrientation() == XYMultipleSeriesRenderer.Orientation.HORIZONTAL;
		int steps = Math.max(1, renderer.getYLabels());
		for (int i = 0; i <= steps; i++) {
			double y = yMin + (yMax - yMin) * i / steps;
			float[] from = toScreen(xMin, y);
			float[] to = toScreen(xMax, y);
			if (renderer.isShowGrid()) {
				paint.setColor(renderer.getAxesColor() & 0x60FFFFFF);
				canvas.drawLine(from[0], from[1], to[0], to[1], paint);
			}
			if (renderer.isShowLabels()) {
				drawLabel(canvas, paint, format(y), from, !xHorizontal, renderer.getYLabelsAlign());
			}
		}
		if (renderer.isShowLabels()) {
			if (renderer.isShowXValues()) {
				// The x axis numbers reuse the y label count in this stub; the library has a
				// separate x label count.
				for (int i = 0; i <= steps; i++) {
					double x = xMin + (xMax - xMin) * i / steps;
					drawLabel(canvas, paint, format(x), toScreen(x, yMin), xHorizontal, renderer.getXLabelsAlign());
				}
			}
			for (int i = 0; i < renderer.getTextLabelCount(); i++) {
				double x = renderer.getTextLabelX(i);
				if (x >= xMin && x <= xMax) {
					drawLabel(canvas, paint, renderer.getTextLabel(i), toScreen(x, yMin), xHorizontal, renderer.getXLabelsAlign());
				}
			}
		}
		paint.setColor(renderer.getAxesColor());
		float[] origin = toScreen(xMin, yMin);
		float[] xEnd = toScreen(xMax, yMin);
		float[] yEnd = toScreen(xMin, yMax);
		canvas.drawLine(origin[0], origin[1], xEnd[0], xEnd[1], paint);
		canvas.drawLine(origin[0], origin[1], yEnd[0], yEnd[1], paint);

		drawSeries(canvas, paint);
	}

	/** Draws every series of the data set. */
	abstract void drawSeries(Canvas canvas, Paint paint);

	/** The screen point of the chart value (x, y). */
	float[] toScreen(double x, double y) {
		float fx = (float) ((x - xMin) / (xMax - xMin));
		float fy = (float) ((y - yMin) / (yMax - yMin));
		if (renderer.getOrientation() == XYMultipleSeriesRenderer.Orientation.HORIZONTAL) {
			return new float[] { left + fx * (right - left), bottom - fy * (bottom - top) };
		}
		return new float[] { left + fy * (right - left), top + fx * (bottom - top) };
	}

	/** The y value bars start from: 0 when it is in range, else the nearest end. */
	double baseline() {
		return Math.max(yMin, Math.min(yMax, 0));
	}

	static String format(double value) {
		if (value == Math.rint(value)) {
			return String.valueOf((long) value);
		}
		return String.valueOf(Math.round(value * 10) / 10.0);
	}

	private void drawLabel(Canvas canvas, Paint paint, String text, float[] at,
			boolean belowHorizontalAxis, Paint.Align align) {
		if (text == null) {
			return;
		}
		paint.setColor(renderer.getLabelsColor());
		paint.setTextAlign(belowHorizontalAxis ? Paint.Align.CENTER : align);
		float textSize = renderer.getTextSize();
		if (belowHorizontalAxis) {
			canvas.drawText(text, at[0], bottom + textSize + 2, paint);
		} else {
			float x = align == Paint.Align.LEFT ? 0 : align == Paint.Align.CENTER ? left / 2 : left - 4;
			canvas.drawText(text, x, at[1] + textSize / 3, paint);
		}
	}

	private void computeRanges() {
		double minX = Double.POSITIVE_INFINITY;
		double maxX = Double.NEGATIVE_INFINITY;
		double minY = Double.POSITIVE_INFINITY;
		double maxY = Double.NEGATIVE_INFINITY;
		for (int s = 0; s < dataset.getSeriesCount(); s++) {
			h series = dataset.getSeriesAt(s);
			for (int i = 0; i < series.getItemCount(); i++) {
				minX = Math.min(minX, series.getX(i));
				maxX = Math.max(maxX, series.getX(i));
				minY = Math.min(minY, series.getY(i));
				maxY = Math.max(maxY, series.getY(i));
			}
		}
		xMin = pick(renderer.getXAxisMin(), minX, 0);
		xMax = pick(renderer.getXAxisMax(), maxX, xMin + 1);
		yMin = pick(renderer.getYAxisMin(), minY, 0);
		yMax = pick(renderer.getYAxisMax(), maxY, yMin + 1);
		if (xMax <= xMin) {
			xMax = xMin + 1;
		}
		if (yMax <= yMin) {
			yMax = yMin + 1;
		}
	}

	private static double pick(double set, double fromData, double fallback) {
		if (!Double.isNaN(set)) {
			return set;
		}
		return Double.isInfinite(fromData) ? fallback : fromData;
	}
}
