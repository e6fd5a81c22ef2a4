package com.esri.android.action;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.esri.core.tasks.ags.identify.IdentifyResult;

import java.util.List;

/**
 * Adapter of the IdentifyResultSpinner. Each row shows the layer name and
 * the value of one result.
 *
 */
public class IdentifyResultSpinnerAdapter extends BaseAdapter {

	/**
	 * The results shown; IdentifyResultSpinner reads the selected one from
	 * here.
	 */
	final List<IdentifyResult> results;

	private final Context context;

	public IdentifyResultSpinnerAdapter(Context context,
			List<IdentifyResult> results) {
		this.context = context;
		this.results = results;
	}

	public int getCount() {
		return results == null ? 0 : results.size();
	}

	public Object getItem(int position) {
		return results.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		TextView textView = convertView instanceof TextView ? (TextView) convertView
				: new TextView(context);
		IdentifyResult result = results.get(position);
		textView.setText(result.getLayerName() + " : "
				+ (result.getValue() == null ? "" : result.getValue().toString()));
		textView.setPadding(10, 10, 10, 10);
		return textView;
	}
}
