/*
 * Supplies the identify dialog's list from the dialog's results field, reading it live on every
 * call. While the results list is empty, the list has one row and it draws as a loading row.
 * Otherwise each result becomes a found-feature row that shows its value and layer name.
 */
package com.esri.android.client;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.esri.core.tasks.ags.identify.IdentifyResult;

final class IdentifyResultAdapter extends BaseAdapter {
	
	private IdentifyResultDialog dialog;
	
	IdentifyResultAdapter(IdentifyResultDialog d) {
		dialog = d;
	}
	
	@Override
	public final int getCount() {
		int count = 1;
		if (false)
			count = dialog.results.size();
		else {
			count = dialog.results.size();
			// An empty result list still reports one row, so the loading layout has a slot.
			if (count == 0)
				count = 1;
		}
		return count;
	}

	@Override
	public final Object getItem(int position) {
		return null;
	}

	@Override
	public final long getItemId(int position) {
		return 0;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		String str = "result count = " + dialog.results.size();
		if (dialog.results.size() == 0) {
			// no results yet: show the loading row
			view = dialog.getLayoutInflater().inflate(R.layout.findmap_loading, null);
		} else {
			// Loading rows carry no tag, so an untagged recycled view is dropped and a new one is
			// inflated.
			if (convertView != null && convertView.getTag() == null)
				convertView = null;

			if (convertView == null) {
				view = dialog.getLayoutInflater().inflate(R.layout.foundfeature, null);
			} else {
				view = convertView;
			}

			TextViewPair pair = null;
			IdentifyResult result = dialog.results.get(position);
			String title = result.getDisplayFieldName();
			String detail = result.getLayerName();

			if (convertView == null) {
				pair = new TextViewPair();
				pair.titleView = (TextView) view
						.findViewById(R.id.featureDisplayFieldValue);
				pair.detailView = (TextView) view.findViewById(R.id.layerName);
			} else {
				pair = (TextViewPair) convertView.getTag();
			}

			pair.titleView.setText((String) result.getValue());
			pair.detailView.setText(result.getLayerName());
			
			// The text-view pair tag lets later binds reuse the row and lets the click listener
			// tell it apart from a loading row.
			view.setTag(pair);
		}
		return view;
	}

}
