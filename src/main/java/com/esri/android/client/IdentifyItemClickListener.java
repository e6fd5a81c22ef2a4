/*
 * Opens the attribute screen for the tapped result, using the row position as the index into the
 * dialog's results.
 */
package com.esri.android.client;

import android.view.View;
import android.widget.AdapterView;

import com.esri.core.tasks.ags.identify.IdentifyResult;

final class IdentifyItemClickListener implements AdapterView.OnItemClickListener {
	
	private IdentifyResultDialog dialog;
	
	IdentifyItemClickListener(IdentifyResultDialog d) {
		dialog = d;
	}
	
	@Override
	public final void onItemClick(AdapterView parent, View v, int position, long id) {
		String str = "item selected: " + position;
		// Only result rows carry a tag, so taps on the untagged loading row are ignored.
		if (v.getTag() != null) {
			IdentifyResult result = dialog.results.get(position);
			dialog.openAttributes(result);
		}
	}

}
