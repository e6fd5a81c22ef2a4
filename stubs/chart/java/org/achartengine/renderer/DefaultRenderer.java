// Stand-in for the chart library's base renderer (the library is not served by any registry); written from its callers.
package org.achartengine.renderer;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings shared by all charts: label text size and colour, margins and the
 * renderers of the series (or slices), used in turn.
 */
public class DefaultRenderer {

	private float textSize = 10;
	private int labelsColor = 0xFFCCCCCC;
	private int[] margins = { 20, 30, 10, 20 };
	private boolean showLabels;
	private final List<b> renderers = new ArrayList<b>();

	/** Sets the label text size. */
	public void a(int size) {
		textSize = size;
	}

	/** Sets the label colour. */
	public void c(int color) {
		labelsColor = color;
	}

	/** Sets the margins: top, left, bottom, right. */
	public void a(int[] margins) {
		this.margins = margins;
	}

	/** Draws the labels (category names, axis values). */
	public void l() {
		showLabels = true;
	}

	/** Adds the renderer of the next series or slice. */
	public void a(b renderer) {
		renderers.add(renderer);
	}

	public float getTextSize() {
		return textSize;
	}

	public int getLabelsColor() {
		return labelsColor;
	}

	public int[] getMargins() {
		return margins;
	}

	public boolean isShowLabels() {
		return showLabels;
	}

	/** The renderer of series (or slice) index, reused in turn; null when there is none. */
	public b getRenderer(int index) {
		return renderers.isEmpty() ? null : renderers.get(index % renderers.size());
	}
}
