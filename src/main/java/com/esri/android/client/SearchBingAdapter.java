/*
 * Shows the place candidates of a SearchBingActivity as a plain list, one text row per candidate
 * holding its name. The adapter keeps a reference to the list it was given rather than a copy, so
 * later changes to that list appear after notifyDataSetChanged.
 */
package com.esri.android.client;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

final class SearchBingAdapter extends BaseAdapter {
	private List candidates;
	private SearchBingActivity activity;

	public SearchBingAdapter(SearchBingActivity activity,
			List findPlaceCandidates) {
		this.activity = activity;
		candidates = findPlaceCandidates;
	}

	/**
	 * The cast means the list must hold only FindPlaceCandidate objects, or nulls.
	 */
	public final FindPlaceCandidate getCandidate(int pos) {
		return (FindPlaceCandidate) candidates.get(pos);
	}

	public final int getCount() {
		return candidates.size();
	}

	public final Object getItem(int pos) {
		return candidates.get(pos);
	}

	public final long getItemId(int pos) {
		// The position doubles as the row id.
		return pos;
	}

	public final View getView(int pos, View convertView, ViewGroup parent) {
		FindPlaceCandidate layer = (FindPlaceCandidate) candidates.get(pos);

		// in case candidates.get (pos) returns null,
		// just return a blank view
		TextView view = new TextView(activity.context);

		if (layer != null) {
			LayoutInflater inflater = activity.getLayoutInflater();
			// Rows are never recycled: convertView is ignored, and each call inflates a fresh
			// layout and keeps only its text view.
			view = (TextView) (inflater.inflate(R.layout.bingresult, null))
					.findViewById(R.id.bingResultText);
			view.setText(layer.getName());
		}

		return view;
	}
}
