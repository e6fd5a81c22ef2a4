// Stand-in for the chart library's XY data set (the library is not served by any registry); written from its callers.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The XY series that one chart draws.
 */
public class g {

	private final List<h> series = new ArrayList<h>();

	/** Adds a series. */
	public void a(h s) {
		series.add(s);
	}

	public int getSeriesCount() {
		return series.size();
	}

	public h getSeriesAt(int index) {
		return series.get(index);
	}
}
