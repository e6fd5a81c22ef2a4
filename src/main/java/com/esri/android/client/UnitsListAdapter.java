/*
 * Shows unit names as list rows and marks one row with a check image. setSelectedPosition only
 * stores the index; the check moves only when getView runs again, so callers must trigger a
 * redraw, for example with notifyDataSetChanged.
 */
package com.esri.android.client;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

public final class UnitsListAdapter extends ArrayAdapter {

	private LayoutInflater inflater;
	private List items;
	/**
	 * Defaults to 0, so the first row is checked until another position is set; a negative or
	 * out-of-range value leaves no row checked.
	 */
	private int selectedPosition;

	public UnitsListAdapter(Context context, List items) {
		super(context, R.layout.units_listview_item, items);
		this.items = items;
		inflater = LayoutInflater.from(context);
	}

	public final void setSelectedPosition(int pos) {
		selectedPosition = pos;
	}

	@Override
	public final View getView(int position, View view, ViewGroup parent) {
		RelativeLayout itemView;
		// Recycled rows come back with their old state, so the check visibility is set explicitly
		// on every call.
		if (view != null) {
			itemView = (RelativeLayout) view;
		} else {
			itemView = (RelativeLayout) inflater.inflate(
					R.layout.units_listview_item, parent, false);
		}

		// Items must be Strings. A null item skips the update, so a recycled row keeps whatever it
		// showed before.
		String item = (String) items.get(position);

		if (item != null) {
			TextView text = (TextView) itemView.findViewById(R.id.units_text);
			ImageView checked = (ImageView) itemView.findViewById(R.id.checked_image);

			if (text != null) {
				text.setText(item);
			}
			if (checked != null) {
				if (selectedPosition == position) {
					checked.setVisibility(View.VISIBLE);
				} else {
					checked.setVisibility(View.INVISIBLE);
				}
			}
		}

		return itemView;
	}
}
