package com.esri.android.map;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.esri.android.map.event.OnStatusChangedListener;
import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Polygon;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.map.popup.PopupInfo;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 
 * Layer is an abstract class used to model the layers of a MapView. Layers are
 * added to a map using methods in the MapView class. The type of layer is
 * determined by the method called on the MapView such as
 * {@code mapView.addLayer(tiledLayer)}.
 * <p>
 * The Layer class is abstract and therefore cannot create instances of itself.
 * However, it can be extended to add custom layers to the MapView.
 */
public abstract class Layer {

	/**
	 * 0 means there is no native layer, either not yet created or already released. The field is
	 * volatile so other threads see the release.
	 */
	protected volatile long nativeHandle = 0;

	String url;
	int urlHash;

	/**
	 * The visibility of the Layer. The default value is true. If set to true,
	 * the layer is visible, and if false, the layer is invisible.
	 */
	boolean visible = true;

	/**
	 * The opacity of the layer. The default value is 1.0.
	 */
	float opacity = 1.0f;

	/**
	 * 0 means not yet initialized, 1 means initialized, and -1 means failed. Only 1 counts as
	 * initialized.
	 */
	private final AtomicInteger initState = new AtomicInteger(0);
	transient Handler loadStatusHandler = null;
	/**
	 * This is created in a field initializer with the Handler(Callback) constructor, so it binds
	 * to the Looper of the thread constructing the layer. Constructing a layer on a thread without
	 * a Looper throws.
	 */
	final transient Handler statusHandler = new Handler(
			new LayerStatusCallback(this));
	MapSurface mapSurface = null;

	OnStatusChangedListener statusListener;

	private String title;

	protected Map<Integer, PopupInfo> popUpInfos;

	/**
	 * 
	 * Returns the URL of the layer, service, or server that the layer draws
	 * data from.
	 * 
	 * @return The URL of the layer, service, or server that the layer draws
	 *         data from.
	 */
	public String getUrl() {
		return url;
	}

	public int getUrlHashCode() {
		return urlHash;
	}

	public Layer() {
		// create is called from the constructor before any subclass field initializers or
		// constructor bodies run, so overrides must not rely on subclass state.
		nativeHandle = create();
	}

	protected Layer(boolean initInContructor) {
		// With false, the handle stays 0, and every native-backed getter and setter does nothing
		// until the subclass sets it.
		if (initInContructor) {
			nativeHandle = create();
		}
	}

	protected abstract long create();

	protected abstract void initLayer();

	native double[] nativeGetFullExtent(long nativeHandle);

	interface LayerInitializedCallback {
		void initCallback(Layer l);
	}

	protected void updateSpatialReferenceStatus(int cb) {
		String message = "Layer SpatialReference callback = " + cb;

		// Positive callback values report the layer loaded; zero and negative values report a
		// loading failure.
		if (cb > 0) {
			sendStatusMessage(loadStatusHandler,
					OnStatusChangedListener.STATUS.LAYER_LOADED);
		} else {
			sendStatusMessage(loadStatusHandler,
					OnStatusChangedListener.STATUS.LAYER_LOADING_FAILED);
		}
	}

	@Override
	protected void finalize() throws Throwable {
		recycle();
	}

	public void recycle() {
		// Zeroing the handle before releasing it, under the lock, makes the release run only once.
		// Later calls from recycle or finalize find 0 and do nothing.
		synchronized (this) {
			if (nativeHandle != 0) {
				long temp = nativeHandle;
				nativeHandle = 0;
				nativeRelease(temp);

			}
		}
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		// Without a native handle, the call is ignored and the stored visibility keeps its old
		// value.
		if (nativeHandle != 0) {
			nativeSetVisible(nativeHandle, visible);
			this.visible = visible;
		}
	}

	public float getOpacity() {
		return opacity;
	}

	public void setOpacity(float opacity) {
		// The stored opacity changes only when a native handle exists, as with visibility.
		if (nativeHandle != 0) {
			nativeSetOpacity(nativeHandle, opacity);
			this.opacity = opacity;
		}
	}

	/**
	 * Send out message for layer status change. The layer object is also sent by using the msg.obj.
	 * @param h
	 */
	private void sendStatusMessage(Handler h, OnStatusChangedListener.STATUS status) {
		// A null handler drops the message.
		if (h != null) {
			Message msg = h.obtainMessage();
			Bundle bun = new Bundle();
			bun.putInt("status", status.getValue());
			msg.setData(bun);
			// Receivers get the layer through msg.obj and the status value under the "status" key.
			msg.obj = this;
			h.sendMessage(msg);
		}
	}

	/**
	 * 
	 * Returns the currently set Envelope defining the initial extent of the
	 * layer.
	 * 
	 * @return Envelope to which the layer first zooms.
	 */
	protected Envelope getInitialExtent() {
		Envelope ex = null;
		if (nativeHandle != 0) {
			double[] extent = navtiveGetInitialExtent(nativeHandle);
			// Only a four-value array is used, read as xmin, ymin, xmax, ymax. Any other result
			// yields null.
			if ((extent != null) && (extent.length == 4))

				ex = new Envelope(extent[0], extent[1], extent[2], extent[3]);

		}
		return ex;
	}

	/**
	 * 
	 * Sets the initial extent of the layer in map units. Since the
	 * initialExtent is expressed in map units, a spatial reference must be set
	 * in the layer for this value to be used.
	 * 
	 * @param env
	 *            This is the Envelope defining the initial extent for the
	 *            MapView.
	 */
	protected void setInitialExtent(Envelope env) {
		if (nativeHandle != 0 && env != null)
			nativeSetInitialExtent(nativeHandle, env.getXMin(), env.getYMin(),
					env.getXMax(), env.getYMax());
	}

	/**
	 * 
	 * Gets the extent of the visible area in the MapView as a polygon.
	 * 
	 * @return The extent of the visible area in the MapView as a polygon.
	 */
	public Polygon getExtent() {
		// Null until the layer is drawn in a map surface.
		return mapSurface != null ? mapSurface.getExtent() : null;
	}

	/**
	 * 
	 * Returns the full extent of the layer.
	 * 
	 * @return The full extent of the layer.
	 */
	public Envelope getFullExtent() {
		// An extent set through setFullExtent takes precedence over the native one unless it is
		// empty.
		if (fullExtent != null && !fullExtent.isEmpty())
			return fullExtent;
		if (nativeHandle != 0) {
			double[] extent = nativeGetFullExtent(nativeHandle);

			if ((extent != null) && (extent.length == 4))

				return new Envelope(extent[0], extent[1], extent[2], extent[3]);
		}
		return null;
	}

	/**
	 * 
	 * Sets the full extent of the layer.
	 * 
	 * @param extent
	 *            This is the Envelope defining the full extent of a layer.
	 */
	protected void setFullExtent(Envelope extent) {
		fullExtent = extent;
	}

	/**
	 * 
	 * Returns the SpatialReference of the map surface the layer is drawn in.
	 * 
	 * @return The SpatialReference for the layer, or null if the layer is not
	 *         drawn in a map surface.
	 */
	public SpatialReference getSpatialReference() {
		return mapSurface == null ? null : mapSurface.getSpatialReference();
	}

	/**
	 * 
	 * Returns the resolution for the visible extent as determined in
	 * map-units.
	 * 
	 * @return The resolution for the visible extent as determined in
	 *         map-units.
	 */
	public double getResolution() {
		return mapSurface == null ? Double.NaN : mapSurface.getResolution();
	}

	/**
	 * 
	 * Returns the width of the map/layer view in pix ( the last time the layer
	 * was drawn).
	 * 
	 * @return The width of the map/layer view in pix ( the last time the layer
	 *         was drawn).
	 */
	public int getWidth() {
		return mapSurface == null ? 0 : mapSurface.getWidth();
	}

	/**
	 * 
	 * Returns the height of the map/layer view in pix ( the last time the layer
	 * was drawn ).
	 * 
	 * @return The height of the map/layer view in pix ( the last time the layer
	 *         was drawn ).
	 */
	public int getHeight() {
		return mapSurface == null ? 0 : mapSurface.getHeight();
	}

	public void setOnStatusChangedListener(OnStatusChangedListener listener) {
		statusListener = listener;
	}

	protected void changeStatus(OnStatusChangedListener.STATUS status) {
		// Any status other than INITIALIZED marks the layer failed and also reports
		// LAYER_LOADING_FAILED to the load handler.
		boolean isInitialized = status == OnStatusChangedListener.STATUS.INITIALIZED;
		initState.set(isInitialized ? 1 : -1);
		sendStatusMessage(statusHandler, status);
		if (status != OnStatusChangedListener.STATUS.INITIALIZED) {
			sendStatusMessage(loadStatusHandler,
					OnStatusChangedListener.STATUS.LAYER_LOADING_FAILED);
		}
	}

	private void setInitialized(boolean result) {
		initState.set(result ? 1 : -1);
	}

	public boolean isInitialized() {
		return initState.get() == 1;
	}

	protected void setUrl(String theUrl) {
		url = theUrl;
		// A null URL throws NullPointerException here, after url has already been set to null.
		urlHash = theUrl.hashCode();
	}

	protected void setDefaultSpatialReference(SpatialReference sref) {
		defaultSpatialReference = sref;
	}

	/**
	 * 
	 * Returns the SpatialReference of this layer.
	 * 
	 * @return The default SpatialReference object of this layer.
	 */
	public SpatialReference getDefaultSpatialReference() {
		return defaultSpatialReference;
	}

	/**
	 * 
	 * Get the name of the layer.
	 * 
	 * @return The name of the layer; null in this class.
	 */
	public String getName() {
		return null;
	}

	/**
	 * 
	 * Get the title of the layer.
	 * 
	 * @return The title of the layer.
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * 
	 * Set the title for the layer.
	 * 
	 * @param text
	 *            The descriptive text for a title e.g., Layer MyLayer
	 */
	final void setTitle(String text) {
		title = text;
	}

	protected long getNativeHandle() {
		return nativeHandle;
	}

	/**
	 * 
	 * Get the PopupInfo object for a sublayer of a layer.
	 * 
	 * @param id
	 *            The id for a particular sublayer of a dynamic map layer.
	 * @return The PopupInfo object for a particular sublayer of a dynamic map
	 *         layer.
	 */
	public PopupInfo getPopUpInfo(int id) {
		return popUpInfos == null ? null : popUpInfos.get(id);
	}

	/**
	 * 
	 * Set the PopupInfo objects for a layer.
	 * 
	 * @param popUpInfos
	 *            The Map of PopupInfo objects for a layer.
	 */
	public void setPopUpInfos(Map<Integer, PopupInfo> popUpInfos) {
		this.popUpInfos = popUpInfos;
	}

	/**
	 * 
	 * Determines if the layer is a web map base layer.
	 * 
	 * @return True if the layer is a web map base layer, otherwise false.
	 */
	public boolean isWebMapBaselayer() {
		return webMapBaselayer;
	}

	final void setWebMapBaselayer(boolean b) {
		this.webMapBaselayer = b;
	}

	final void setLayerInitializedCallback(LayerInitializedCallback callback) {
		initializedCallback = callback;
	}

	protected float getDpi() {
		return mapSurface == null ? 0f : mapSurface.getDpi();
	}

	protected void initCallback() {
		if (initializedCallback != null) {
			initializedCallback.initCallback(this);
		}
	}

	private SpatialReference defaultSpatialReference;
	private boolean webMapBaselayer = false;

	private Envelope fullExtent;

	LayerInitializedCallback initializedCallback;

	native double[] navtiveGetInitialExtent(long nativeHandle);

	native void nativeRelease(long nativeHandle);

	native void nativeSetInitialExtent(long nativeHandle, double minX,
			double minY, double maxX, double maxY);

	native void nativeSetOpacity(long nativeHandle, float opacity);

	native void nativeSetVisible(long nativeHandle, boolean visible);

}
