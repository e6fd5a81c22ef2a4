// Stand-in for the chart library's XY series renderer (the library is not served by any registry); written from its callers.
package org.achartengine.renderer;

import org.achartengine.chart.PointStyle;

/**
 * A series renderer that also marks the points of a line.
 */
public class c extends b {

	private PointStyle pointStyle;
	private boolean fillPoints;

	/** Fills the point marks. */
	public void e() {
		fillPoints = true;
	}

	/** Sets the mark drawn at each point; none when null. */
	public void a(PointStyle style) {
		pointStyle = style;
	}

	public PointStyle getPointStyle() {
		return pointStyle;
	}

	public boolean isFillPoints() {
		return fillPoints;
	}
}
