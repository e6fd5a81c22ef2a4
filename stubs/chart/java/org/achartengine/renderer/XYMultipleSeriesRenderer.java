// Stand-in for the chart library's XY renderer (the library is not served by any registry); written from its callers.
package org.achartengine.renderer;

import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings of the bar and line charts: axis ranges and colours, text labels
 * along the x axis, background, orientation.
 */
public class XYMultipleSeriesRenderer extends DefaultRenderer {

	public enum Orientation {
		HORIZONTAL, VERTICAL
	}

	private Orientation orientation = Orientation.HORIZONTAL;
	private double xMin = Double.NaN;
	private double xMax = Double.NaN;
	private double yMin = Double.NaN;
	private double yMax = Double.NaN;
	private int axesColor = 0xFFCCCCCC;
	private int backgroundColor;
	private boolean showGrid;
	private boolean showValues;
	private boolean showXValues = true;
	private int yLabels = 5;
	private float lineWidth = 1;
	private double barSpacing;
	private Paint.Align xLabelsAlign = Paint.Align.CENTER;
	private Paint.Align yLabelsAlign = Paint.Align.RIGHT;
	private final List<Double> textLabelX = new ArrayList<Double>();
	private final List<String> textLabels = new ArrayList<String>();

	/** Draws grid lines. */
	public void D() {
		showGrid = true;
	}

	/** Writes each value by its bar. */
	public void S() {
		showValues = true;
	}

	/** Hides the numbers along the x axis, leaving the text labels. */
	public void N() {
		showXValues = false;
	}

	/** Sets the axes colour. */
	public void b(int color) {
		axesColor = color;
	}

	/** Sets the background colour. */
	public void e(int color) {
		backgroundColor = color;
	}

	/** Sets the number of labels along the y axis. */
	public void d(int count) {
		yLabels = count;
	}

	/** Sets the line width. */
	public void b(float width) {
		lineWidth = width;
	}

	/** Sets the space between bars, as a part of a bar's width. */
	public void e(double spacing) {
		barSpacing = spacing;
	}

	/** Sets the alignment of the x axis labels. */
	public void a(Paint.Align align) {
		xLabelsAlign = align;
	}

	/** Sets the alignment of the y axis labels. */
	public void b(Paint.Align align) {
		yLabelsAlign = align;
	}

	public void a(Orientation orientation) {
		this.orientation = orientation;
	}

	/** Writes text at x along the x axis. */
	public void a(double x, String text) {
		textLabelX.add(Double.valueOf(x));
		textLabels.add(text);
	}

	/** Sets the x axis minimum. */
	public void a(double min) {
		xMin = min;
	}

	/** Sets the x axis maximum. */
	public void b(double max) {
		xMax = max;
	}

	/** Sets the y axis minimum. */
	public void c(double min) {
		yMin = min;
	}

	/** Sets the y axis maximum. */
	public void d(double max) {
		yMax = max;
	}

	public Orientation getOrientation() {
		return orientation;
	}

	public double getXAxisMin() {
		return xMin;
	}

	public double getXAxisMax() {
		return xMax;
	}

	public double getYAxisMin() {
		return yMin;
	}

	public double getYAxisMax() {
		return yMax;
	}

	public int getAxesColor() {
		return axesColor;
	}

	public int getBackgroundColor() {
		return backgroundColor;
	}

	public boolean isShowGrid() {
		return showGrid;
	}

	public boolean isShowValues() {
		return showValues;
	}

	public boolean isShowXValues() {
		return showXValues;
	}

	public int getYLabels() {
		return yLabels;
	}

	public float getLineWidth() {
		return lineWidth;
	}

	public double getBarSpacing() {
		return barSpacing;
	}

	public Paint.Align getXLabelsAlign() {
		return xLabelsAlign;
	}

	public Paint.Align getYLabelsAlign() {
		return yLabelsAlign;
	}

	public int getTextLabelCount() {
		return textLabels.size();
	}

	public double getTextLabelX(int index) {
		return textLabelX.get(index).doubleValue();
	}

	public String getTextLabel(int index) {
		return textLabels.get(index);
	}
}
