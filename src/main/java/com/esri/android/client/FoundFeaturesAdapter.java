/*
 * Shows a fixed string array as found-feature rows. The chevron is hidden, and every subtitle is
 * the same layer-name string resource.
 */
package com.esri.android.client;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

final class FoundFeaturesAdapter extends BaseAdapter {

	private FoundFeaturesActivity activity;
	private String[] items;

	public FoundFeaturesAdapter(FoundFeaturesActivity activity, String[] items) {
		this.activity = activity;
		this.items = items;
	}

	@Override
	public final int getCount() {
		return items.length;
	}

	@Override
	public final Object getItem(int position) {
		return items[position];
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = activity.getLayoutInflater();
		View row;
		// A recycled row is reused unchanged, because every field it shows is rewritten below.
		if (convertView == null) {
			row = inflater.inflate(R.layout.foundfeature, null);
		} else {
			row = convertView;
		}

		View chevron = row.findViewById(R.id.chevron);
		// Hiding the chevron on each bind also covers recycled rows.
		chevron.setVisibility(View.GONE);
		TextView title = (TextView) row.findViewById(R.id.featureDisplayFieldValue);
		TextView subTitle = (TextView) row.findViewById(R.id.layerName);
		
		title.setText(items[position]);
		subTitle.setText(R.string.layer_name);
		
		return row;
	}

}
