package com.esri.android.client.datacollection;

import android.app.Activity;
import android.os.AsyncTask;

import com.esri.android.map.PopupView;
import com.esri.android.map.ags.ArcGISFeatureLayer;
import com.esri.core.map.Graphic;

import java.util.ArrayList;

/**
 * Background thread to query a feature layer retrieving
 * pop-up data details about a given point's location.
 */
final class FeatureQueryTask  extends AsyncTask {
	int popupHash;
	final DataCollectionTouchListener owner;
	ArcGISFeatureLayer layer;
	
	/**
	 * Locations to query geometry against.
	 */
	private float touchX;
	private float touchY;
	
	/**
	 * Tolerance in pixel units.
	 */
	private int tolerance;

	/**
	 * Tolerance is fixed at 20 pixels, matching the identify envelope. hash ties the results to
	 * one identify.
	 */
	public FeatureQueryTask(DataCollectionTouchListener listener, float x, float y, int hash) {
		owner = listener;
		touchX = x;
		touchY = y;
		tolerance = 20;
		popupHash = hash;
	}

	@Override
	protected Object doInBackground(Object[] params) {
		final Graphic[] results = null;

		// Stops at the first layer with hits. layer keeps that layer for onPostExecute.
		for (ArcGISFeatureLayer l : (ArcGISFeatureLayer[]) params) {
			layer = l;
			// get the graphic IDs
			int[] graphicIDs = l.getGraphicIDs(touchX, touchY,
					tolerance);

			// With no hits anywhere, null is returned and nothing is added.
			if (graphicIDs != null && graphicIDs.length > 0) {
				ArrayList results2 = new ArrayList(); 
				for (int i : graphicIDs) {
					Graphic graphic = l.getGraphic(i);
					// IDs whose graphic can't be found are dropped.
					if ( graphic != null ) {
						results2.add(graphic);
					}
				}
				return (Graphic[])results2.toArray(new Graphic[0]);
			}
		}
		return results;
	}

	// runs in UI thread
	@Override
	protected void onPostExecute(Object result) {

		final Graphic[] results2 = (Graphic[]) result;

		if (results2 != null) {
			// Empty results add nothing and leave the chevron hidden.
			if (results2.length != 0) {
				// abandon if this is stale
				if ( popupHash != owner.popupContainer.hashCode()) {
					String msg = "abandon query for: " + layer.getName() ;
					return;
				}

				final ArrayList views = new ArrayList ();
				for ( int i = 0; i < results2.length; i++) {
					PopupView pv = new PopupView( owner.context, layer.getPopUpInfo(), results2[i] );
					views.add( pv );
					// The layer tag lets ExistingFeaturePopupListener know which layer to save to.
					pv.setTag( layer );
				}

				// must add views in UI thread
				// to avoid the error:
				// Only the original thread that created a view hierarchy can touch its views
				((Activity) owner.context).runOnUiThread(
						new PopupUpdateRunnable(this, views) );
				return;
			}
		}
	}
}
