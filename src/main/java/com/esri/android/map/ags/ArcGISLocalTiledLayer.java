package com.esri.android.map.ags;

import android.util.Log;

import com.esri.android.map.TiledLayer;
import com.esri.android.map.event.OnStatusChangedListener;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * This class is used to display a locally stored tile package.
 * 
 *
 *         <p>
 *         ArcGISLocalTiledLayer is responsible for the following:
 *         </p>
 *         <ul>
 *         <li>Display residing tiles on the local disk</li>
 *         <li>Provides geographic reference for the tiles</li>
 *         </ul>
 * 
 *         <p>
 *         Example Usage:
 *         </p>
 * 
 *         <pre>
 *         MapView mapView=(MapView)findViewById(R.id.map);
 *         ArcGISLocalTiledLayer layer=new ArcGISLocalTiledLayer(Environment.getExternalStorageDirectory().toString()+&quot;/Imagery/MonroeCounty.tpk&quot;);
 *         mapView.addLayer(layer);
 *         </pre>
 */

public class ArcGISLocalTiledLayer extends TiledLayer {
	/**
	 * Constructor. Initializes layer.
	 * 
	 * <p>
	 * <strong> Usage Example: </strong>
	 * </p>
	 * 
	 * <pre>
	 * ArcGISLocalTiledLayer layer = new ArcGISLocalTiledLayer(Environment.getExternalStorageDirectory().toString()
	 * 		+ &quot;/imagery/MonroeCounty.tpk&quot;);
	 * </pre>
	 * 
	 * @param url
	 *            String that identifies where the tile package is stored
	 */
	public ArcGISLocalTiledLayer(String url) {
		super(url, true);
		// Runs on the calling thread, so status is final when the constructor returns.
		initLayer();
	}

	/**
	 * (Non Java Doc) see TiledLayer#create(), creates the native layer
	 */
	@Override
	protected long create() {
		return nativeCreateLayer();
	}

	/**
	 * (Non Java Doc) see TiledLayer#initLayer()
	 */
	@Override
	protected void initLayer() {

		if (nativeHandle == 0) {
			super.nativeHandle = create();
		}
		// Initialization stops after this status is set, so no later call replaces it.
		if (nativeHandle == 0) {
			changeStatus(OnStatusChangedListener.STATUS.fromInt(-1000));
			return;
		}
		URL url;
		try {
			try {
				url = new URL(getUrl());
			} catch (MalformedURLException e) {
				url = new URL("file", null, getUrl());
			}
			// getUrl() is parsed as a URL, or else taken as a plain file path, and only its path
			// part reaches native code. A string that does not parse either way sets status -1001.
			String path = url.getFile();
			// Status -1001 when native init rejects the path, otherwise INITIALIZED.
			if (!nativeInitLayer(super.nativeHandle, path)) {
				changeStatus(OnStatusChangedListener.STATUS.fromInt(-1001));
			} else {
				changeStatus(OnStatusChangedListener.STATUS.INITIALIZED);
			}

		} catch (MalformedURLException e) {
			Log.e("ArcGIS", "url =" + getUrl(), e);
			changeStatus(OnStatusChangedListener.STATUS.fromInt(-1001));

		}

	}

	native long nativeCreateLayer();

	native boolean nativeInitLayer(long handle, String path);

}
