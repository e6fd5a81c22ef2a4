/*
 * An ExpandableListView that, on every size change, moves the group indicator into a strip at the
 * view's right edge. The strip's width comes from a dimension resource scaled by the display
 * density.
 */
package com.esri.android.client;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

public class FindMapView extends ExpandableListView {

	public FindMapView(Context context) {
		super(context);
	}
	
	public FindMapView(Context context, AttributeSet attribute_set) {
		super(context, attribute_set);
	}
	
	public FindMapView(Context context, AttributeSet attribute_set, int defintion) {
		super(context, attribute_set, defintion);
	}
	
	/**
	 * Moves the group indicator's clickable area to the right edge of the
	 * view, inset by the expand/collapse padding.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// With zero width there is no layout to place the indicator in, so nothing is changed.
		if (w <= 0) {
			return;
		}
		float dimen_px = getResources().getDimension(R.dimen.find_webmap_group_expand_collapse_padding_right);
		float density = getResources().getDisplayMetrics().density;
		// The dimension is truncated to int before scaling. For example, 10.5 with a density of
		// 1.5 becomes (int)(10 * 1.5) = 15.
		int padding_px = (int) ((int) dimen_px * density);

		int left = w - padding_px;
		int right = w;
		setIndicatorBounds(left, right);
	}

}
