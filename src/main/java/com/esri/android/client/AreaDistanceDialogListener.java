package com.esri.android.client;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.esri.android.client.datacollection.DataCollectionTouchListener;

// stores the unit chosen in the Area/Distance dialog
final class AreaDistanceDialogListener implements DialogInterface.OnClickListener {
	
	// the parent activity
	private MapViewActivity activity = null;
	
	// true if the area measure is the target of the dialog
	private boolean areaMode = false;
	
	AreaDistanceDialogListener(MapViewActivity parent, boolean targetedAreaMode) {
		activity = parent;
		areaMode = targetedAreaMode;
	}
	
	/**
	 * position indexes the value and abbreviation arrays in parallel, so every array needs an
	 * entry for each item in the dialog.
	 */
	@Override
	public final void onClick(DialogInterface dialog, int position) {		
		// get the preferences so the user's selection can be stored between sessions
		SharedPreferences prefs = activity.getSharedPreferences("ArcGISApp", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		// use the position of the selected item to get the correct key
		if(areaMode) {
			// store the user's choice in the member variable
			activity.areaSetting = activity.areaValues[position];
			activity.areaUnitAbbrev = activity.getAreaUnitAbbrevs()[position];
			// store the user's choice for the long term
			editor.putInt("area", activity.areaSetting);
		} else {
			activity.distanceSetting = activity.distanceValues[position];
			activity.distanceUnitAbbrev = activity.distanceUnitAbbrevs[position];
			editor.putInt("distance", activity.distanceSetting);
		}
		// commit writes synchronously, so the new unit is saved before the measures are recomputed
		// below.
		editor.commit();
		
		// update the measures so the drawn graphics will display with the new units
		((DataCollectionTouchListener) activity.getTouchListener()).updateMeasureValues();
		// close the dialog
		dialog.dismiss();
	}
	
}
