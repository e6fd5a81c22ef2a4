// Stand-in for the chart library's category series (the library is not served by any registry); written from its callers.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A titled series of values, each with an optional category label.
 */
public class a {

	private final String title;
	private final List<String> categories = new ArrayList<String>();
	private final List<Double> values = new ArrayList<Double>();

	public a(String title) {
		this.title = title;
	}

	/** Adds a value under a category label. */
	public void a(String category, double value) {
		categories.add(category);
		values.add(Double.valueOf(value));
	}

	/** Adds a value without a label. */
	public void a(double value) {
		a(null, value);
	}

	/** The number of values. */
	public int c() {
		return values.size();
	}

	/** The value at index. */
	public double b(int index) {
		return values.get(index).doubleValue();
	}

	/** The values as an XY series, the n-th value at x = n + 1. */
	public h d() {
		h series = new h(title);
		for (int i = 0; i < values.size(); i++) {
			series.a(i + 1, b(i));
		}
		return series;
	}

	public String getTitle() {
		return title;
	}

	public String getCategory(int index) {
		return categories.get(index);
	}
}
