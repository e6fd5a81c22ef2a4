/*
 * Full-screen dialog with no title bar that hosts a PopupContainer supplied by the touch listener.
 * onCreate places the container in a LinearLayout. Pressing back closes the dialog directly while
 * the collect toolbar is visible. Otherwise, edited attributes raise an activity dialog and the
 * popup stays open. With no edits, back unchecks measuring and then closes.
 */
package com.esri.android.client.datacollection;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import com.esri.android.client.MapViewActivity;
import com.esri.android.client.R;
import com.esri.android.map.PopupContainer;
import com.esri.android.map.PopupView;

final class PopupDialog extends Dialog {
	private PopupContainer container;
	private DataCollectionTouchListener owner;

	public PopupDialog( DataCollectionTouchListener listener, Context context, PopupContainer content ) {
		super(context, android.R.style.Theme);
		owner = listener;
		container = content;
	}

	@Override 
	public final void onBackPressed() {
		// Read before the branches; only the attributes branch uses it.
		PopupView popup = container.getSelectedPopup();
		// is collect tool bar visible?
		boolean collectVisible = ((MapViewActivity)owner.context).findViewById(R.id.mapview_collecttoolsbar ).getVisibility() == View.VISIBLE;
		// back out UI panels in order
		if ( collectVisible ) {
			super.onBackPressed();
		} else if ( popup.isAttributesUpdated() ) {
			((MapViewActivity)owner.context).showDialog(10);
		} else {
			((MapViewActivity)owner.context).setMeasureChecked( false );
			super.onBackPressed();
		}
	}

	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because window features cannot be requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		android.view.ViewGroup.LayoutParams layoutP = new android.view.ViewGroup.LayoutParams(
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);

		LinearLayout v = new LinearLayout(getContext());
		// The container fills the LinearLayout, which is itself set with wrap-content parameters.
		v.addView(container, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		setContentView(v, layoutP);
	}
}
