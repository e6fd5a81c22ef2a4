/*
 * Exposes a map service that serves pre-cut tiles as a tiled layer. The constructor stores the
 * URL, credentials and optional initial extent, then queues initLayer on a shared thread pool.
 * initLayer creates the native handle and reads the service description once. It fills the name,
 * capabilities, extents, spatial reference, layer tree and tile grid, and only then hands over to
 * the superclass. After that, getTile is called per tile and fetches each image with a new request
 * built from the stored URL.
 */
package com.esri.android.map.ags;

import android.util.Log;

import com.esri.android.map.TiledServiceLayer;
import com.esri.android.map.event.OnStatusChangedListener;
import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.internal.export.ThreadPools;
import com.esri.core.internal.model.LayerInfo;
import com.esri.core.internal.model.Lod;
import com.esri.core.internal.model.ServerInfo;
import com.esri.core.internal.model.ServiceTileInfo;
import com.esri.core.internal.export.task.ServerInfoTask;
import com.esri.core.internal.export.task.TileImageTask;
import com.esri.core.internal.export.task.TileParameters;
import com.esri.core.internal.net.request.RequestBase;
import com.esri.core.io.UserCredentials;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.RejectedExecutionException;

public class ArcGISTiledMapServiceLayer extends TiledServiceLayer {

	private ArcGISLayerInfo[] layers = null;

	private ArcGISLayerInfo []allLayers = null;

	private String name = null;

	private String capabilities = null;

	public ArcGISTiledMapServiceLayer(String url) {
		this(url, null, null);
	}

	public ArcGISTiledMapServiceLayer(String url, Envelope initialExtent) {
		this(url, null, initialExtent);
	}

	public ArcGISTiledMapServiceLayer(String url, UserCredentials userCredentials) {
		this(url, userCredentials, null);
	}

	public ArcGISTiledMapServiceLayer(String url,UserCredentials userCredentials, Envelope initialExtent) {
		super(url);
		// Registered before initLayer is queued, so the credentials are in place before any
		// request for this URL is made.
		RequestBase.setCredentials(url, userCredentials);
		setInitialExtent(initialExtent);

		try
		{
			ThreadPools.executor.submit(new Runnable() {
				@Override
				public void run() {
					ArcGISTiledMapServiceLayer.this.initLayer();
				}
			});
		}
		catch (RejectedExecutionException e)
		{
			Log.e("ArcGIS", "url =" + getUrl(), e);
			// If the pool refuses the task, initLayer never runs and the layer gets the same -1000
			// status used when no native handle can be created.
			changeStatus(OnStatusChangedListener.STATUS.fromInt(-1000));
		}
	}

	@Override
	protected void initLayer() {
		// Check the handle for the layer
		if(getNativeHandle() == 0){
			// Create the layer if it has not been created
			nativeHandle = create();
		}

		// If it has not been created, report the error
		if (getNativeHandle() == 0) {
			// provides an indication that the layer has failed to initialize
			changeStatus(OnStatusChangedListener.STATUS.fromInt(-1000));
			Log.e("ArcGIS", "url ="+getUrl());
		}
		else
		{
			try{
				// Blocking call on the pool thread. Any failure from here on, including a service
				// that reports no tile info, is caught below and reported as status -1001.
				ServerInfo serverInfo = new ServerInfoTask(getUrl()).execute();

				name = serverInfo.getName();
				capabilities = serverInfo.getCapabilities();
				setFullExtent(serverInfo.getFullExtent());
				setDefaultSpatialReference(serverInfo.getSpatialReference());

				LayerInfo[] serverLayers = serverInfo.getLayers();
				if (serverLayers != null) {
					ArrayList<ArcGISLayerInfo> topLayers = new ArrayList<ArcGISLayerInfo> ();
					// buildLayerInfos returns every layer and sub-layer while adding only the
					// top-level ones to topLayers. Without service layers, layers becomes empty
					// and allLayers stays null.
					allLayers = ArcGISDynamicMapServiceLayer.
						buildLayerInfos(serverLayers, topLayers, null);
					layers = (ArcGISLayerInfo[]) topLayers.toArray(new ArcGISLayerInfo[0]);
				} else {
					layers = new ArcGISLayerInfo[0];
				}
				
				// get tile info
				ServiceTileInfo t = serverInfo.getTileInfo();
				List<Lod> lodList = t.lods;
				int length = lodList.size();
				double[] scales = new double[length];
				double[] resolutions = new double[length];
				// Both arrays are filled by index, so entry i of each describes the same level of
				// detail.
				for (int i = 0; i < lodList.size(); i++) {
					scales[i] = lodList.get(i).getScale();
					resolutions[i] = lodList.get(i).getResolution();
				}

				TileInfo ti = new TileInfo(t.origin, scales, resolutions, length,
						t.dpi, t.tileWidth, t.tileHeight);
				setTileInfo(ti);

				if(getInitialExtent() == null)
					setInitialExtent(serverInfo.getInitialExtent());
				else{
					// A caller-supplied initial extent is taken to be in spatial reference 4326
					// and is projected into the service's spatial reference, which is why
					// setDefaultSpatialReference must run first.
					Envelope initialEnv = (Envelope) GeometryEngine.project(getInitialExtent(), SpatialReference.create(4326), getDefaultSpatialReference());
					setInitialExtent(initialEnv);
				}

				// Runs last so the superclass sees the tile info, extents and spatial reference
				// set above.
				super.initLayer();
			}catch (Exception e) {
				Log.e("ArcGIS", "url ="+getUrl(), e);
				// provides an indication that the layer has failed to initialize
				changeStatus(OnStatusChangedListener.STATUS.fromInt(-1001));	
			}
		}
	}

	/**
	 * Fills layers with the top-level entries and allLayers with every entry. A null input leaves
	 * allLayers unchanged and sets layers to an empty array.
	 */
	private void setLayerInfos(LayerInfo[] serverLayers) {
		if (serverLayers != null) {
			ArrayList<ArcGISLayerInfo> topLayers = new ArrayList<ArcGISLayerInfo> ();
			allLayers = ArcGISDynamicMapServiceLayer.
				buildLayerInfos(serverLayers, topLayers, null);
			layers = (ArcGISLayerInfo[]) topLayers.toArray(new ArcGISLayerInfo[0]);
		} else {
			layers = new ArcGISLayerInfo[0];
		}
	}

	/**
	 * Gets all top layers.
	 * @return array of top layer infos.
	 */
	public ArcGISLayerInfo[] getLayers() {
		return layers;
	}

	/**
	 * Get all sub layers, not just top layer.
	 * @return array of all layers
	 */
	public ArcGISLayerInfo[] getAllLayers() {
		// Null until initialization finishes, and it stays null when the service reported no
		// layers.
		return allLayers;
	}

	@Override
	public String getName() {
		return name;
	}

	public String getCapabilities() {
		return capabilities;
	}

	@Override
	protected byte[] getTile(int level, int col, int row) throws Exception {
		byte[] result = null;
		// Each call makes a new request from the current URL and the tile's level, column and row.
		// Exceptions propagate to the caller.
		TileImageTask tileImageTask = new TileImageTask(new TileParameters(getUrl(), level, col, row));
		result = tileImageTask.execute();
		return result;
	}
}
