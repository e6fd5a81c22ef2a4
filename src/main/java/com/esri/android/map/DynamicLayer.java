package com.esri.android.map;

import android.util.Log;

import com.esri.android.map.event.OnStatusChangedListener;
import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.internal.export.ThreadPools;
import com.esri.core.map.CallbackListener;
import com.esri.core.tasks.TaskListener;

import java.io.InterruptedIOException;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;

/**
 * DynamicLayer is an abstract class. However, it can be extended by the
 * application developer to add custom non tiled layers to the MapView. The
 * subclass supplies the map image for the requested extent as a byte array.
 * <p/>
 */
public abstract class DynamicLayer extends Layer {

	private final static long FORMAT_VERSION = 1;
	/**
	 * Keeps track of the requested Minimum X coordinate for the current image
	 * request
	 */
	double requestMinX;
	/**
	 * Keeps track of the requested Minimum Y coordinate for the current image
	 * request
	 */
	double requestMinY;
	/**
	 * Keeps track of the requested Maximum X coordinate for the current image
	 * request
	 */
	double requestMaxX;
	/**
	 * Keeps track of the requested Maximum Y coordinate for the current image
	 * request
	 */
	double requestMaxY;
	ImageCallback currentCallback;
	Future<?> pendingTask = null;

	/**
	 * Constructor
	 * 
	 * @param url
	 *            The URL of a dynamic map service, map layer, or map server.
	 */

	public DynamicLayer(String url) {
		// The Layer constructor has already called create, so the native layer exists before the
		// URL is set. A null URL throws from setUrl.
		super();
		setUrl(url);
	}

	/**
	 * 
	 * Requests an image on a worker thread and hands it to the callback. A
	 * pending request is cancelled first.
	 * 
	 * @param width
	 *            The width of the view in screen units, also know as pixels.
	 * @param height
	 *            The height of the view in screen units, also known as pixels.
	 * @param envelope
	 *            The extent of the visible area in the MapView in map units.
	 * @param imageCallback
	 *            The callback is used to "hand" the image back to the Dynamic
	 *            layer. The image must be converted to a byte array.
	 */
	protected void getImageAsych(final int width, final int height,
			final Envelope envelope,
			final CallbackListener<byte[]> imageCallback) {
		final String url = this.getUrl();
		// Only one request is tracked at a time. Cancelling with interruption interrupts the
		// worker still running the previous getImage, and ImageCallback drops the resulting
		// interrupt errors without logging.
		if (pendingTask != null) {
			pendingTask.cancel(true);
		}
		// If the executor rejects the task, neither an image nor an error reaches the callback.
		try {
			pendingTask = ThreadPools.executor.submit(new Runnable() {
				public void run() {
					TaskCallback taskCallback = new TaskCallback(imageCallback);
					try {
						byte[] b = DynamicLayer.this.getImage(width, height,
								envelope);
						// Completion state 1 is the only state TaskCallback forwards to the image
						// callback.
						taskCallback.onCompletion((short) 1, b);
					} catch (final Throwable t) {
						// Catching Throwable routes every failure of getImage, interrupts
						// included, to the callback instead of leaving it inside the Future.
						taskCallback.onError(t);
					}
				}
			});
		} catch (final RejectedExecutionException e) {
			/* task has been rejected, ignore */
		}
	}

	/**
	 * 
	 * Returns an image for the given extent. This extension method will be
	 * implemented by the developer to provide an image to the Dynamic Layer.
	 * 
	 * @param width
	 *            The width of the view in screen units, also know as pixels.
	 * @param height
	 *            The height of the view in screen units, also known as pixels.
	 * @param envelope
	 *            The extent of the visible area in the MapView.
	 * @return A byte array that represents an image that overlays the base
	 *         layers of the MapView. Converting the image to a byte array
	 *         allows the image to be "handed" back to the MapView.
	 * @throws Exception
	 */
	protected abstract byte[] getImage(int width, int height, Envelope envelope)
			throws Exception;

	@Override
	public void recycle() {
		// Pending work is cancelled before the native layer is released. A result that still
		// arrives afterwards is dropped by deliverImage, because the handle is then 0.
		cancelPendingTasks();
		super.recycle();
	}

	public void cancelPendingTasks() {
		try {
			if (pendingTask != null)
				pendingTask.cancel(true);
			// Cleared after cancelling, so a repeated call finds nothing to cancel.
			pendingTask = null;
		} catch (final NullPointerException e) {
			return;
		}
	}

	@Override
	protected long create() {
		return nativeCreateLayer();
	}

	@Override
	protected void initLayer() {
		SpatialReference spatialReference = getDefaultSpatialReference();
		// Initialization ends with the same failure status in three cases: there is no spatial
		// reference, there is no non-empty full extent, or the native layer rejects the values.
		if (spatialReference == null) {
			changeStatus(OnStatusChangedListener.STATUS.fromInt(-1002));
		} else {
			int wkid = spatialReference.getID();
			String wkt = spatialReference.getText();
			Envelope fullExtent = getFullExtent();
			if (fullExtent == null || fullExtent.isEmpty()) {
				changeStatus(OnStatusChangedListener.STATUS.fromInt(-1002));
			} else {
				if (nativeInitialize(super.nativeHandle, wkid, wkt,
						fullExtent.getXMin(), fullExtent.getYMin(),
						fullExtent.getXMax(), fullExtent.getYMax())) {
					changeStatus(OnStatusChangedListener.STATUS.INITIALIZED);
					// The initialized callback runs only after a successful native initialization.
					initCallback();
				} else
					changeStatus(OnStatusChangedListener.STATUS.fromInt(-1002));
			}
		}
	}

	native long nativeCreateLayer();

	/**
	 * 
	 * Gets the brightness of the Dynamic Layer.
	 * 
	 * @return The current brightness of the Dynamic Layer, or NaN if the layer
	 *         has no native handle.
	 */
	public float getBrightness() {
		return super.nativeHandle != 0 ? nativeGetBrightness(super.nativeHandle)
				: Float.NaN;
	}

	/**
	 * 
	 * Sets the brightness of the Dynamic Layer.
	 * 
	 * @param brightness
	 *            The new brightness value of the layer.
	 */
	public void setBrightness(float brightness) {
		if (super.nativeHandle != 0)
			nativeSetBrightness(super.nativeHandle, brightness);
	}

	/**
	 * 
	 * Gets the contrast of the Dynamic Layer.
	 * 
	 * @return The current contrast of the Dynamic Layer, or NaN if the layer
	 *         has no native handle.
	 */
	public float getContrast() {
		return super.nativeHandle != 0 ? nativeGetContrast(super.nativeHandle)
				: Float.NaN;
	}

	/**
	 * 
	 * Sets the contrast of the Dynamic Layer.
	 * 
	 * @param contrast
	 *            The new contrast of the Dynamic Layer.
	 */
	public void setContrast(float contrast) {
		if (super.nativeHandle != 0) {
			nativeSetContrast(super.nativeHandle, contrast);
		}
	}

	/**
	 * 
	 * Gets the gamma of the Dynamic Layer.
	 * 
	 * @return The gamma of the Dynamic Layer, or NaN if the layer has no
	 *         native handle.
	 */
	public float getGamma() {
		return super.nativeHandle != 0 ? nativeGetGamma(super.nativeHandle)
				: Float.NaN;
	}

	/**
	 * 
	 * Sets the gamma of the Dynamic Layer.
	 * 
	 * @param gamma
	 *            The new gamma for the Dynamic Layer.
	 */
	public void setGamma(float gamma) {
		if (super.nativeHandle != 0) {
			nativeSetGamma(super.nativeHandle, gamma);
		}
	}

	/**
	 * Requests an image for the given extent and remembers that extent as the
	 * current request.
	 */
	protected void requestImage(int width, int height, double xMin, double yMin,
			double xMax, double yMax) {
		Envelope env = new Envelope(xMin, yMin, xMax, yMax);
		// These fields always hold the extent of the most recent request. ImageCallback compares
		// against them to detect stale results.
		requestMinX = xMin;
		requestMinY = yMin;
		requestMaxX = xMax;
		requestMaxY = yMax;
		// Each request gets its own callback holding a copy of its extent.
		currentCallback = new ImageCallback(xMin, yMin, xMax, yMax);
		getImageAsych(width, height, env, currentCallback);
	}

	final class ImageCallback implements CallbackListener<byte[]> {
		private double minX;
		double minY;
		double maxX;
		double maxY;

		ImageCallback(double xMin, double yMin, double xMax, double yMax) {
			minX = xMin;
			minY = yMin;
			maxX = xMax;
			maxY = yMax;
		}

		public final void onError(final Throwable e) {
			// Interruptions come from cancelled requests and are dropped without logging; every
			// other error is logged.
			if ((e instanceof InterruptedException)
					|| (e instanceof InterruptedIOException)) {
				String message = "XXXXX" + getUrlHashCode() + ", Interrupted";
				return;
			}
			Log.e("ArcGIS", "ImageCallback.onError", e);
		}

		public final void onCallback(byte[] image) {
			// An interrupted worker means the request was cancelled, so its image is dropped.
			if (Thread.currentThread().isInterrupted()) {
				String message = "XXXXX" + getUrlHashCode() + ", onCallback";
				return;
			}

			// Each callback carries the extent it was requested for. If a newer requestImage has
			// replaced the recorded extent, this image is stale and is dropped. Exact comparison
			// is enough because both sides hold copies of the same argument values. Example: a
			// request for extent A is followed by one for B, so A's image arriving late no longer
			// matches and is discarded.
			if ((minX != requestMinX) || (maxX != requestMaxX)
					|| (minY != requestMinY) || (maxY != requestMaxY)) {
				/* bbox has changed, ignore */
				return;
			}

			deliverImage(image);
		}

		private void deliverImage(byte[] image) {
			// A null image is passed on with a length of 0.
			int imageLength = image == null ? 0 : image.length;
			if (DynamicLayer.this.nativeHandle != 0)
				nativeSetImage(DynamicLayer.this.getNativeHandle(), minX, minY,
						maxX, maxY, image, imageLength);
		}
	}

	/**
	 * 
	 * Sets the values of the current image in the Dynamic Layer.
	 * 
	 * @param nativeHandle
	 *            The native handle of the layer.
	 * @param minX
	 *            The minimum X coordinate of the current map coordinates.
	 * @param minY
	 *            The minimum Y coordinate of the current map coordinates.
	 * @param maxX
	 *            The maximum X coordinate of the current map coordinates.
	 * @param maxY
	 *            The maximum Y coordinate of the current map coordinates.
	 * @param imageData
	 *            The bytes of the image.
	 * @param imageLength
	 *            The length of the image that was returned.
	 */
	native void nativeSetImage(long nativeHandle, double minX, double minY,
			double maxX, double maxY, byte[] imageData, int imageLength);

	/**
	 * Refreshes the dynamic layer in the native layer.
	 */
	public void refresh() {
		if (super.nativeHandle != 0)
			nativeRefresh(super.nativeHandle);
	}

	/**
	 * Native interface for refreshing the dynamic layer
	 * 
	 * @param nativeHandle
	 *            The native handle of the layer.
	 */
	native void nativeRefresh(long nativeHandle);

	/**
	 * Native interface to get the brightness of the dynamic layer.
	 * 
	 * @param nativeHandle
	 *            The native handle of the layer.
	 */
	native float nativeGetBrightness(long nativeHandle);

	/**
	 * Native interface to get the current contrast for the dynamic layer.
	 * 
	 * @param nativeHandle
	 *            The native handle of the layer.
	 */
	native float nativeGetContrast(long nativeHandle);

	/**
	 * Native interface to get the current gamma value of the dynamic layer
	 * 
	 * @param nativeHandle
	 *            The native handle of the layer.
	 */
	native float nativeGetGamma(long nativeHandle);

	/**
	 * Native interface to set the brightness of the dynamic layer
	 * 
	 * @param nativeHandle
	 *            The native handle of the layer.
	 * @param brightness
	 */
	native void nativeSetBrightness(long nativeHandle, float brightness);

	/**
	 * Native interface to set the contrast of the dynamic layer
	 * 
	 * @param nativeHandle
	 *            The native handle of the layer.
	 * @param contrast
	 */
	native void nativeSetContrast(long nativeHandle, float contrast);

	/**
	 * Native interface to set the gamma of the dynamic layer
	 * 
	 * @param nativeHandle
	 *            The native handle of the layer.
	 * @param gamma
	 */
	native void nativeSetGamma(long nativeHandle, float gamma);

	/**
	 * Forwards the result of an image task to a CallbackListener and clears
	 * the pending task.
	 */
	final class TaskCallback<V> implements TaskListener<V> {
		private final CallbackListener<V> callback;

		public TaskCallback(CallbackListener<V> callback) {
			this.callback = callback;
		}

		public final void onError(Throwable t) {
			callback.onError(t);
			if (callback == currentCallback)
				pendingTask = null;
		}

		public final void onCompletion(short state, V data) {
			// The pending task reference of the latest request is cleared whether or not data was
			// forwarded.
			if (state == 1) {
				callback.onCallback(data);
			}
			if (callback == currentCallback)
				pendingTask = null;
		}
	}


	native boolean nativeInitialize(long nativeHandle, int srid, String wkt,
			double xMin, double yMin, double xMax, double yMax);
}
