package com.esri.core.map.popup;

import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

/**
 * Chart based Media Value object
 * 
 */
public class PopupChartMediaValue extends PopupMediaValue {

	/**
	 * Names of the attribute fields the chart plots. Null until set or parsed.
	 */
	String[] fields;
	String normalizeField;

	/**
	 * The XY renderer serves the bar, column and line charts, and the default renderer the pie
	 * chart. Parsing sets neither, so both stay null until a caller supplies them.
	 */
	XYMultipleSeriesRenderer xyMultipleSeriesRenderer = null;
	DefaultRenderer defaultRenderer = null;

	/**
	 * Get a list of fields for a given chart
	 * 
	 * @return fields for chart
	 */
	public String[] getFields() {
		return fields;
	}

	public void setFields(String[] fields) {
		this.fields = fields;
	}

	/**
	 * Get the normalize field for a given chart.
	 * 
	 * @return normalize field
	 */
	public String getNormalizeField() {
		return normalizeField;
	}

	public void setNormalizeField(String normalizeField) {
		this.normalizeField = normalizeField;
	}

	/**
	 * The renderer used to render the different series of the XY Chart.
	 * 
	 * @return series renderer
	 */
	public XYMultipleSeriesRenderer getXyMultipleSeriesRenderer() {
		return xyMultipleSeriesRenderer;
	}

	/**
	 * Supply the XYRenderer for the Chart
	 * 
	 * @param xyMultipleSeriesRenderer
	 */
	public void setXyMultipleSeriesRenderer(
			XYMultipleSeriesRenderer xyMultipleSeriesRenderer) {
		this.xyMultipleSeriesRenderer = xyMultipleSeriesRenderer;
	}

	/**
	 * Get the renderer for PieChart
	 * 
	 * @return renderer for pie chart
	 */
	public DefaultRenderer getDefaultRenderer() {
		return defaultRenderer;
	}

	/**
	 * Set the Renderer for the Pie Chart
	 * 
	 * @param defaultRenderer
	 */
	public void setDefaultRenderer(DefaultRenderer defaultRenderer) {
		this.defaultRenderer = defaultRenderer;
	}

	@Override
	public VALUE_TYPE getType() {
		return VALUE_TYPE.CHART;
	}

}
