// Stand-in for the chart library's series renderer (the library is not served by any registry); written from its callers.
package org.achartengine.renderer;

/**
 * How one series is drawn: its colour and the fill colour of its bars and slices.
 */
public class b {

	private int color = 0xFF3366CC;
	private int fillColor;
	private boolean hasFillColor;

	/** Sets the series colour (lines and outlines). */
	public void b(int color) {
		this.color = color;
	}

	/** Sets the fill colour of bars and slices. */
	public void a(int color) {
		this.fillColor = color;
		this.hasFillColor = true;
	}

	public int getColor() {
		return color;
	}

	/** The fill colour, the series colour when none was set. */
	public int getFillColor() {
		return hasFillColor ? fillColor : color;
	}
}
