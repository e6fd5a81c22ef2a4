// Stand-in for the chart library's XY series (the library is not served by any registry); written from its callers.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A titled series of (x, y) values.
 */
public class h {

	private final String title;
	private final List<double[]> points = new ArrayList<double[]>();

	public h(String title) {
		this.title = title;
	}

	/** Adds the point (x, y). */
	public void a(double x, double y) {
		points.add(new double[] { x, y });
	}

	public String getTitle() {
		return title;
	}

	public int getItemCount() {
		return points.size();
	}

	public double getX(int index) {
		return points.get(index)[0];
	}

	public double getY(int index) {
		return points.get(index)[1];
	}
}
