// Stand-in for the chart library's point marks (the library is not served by any registry); written from its callers.
package org.achartengine.chart;

/**
 * The mark drawn at each point of a line.
 */
public enum PointStyle {
	DIAMOND
}
