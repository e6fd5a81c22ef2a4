package com.esri.android.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.Transformation;
import android.widget.ImageView;

import com.esri.android.cache.MapCacheHelper;
import com.esri.android.map.Layer.LayerInitializedCallback;
import com.esri.android.map.ags.ArcGISDynamicMapServiceLayer;
import com.esri.android.map.ags.ArcGISFeatureLayer;
import com.esri.android.map.ags.ArcGISImageServiceLayer;
import com.esri.android.map.ags.ArcGISTiledMapServiceLayer;
import com.esri.android.map.bing.BingMapsLayer;
import com.esri.android.map.event.OnLongPressListener;
import com.esri.android.map.event.OnMapExtentChangedListener;
import com.esri.android.map.event.OnPanListener;
import com.esri.android.map.event.OnPinchListener;
import com.esri.android.map.event.OnSingleTapListener;
import com.esri.android.map.event.OnStatusChangedListener;
import com.esri.android.map.event.OnStatusChangedListener.STATUS;
import com.esri.android.map.event.OnZoomListener;
import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.Polygon;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.internal.catalog.BaseMap;
import com.esri.core.internal.catalog.Item;
import com.esri.core.internal.catalog.WebMap;
import com.esri.core.internal.catalog.WebMapLayer;
import com.esri.core.internal.catalog.WebMapLayer.Type;
import com.esri.core.internal.model.ServerInfo;
import com.esri.core.internal.export.ThreadPools;
import com.esri.core.internal.export.task.ServerInfoTask;
import com.esri.core.map.FeatureSet;
import com.esri.core.map.GraphicsUtil;
import com.esri.core.map.ImageServiceParameters;
import com.esri.core.map.popup.PopupInfo;
import com.esri.core.symbol.PictureMarkerSymbol;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.RejectedExecutionException;

/**
 * A MapView provides a way to visually display the elements of a map. It is
 * where the mobile web map is drawn after retrieving map information from the
 * server (via the {@link Layer}). The MapView directs all input events (ex:
 * panning, zooming, etc.) to the MapSurface and also provides support for the
 * display of GPS locations, etc. It is important that all interactions to the
 * map are made via the MapView.
 * <p>
 * 
 * The MapView inherits all attributes from {@link android.view.ViewGroup}. In
 * addition, MapView reads the following attributes:
 * </p>
 * <dl>
 * <dt>initExtent</dt>
 * <dd>Default extent of the MapView, given as "xmin ymin xmax ymax".</dd>
 * <dt>gpsSymbol</dt>
 * <dd>The symbol the MapView uses to draw the current location. The symbol is a
 * drawable resource. If you don't assign a symbol, the default symbol or the
 * symbol as set in the location service will be used.</dd>
 * <dt>calloutStyle</dt>
 * <dd>Style definition of the callout surface used by the MapView to display
 * feature attributes.</dd>
 * <dt>url</dt>
 * <dd>URL to the WebMap from which to load the object.</dd>
 * <dt>appId</dt>
 * <dd>Used to access premium content such as Bing content in the WebMap.</dd>
 * </dl>
 */
public class MapView extends ViewGroup implements
		ViewGroup.OnHierarchyChangeListener {
	/**
	 * EXTERNAL_TILE_CACHE_SIZE: the max size for the external Tile cache.
	 */
	public static long EXTERNAL_TILE_CACHE_SIZE = 50000;

	/**
	 * Enable/disable the external Tile cache. Default is enabled.
	 */
	public static boolean EXTERNAL_TILE_CACHE_ENABLED = true;

	/**
	 * EXTERNAL_RESOURCES_DIR is built from this once, at class initialization. Changing this name
	 * later does not update that path.
	 */
	public static String EXTERNAL_CACHE_DIR_NAME = "ArcGIS";

	/**
	 * The external directory used for storing external resources. <b> Default:
	 * /mnt/sdcard/ArcGIS </b>
	 */
	public static String EXTERNAL_RESOURCES_DIR = "/mnt/sdcard/"
			+ EXTERNAL_CACHE_DIR_NAME;

	/**
	 * CONTEXT_TILE_CACHE_SIZE: the max size for the context Tile cache.
	 */
	public static long CONTEXT_TILE_CACHE_SIZE = 5000;

	/**
	 * Default tile file size in kilo bytes.
	 */
	public static int TILE_FILE_KB_SIZE = 50;

	private float pivotX;

	private float pivotY;

	int centerX;

	int centerY;

	int viewWidth;

	int viewHeight;

	/**
	 * Animation duration in milli-seconds when using centerAt.
	 */
	static int ANIMATION_DURATION_MS = 500;

	/**
	 * The duration of fling in milli-seconds with normal velocity.
	 */
	static int FLING_DURATION_MS = 500;

	/**
	 * If NO_FLING is true, the fling effect is disabled.
	 */
	public static boolean NO_FLING = false;

	/**
	 * Upper bound of the per-frame fling distance; larger velocities are
	 * scaled down to it.
	 */
	static float FLING_SCALE = 30.0f;

	/**
	 * Shared by all MapViews. NumberFormat is not synchronized, so it is used only while inflating
	 * on the UI thread.
	 */
	static NumberFormat numberParser;

	static {
		numberParser = NumberFormat.getInstance();
	}

	LocationService locationService;

	Drawable gpsSymbol;

	private boolean allowRotationByPinch = false;

	double rotationAngle = 0.0;

	Envelope mapExtent = null;

	Callout callout = null;

	private int calloutStyle = -1;

	/* indicating if the callout is previously visible when zooming */
	boolean calloutPendingShow = false;

	private static void reserved() {
	}

	final MapSurface mapSurface;

	String appId = null;

	/**
	 * Constructor for using the MapView in java code. This constructor creates
	 * a MapView with an unknown spatial reference system (SRS).
	 * 
	 * @param context
	 *            The context the MapView runs in, through which it can access
	 *            the current theme, resources, etc.
	 */
	public MapView(Context context) {
		super(context);
		mapSurface = createMapSurface(context);
		applyAttributes(context, null);
	}

	/**
	 * Initializes MapView as constructed from XML.
	 * 
	 * @param context
	 *            The context the MapView runs in, through which it can access
	 *            the current theme, resources, etc.
	 * @param attrs
	 *            The attributes of the XML tag that is inflating the view.
	 */
	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);

		mapSurface = createMapSurface(context);
		applyAttributes(context, attrs);
	}

	/**
	 * Initializes MapView as constructed from XML and inflated with a class of
	 * MapView applied.
	 * 
	 * @param context
	 *            The context the MapView runs in, through which it can access
	 *            the current theme, resources, etc.
	 * @param attrs
	 *            The attributes of the XML tag that is inflating the view.
	 * @param defStyle
	 *            An attribute in the current theme that contains a reference to
	 *            a style resource that supplies default values for the view.
	 *            Can be 0 to not look for defaults.
	 */
	public MapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mapSurface = createMapSurface(context);

		applyAttributes(context, attrs);
	}

	/**
	 * Constructor for the MapView. With this method, the MapView is constructed
	 * with given spatial reference and initial extent(only if it's Envelope).
	 * 
	 * @param context
	 * @param sr
	 *            a spatial reference of MapView
	 * @param initExtent
	 *            the initial visible area of MapView
	 */
	public MapView(Context context, SpatialReference sr, Envelope initExtent) {
		this(context);
		// The spatial reference and extent are applied only when both are given; otherwise the map
		// keeps the unknown reference of the one-argument constructor.
		if (mapSurface != null && sr != null && initExtent != null)
			mapSurface.setSpatialReference(sr, initExtent);
	}

	/**
	 * Constructor for the MapView. This constructor creates a MapView that
	 * loads a WebMap specified by the given item identifier from a WebMap
	 * portal.
	 * 
	 * @param context
	 * @param url
	 *            The web address of the server hosting portal of WebMaps.
	 * @param itemid
	 *            An item identifier which represents a WebMap.
	 * @param username
	 *            username that can be used to download the WebMap item
	 */
	public MapView(Context context, String url, String itemid, String username) {
		this(context);
		loadWebMap(context, url, itemid, username);
	}

	/**
	 * Constructor for the MapView. This is a convenience constructor of MapView
	 * which inflates an instance of a Bing enabled MapView from a WebMap
	 * portal.
	 * 
	 * @param context
	 * @param url
	 *            The web address of the server hosting WebMaps.
	 * @param itemid
	 *            An item identifier which represents a WebMap.
	 * @param username
	 *            username to download the WebMap item
	 * @param appid
	 *            A Bing application identifier used to access Bing map
	 *            resources.
	 */
	public MapView(Context context, String url, String itemid, String username,
			String appid) {
		this(context);
		// appId must be set before the load starts. The load reads it when Bing layers are
		// created.
		appId = appid;
		loadWebMap(context, url, itemid, username);
	}

	/**
	 * Returns null when there is no context. The file sits in the app cache dir, named by URL hash
	 * and layer position.
	 */
	private static final String getTileCachePath(Context context,
			TiledServiceLayer tiledLayer, int layerIndex) {
		String cacheFullPath = null;
		if (context != null) {
			File cacheRoot = MapCacheHelper.getAppCacheDir(context);
			cacheFullPath = new File(cacheRoot,
					"esritiles" + tiledLayer.getUrlHashCode() + "."
							+ layerIndex + ".db").getAbsolutePath();
		}
		return cacheFullPath;
	}

	private MapSurface createMapSurface(Context context) {
		MapSurface surface = new MapSurface(context, statusHandler);
		addView(surface);
		return surface;
	}

	private void applyAttributes(Context context, AttributeSet attrs) {
		setDrawingCacheQuality(ViewGroup.DRAWING_CACHE_QUALITY_LOW);
		setAnimationCacheEnabled(false);

		setOnTouchListener(new MapOnTouchListener(context, this));
		setOnHierarchyChangeListener(this);
		setBackgroundColor(Color.DKGRAY);

		if (attrs != null) {
			for (int i = 0; i < attrs.getAttributeCount(); i++) {
				// initial envelope
				if ("initExtent".compareToIgnoreCase(attrs.getAttributeName(i)) == 0) {
					String extent = attrs.getAttributeValue(i);
					if (extent != null) {
						extent = extent.trim();
						if (extent.length() > 0) {
							double xmin, ymin, xmax, ymax;
							// Needs at least four values separated by single spaces, e.g. "-100
							// -50 100 50". Each is parsed with the default locale's NumberFormat,
							// so the decimal separator follows the device locale.
							String[] parts = extent.split(" ");
							try {
								xmin = numberParser.parse(parts[0])
										.doubleValue();
								ymin = numberParser.parse(parts[1])
										.doubleValue();
								xmax = numberParser.parse(parts[2])
										.doubleValue();
								ymax = numberParser.parse(parts[3])
										.doubleValue();

								Envelope env = new Envelope(xmin, ymin, xmax,
										ymax);
								env.normalize();
								setExtent(env, 0);
							} catch (ParseException e) {
								Log.e("ArcGIS",
										"Can not parse MapView.initExtent from xml",
										e);
							}
						}
					}
				}

				// gps symbol
				if ("gpsSymbol"
						.equalsIgnoreCase(attrs.getAttributeName(i))) {
					// -1 marks an attribute with no resource reference; the current gpsSymbol is
					// then kept.
					int id = attrs.getAttributeResourceValue(i, -1);
					if (id != -1)
						this.gpsSymbol = getContext().getResources()
								.getDrawable(id);
				}

				if ("calloutStyle".equalsIgnoreCase(attrs.getAttributeName(i))) {
					calloutStyle = attrs.getAttributeResourceValue(i, -1);
				}

				if ("url".equalsIgnoreCase(attrs.getAttributeName(i))) {
					// The load is asynchronous, and appId is read only in onPostExecute. That runs
					// on the UI thread after this constructor returns, so an appId attribute later
					// in the same tag still applies.
					loadWebMap(context, attrs.getAttributeValue(i), null, null);
				}

				if ("appId".equalsIgnoreCase(attrs.getAttributeName(i))) {
					appId = attrs.getAttributeValue(i);
				}
			}
		}

		// Creates the callout child view. It runs after the attribute loop so that a calloutStyle
		// attribute is already known.
		getCallout();
		if (calloutStyle != -1) {
			callout.setStyle(calloutStyle);
		}
	}

	private void parseAttributes(Context context, AttributeSet attrs) {
		if (attrs != null) {
			for (int i = 0; i < attrs.getAttributeCount(); i++) {
				// initial envelope
				if ("initExtent".compareToIgnoreCase(attrs.getAttributeName(i)) == 0) {
					String extent = attrs.getAttributeValue(i);
					if (extent != null) {
						extent = extent.trim();
						if (extent.length() > 0) {
							double xmin, ymin, xmax, ymax;
							String[] parts = extent.split(" ");
							try {
								xmin = numberParser.parse(parts[0])
										.doubleValue();
								ymin = numberParser.parse(parts[1])
										.doubleValue();
								xmax = numberParser.parse(parts[2])
										.doubleValue();
								ymax = numberParser.parse(parts[3])
										.doubleValue();

								Envelope env = new Envelope(xmin, ymin, xmax,
										ymax);
								env.normalize();
								setExtent(env, 0);
							} catch (ParseException e) {
								Log.e("ArcGIS",
										"Can not parse MapView.initExtent from xml",
										e);
							}
						}
					}
				}

				// gps symbol
				if ("gpsSymbol"
						.equalsIgnoreCase(attrs.getAttributeName(i))) {
					int id = attrs.getAttributeResourceValue(i, -1);
					if (id != -1)
						this.gpsSymbol = getContext().getResources()
								.getDrawable(id);
				}

				if ("calloutStyle".equalsIgnoreCase(attrs.getAttributeName(i))) {
					calloutStyle = attrs.getAttributeResourceValue(i, -1);
				}

				if ("url".equalsIgnoreCase(attrs.getAttributeName(i))) {
					loadWebMap(context, attrs.getAttributeValue(i), null, null);
				}
				if ("appId".equalsIgnoreCase(attrs.getAttributeName(i))) {
					appId = attrs.getAttributeValue(i);
				}
			}
		}
	}

	final void onPointersMove(float fromx1, float fromy1, float tox1,
			float toy1) {
		// dx is from minus to, and panMap negates it, so the map follows the finger. Moving from
		// x=100 to x=160 gives dx=-60 and a surface pan of +60.
		float dx = fromx1 - tox1;
		float dy = fromy1 - toy1;
		if (isLoaded()) {
			if (panListener == null) {
				panMap(dx, dy);
			} else {
				panListener.prePointerMove(fromx1, fromy1, tox1, toy1);
				panMap(dx, dy);
				panListener.postPointerMove(fromx1, fromy1, tox1, toy1);
			}
		}
	}

	final void panMap(float dx, float dy) {
		if (dx != 0 || dy != 0) {
			mapSurface.pan(-dx, -dy);
			if (callout != null) {
				callout.inner.pan();
				callout.inner.updatePosition();
			}
		}
		// Invalidates even when the move was zero.
		postInvalidate();
	}

	final void refreshFeatureLayers() {
		if (isLoaded() && mapSurface != null) {
			for (Layer layer : mapSurface.layers) {
				if (layer instanceof ArcGISFeatureLayer) {
					((ArcGISFeatureLayer) layer).refresh();
				}
			}
		}
	}

	final void zoomInAt(float x, float y) {
		if (isLoaded())
			zoomAt(x, y, 2d);
	}

	/**
	 * zoomAt fraction 2 zooms in and 0.5 zooms out, both around the view center.
	 */
	public void zoomin() {
		if (isLoaded())
			zoomInAt(centerX, centerY);
	}

	private void zoomOutAt(float x, float y) {
		if (isLoaded())
			zoomAt(x, y, 0.5d);
	}

	public void zoomout() {
		if (isLoaded())
			zoomOutAt(centerX, centerY);
	}

	/*
	 * fraction should be 0.5d for zoom-out or 2d for zoom-in
	 */
	private void zoomAt(final float x, final float y,
			final double fraction) {
	    // The callout is hidden during the zoom and flagged to reappear. Only
	    // ZoomAnimationListener shows it again; the listener used when a zoom listener is set does
	    // not.
	    if (callout != null && callout.isShowing()) {
	      callout.hide();
	      calloutPendingShow = true;
	    }

		if (zoomListener == null) {
			mapSurface.animateZoom(fraction, x, y, new ZoomAnimationListener());
		} else {
			zoomListener.preAction(x, y, fraction);

			mapSurface.animateZoom(fraction, x, y,
					new AnimationListener() {
						public void onAnimationStart(Animation animation) {
						}

						public void onAnimationRepeat(Animation animation) {
						}

						public void onAnimationEnd(Animation animation) {
							clearAnimation();

							refreshFeatureLayers();

							zoomListener.postAction(x, y, fraction);
						}
					});
		}

		// Runs right after the zoom animation starts, not when it ends.
		if (locationService != null && locationService.isStarted())
			locationService.inner.refresh();
	}

	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
		// Every child gets FILL_PARENT in both directions, whatever its XML declares.
		return new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
	}

	public void onChildViewAdded(View parent, View child) {
	}

	public void onChildViewRemoved(View parent, View child) {
	}

	private void loadWebMap(Context context, String url, String itemId,
			String username) {
		// Start a background task to parse the web map entries
		WebMapLoadTask webMapLoadTask = new WebMapLoadTask(context);
		// Arguments are url, itemId, username. queryLayers reads them by position.
		webMapLoadTask.execute(new String[] { url, itemId, username });
		// Save the web map task in the map surface for cancellation
		if (mapSurface != null) {
			// Kept weakly, so the surface can cancel the load without holding the finished task in
			// memory.
			mapSurface.pendingTask = new WeakReference<WebMapLoadTask>(
					webMapLoadTask);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// The location service is stopped before the view is detached, and feature layers are
		// cleared afterwards.
		if (locationService != null && locationService.isStarted())
			locationService.stop();
		super.onDetachedFromWindow();

		for (Layer l : mapSurface.layers) {
			if (l instanceof ArcGISFeatureLayer) {
				((ArcGISFeatureLayer) l).clear();
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int maxHeight = 0;
		int maxWidth = 0;

		// maxWidth and maxHeight stay 0, so the measured size is padding only unless the parent
		// passes an EXACTLY spec. The view therefore needs an exact or match_parent size.
		for (int i = 0, count = getChildCount(); i < count; i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != GONE) {
				measureChild(child, widthMeasureSpec, heightMeasureSpec);
			}
		}

		maxWidth += getPaddingLeft() + getPaddingRight();
		maxHeight += getPaddingTop() + getPaddingBottom();

		setMeasuredDimension(resolveSize(maxWidth, widthMeasureSpec),
				resolveSize(maxHeight, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		final int count = super.getChildCount();
		for (int i = 0; i < count; i++) {
			final View child = getChildAt(i);
			if (child.getVisibility() != GONE) {
				final int childLeft = getPaddingLeft();
				final int childTop = getPaddingTop();

				if (child instanceof BingLogoView) {
					// The Bing logo sits 5 px from the left and bottom of the map surface. E.g.
					// surface height 800 and logo height 30 give top 765. Every other child is
					// laid out at the padding origin with its measured size.
					t = mapSurface.getHeight() - child.getMeasuredHeight() - 5;
					l = 5;

					child.layout(l, t, l + child.getMeasuredWidth(),
							t + child.getMeasuredHeight());
				} else
					child.layout(childLeft, childTop, childLeft
							+ child.getMeasuredWidth(), childTop
							+ child.getMeasuredHeight());
			}
		}
	}

	/**
	 * Retains the state of the MapView. This method returns the state of the
	 * MapView (center, resolution and whether the location service is started)
	 * as a string. Once retrieved, the state can be retained to a file for
	 * later use and/or can be set into another MapView. This method does not
	 * retain the MapView's layers. This method returns an empty string until
	 * the MapView is loaded.
	 * 
	 * @return The serialized string of the view state of the MapView control
	 * @see {@link #restoreState(String)}
	 * @see {@link Layer#isInitialized()}
	 */
	public String retainState() {
		// Format is "x y resolution gps", e.g. "1000.0 2000.0 4.77 1". An unknown center or a
		// non-positive resolution is written as NaN, and gps is 1 only while the location service
		// runs.
		if (!isLoaded()) {
			return "";
		}
		refreshFeatureLayers();
		StringBuilder sb = new StringBuilder();
		Point center = getCenter();
		if (center != null && !center.isEmpty()) {
			sb.append(center.getX());
			sb.append(" ");
			sb.append(center.getY());
			sb.append(" ");
		} else {
			sb.append(Double.NaN);
			sb.append(" ");
			sb.append(Double.NaN);
			sb.append(" ");
		}

		double resolution = getResolution();
		if (Double.isNaN(resolution) || resolution <= 0) {
			sb.append(Double.NaN);
			sb.append(" ");
		} else {
			sb.append(resolution);
			sb.append(" ");
		}

		int useGPS = (locationService != null && locationService.isStarted()) ? 1
				: 0;
		sb.append(useGPS);

		return sb.toString();
	}

	/**
	 * Restores the state of the MapView. This method sets the state of the
	 * MapView to the given string i.e. the same state as at the time when
	 * retainState() was called. Calling this method does not restore any
	 * layers. All layers need to be added all over again.
	 * 
	 * @param state
	 *            A state to be restored
	 * @see {@link #retainState()}
	 * @see {@link Layer#isInitialized()}
	 */
	public void restoreState(String state) {
		if (state == null || state.trim().length() <= 0) {
			return;
		}

		String p[] = state.split(" ");

		// Exactly four space-separated tokens are required. "NaN" tokens parse back and skip that
		// part of the restore. Malformed numbers throw NumberFormatException to the caller.
		if (p == null || p.length != 4) {
			return;
		}

		double centerX = Double.parseDouble(p[0]);
		double centerY = Double.parseDouble(p[1]);
		double resolution = Double.parseDouble(p[2]);
		int useGPS = Integer.parseInt(p[3]);

		if (useGPS == 1) {
			getLocationService();
			if (gpsSymbol != null) {
				locationService.setSymbol(new PictureMarkerSymbol(gpsSymbol));
			}

			try {
				// Started on the shared executor. If it refuses the task, the method returns
				// before center and resolution are restored.
				ThreadPools.executor.submit(new Runnable() {
					public void run() {
						getLocationService().start();
					}
				});
			} catch (RejectedExecutionException e) {
				return;
			}
		}

		// NaN center or resolution from retainState leaves that part of the view unchanged.
		String s = "retrieve center: " + centerX + "," + centerY;
		if (!Double.isNaN(centerX) && !Double.isNaN(centerY))
			centerAt(new Point(centerX, centerY));
		if (mapSurface != null) {
			if (!Double.isNaN(resolution))
				mapSurface.setResolution(resolution);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Integer halves used as the zoom pivot by zoomin and zoomout, e.g. w = 1081 gives 540.
		// Both stay 0 until the first size change, so earlier zooms pivot at the top-left corner.
		centerX = w / 2;
		centerY = h / 2;

		viewWidth = w;
		viewHeight = h;
	}

	/**
	 * Calculates the fling velocity and starts the fling animation.
	 * 
	 * @param down
	 * @param up
	 */
	final void onPointerUp(final MotionEvent down, final MotionEvent up) {
		if (panListener == null) {
			// With a pan listener, prePointerUp fires now and postPointerUp fires when the fling
			// ends. With NO_FLING it fires at once, and only if the map is loaded.
			startFling(down, up);
		} else {
			panListener.prePointerUp(down.getX(), down.getY(), up.getX(),
					up.getY());
			startFling(down, up);
		}
	}

	private void startFling(final MotionEvent down, final MotionEvent up) {
		if (!MapView.NO_FLING) {
			if (velocityTracker == null) {
				velocityTracker = VelocityTracker.obtain();
			} else {
				velocityTracker.clear();
			}

			velocityTracker.addMovement(down);
			velocityTracker.addMovement(up);
			// Units of 1 make the velocities pixels per millisecond.
			velocityTracker.computeCurrentVelocity(1);
			// compute fling velocity factor that affixes drag velocity to fling
			// velocity.
			if (flingVelocityFactor == -1) {
				DisplayMetrics metrics = getResources().getDisplayMetrics();
				flingVelocityFactor = (int) (flingVelocityScale / metrics.density);
			}
			// Negated because panMap negates again, so the fling continues in the finger's
			// direction.
			float velX = flingVelocityFactor
					* -velocityTracker.getXVelocity();
			float velY = flingVelocityFactor
					* -velocityTracker.getYVelocity();
			velocityTracker.clear();

			Animation flingAnimation = new FlingAnimation(velX, velY);
			if (panListener != null) {
				// This replaces the listener set in the FlingAnimation constructor. It repeats
				// clearAnimation and refreshFeatureLayers and then notifies the pan listener.
				flingAnimation.setAnimationListener(new AnimationListener() {
					public void onAnimationStart(Animation animation) {
					}

					public void onAnimationRepeat(Animation animation) {
					}

					public void onAnimationEnd(Animation animation) {
						clearAnimation();

						refreshFeatureLayers();

						panListener.postPointerUp(down.getX(), down.getY(),
								up.getX(), up.getY());
					}
				});
			}
			startAnimation(flingAnimation);
		} else {
			if (isLoaded()) {
				refreshFeatureLayers();
				if (panListener != null) {
					panListener.postPointerUp(down.getX(),
							down.getY(), up.getX(), up.getY());
				}
			}
		}
	}

	/**
	 * Called when the pointers down to map
	 * 
	 * @param fromx1
	 * @param fromy1
	 * @param tox1
	 * @param toy1
	 */
	final void onPointersDown(float fromx1, float fromy1, float tox1, float toy1) {
		// Pivot is the midpoint of the two pointers, e.g. (100,200) and (300,400) give (200,300).
		// It is reset to 0 when the pointers lift.
		pivotX = (fromx1 + tox1) / 2;
		pivotY = (fromy1 + toy1) / 2;
		if (isLoaded() && pinchListener != null) {
			// Factor 1.0 because nothing has been scaled yet when the fingers go down.
			pinchListener.prePointersDown(fromx1, fromy1, tox1, toy1, 1.0d);
			pinchListener.postPointersDown(fromx1, fromy1, tox1, toy1, 1.0d);
		}
	}

	public boolean isAllowRotationByPinch() {
		return allowRotationByPinch;
	}

	public void setAllowRotationByPinch(boolean allowRotationByPinch) {
		this.allowRotationByPinch = allowRotationByPinch;
	}

	final void onPointersMoveZoom(float fromx2, float fromy2, float tox1,
			float toy1, float zoomFactor, double radianRotation, boolean isPinch) {
		if (mapSurface != null) {
			pivotX = (fromx2 + tox1) / 2;
			pivotY = (fromy2 + toy1) / 2;
		}
		if (isLoaded()) {
			if (pinchListener == null) {
				zoomByPinch(zoomFactor, radianRotation, isPinch);
			} else {
				pinchListener.prePointersMove(fromx2, fromy2, tox1, toy1,
						zoomFactor);
				zoomByPinch(zoomFactor, radianRotation, isPinch);
				pinchListener.postPointersMove(fromx2, fromy2, tox1, toy1,
						zoomFactor);
			}
		}
	}

	private void zoomByPinch(float zoomFactor, double radianRotation,
			boolean isPinch) {
		// Rotation is added to the current orientation only for pinch gestures and only when
		// rotation by pinch is allowed. Zoom is always applied.
		if (isPinch && this.allowRotationByPinch) {
			mapSurface.zoomByFactor(zoomFactor, pivotX, pivotY);
			mapSurface.setOrientationAt(mapSurface.getOrientation()
					+ radianRotation, pivotX, pivotY);
		} else
			mapSurface.zoomByFactor(zoomFactor, pivotX, pivotY);
	}

	final void onPointersUp(float fromx2, float fromy2, float tox1, float toy1,
			float lastDistance) {
		if (isLoaded()) {
			if (pinchListener == null) {
				refreshFeatureLayers();
			} else {
				pinchListener.prePointersUp(fromx2, fromy2, tox1, toy1,
						lastDistance);
				refreshFeatureLayers();
				pinchListener.postPointersUp(fromx2, fromy2, tox1, toy1,
						lastDistance);
			}
		}
		pivotX = 0;
		pivotY = 0;

		if (locationService != null && locationService.isStarted()) {
			locationService.inner.refresh();
		}
	}

	private void refreshMap() {
		refreshFeatureLayers();
	}

	public Point getCenter() {
		return isLoaded() ? mapSurface.getMapAnchor() : null;
	}

	public double getResolution() {
		return isLoaded() ? mapSurface.getResolution() : Double.NaN;
	}

	public SpatialReference getSpatialReference() {
		return isLoaded() ? mapSurface.getSpatialReference() : null;
	}

	/**
	 * Removes the specified sub-layer from the map. If the sub-layer cannot be
	 * found in the map (because it was not previously added or for any other
	 * reason) then a runtime exception is thrown.
	 * 
	 * @param layer
	 */
	public void removeLayer(Layer layer) {
		if (mapSurface == null)
			return;
		// Matching uses the list's indexOf, i.e. equals.
		int index = mapSurface.layers.indexOf(layer);
		if (index < 0)
			throw new RuntimeException(
					"The layer is not a sub-layer of the current map.");
		mapSurface.removeLayer(index);
		updateBingLogoVisibility();
	}

	/**
	 * Appends the specified layer to the end of the list of layers for the
	 * MapView.
	 * 
	 * @param layer
	 * @see #addLayer(Layer, int)
	 */
	public void addLayer(Layer layer) {
		addLayer(layer, -1);
	}

	/**
	 * Adds an array of layers to the MapView one by one in the given sequence.
	 * 
	 * @param layers
	 *            an array of layers to add to the MapView
	 */
	public void addLayers(Layer[] layers) {
		if (layers == null)
			return;
		for (Layer layer : layers)
			addLayer(layer);
	}

	/**
	 * Inserts the specified layer at the given position in the list of layers
	 * of the MapView. Use {@link #getLayers()} to obtain the layers in the
	 * MapView.
	 * 
	 * @param layer
	 *            the layer to add
	 * @param index
	 *            the position in the list of layers that the new layer will be
	 *            added at
	 */
	public void addLayer(Layer layer, int index) {
		if (mapSurface == null)
			return;

		// The cache index is the layer count before this add, not the requested index. With two
		// layers present the file is "esritiles<hash>.2.db".
		if ((layer != null) && (layer instanceof TiledServiceLayer)) {
			TiledServiceLayer tLayer = (TiledServiceLayer) layer;
			Context context = this.getContext();
			int layerIndex = mapSurface.getLayers().length;
			String cachePath = MapView.getTileCachePath(context, tLayer,
					layerIndex);
			tLayer.setCachePath(cachePath);
		}

		mapSurface.addLayer(layer, index);

		if (layer instanceof BingMapsLayer) {
			// Only the first Bing layer gets the logo view as its initialized callback. Later Bing
			// layers just make the existing view visible again.
			if (bingLogoView == null) {
				bingLogoView = new BingLogoView(this.getContext());

				layer.initializedCallback = bingLogoView;
			} else {
				if (bingLogoView.getVisibility() == View.INVISIBLE) {
					bingLogoView.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * Removes the layer at the specified position from the MapView.
	 * 
	 * @param index
	 *            the position of the layer to remove
	 */
	public void removeLayer(int index) {
		if (mapSurface == null)
			return;
		mapSurface.removeLayer(index);

		updateBingLogoVisibility();
	}

	/**
	 * Removes all layers from the MapView.
	 */
	public void removeAll() {
		if (mapSurface == null)
			return;
		mapSurface.removeAllLayers();

		if (bingLogoView != null)
			bingLogoView.setVisibility(View.INVISIBLE);
	}

	/**
	 * Only hides the logo; addLayer makes it visible again when a Bing layer returns.
	 */
	private void updateBingLogoVisibility() {
		// Hide the Bing logo when no Bing Maps layer is left.
		Layer[] layers = getLayers();
		if (layers != null) {
			boolean noBingMapsLayerVisible = true;
			for (Layer layer : layers) {
				if (layer instanceof BingMapsLayer) {
					noBingMapsLayerVisible = false;
					break;
				}
			}

			if (noBingMapsLayerVisible && bingLogoView != null)
				bingLogoView.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Returns the layers in the MapView.
	 * 
	 * @return an array of all the sub-layers in the MapView or null if the
	 *         MapView has no map surface.
	 */
	public Layer[] getLayers() {
		return (mapSurface == null) ? null : mapSurface.getLayers();
	}

	/**
	 * Sets the map background colors
	 * 
	 * @param bkColor
	 *            the map's background color
	 * @param gridColor
	 *            the grid lines' color
	 * @param gridSize
	 *            grid spacing
	 * @param gridLineSize
	 *            width of the grid lines
	 */
	public void setMapBackground(int bkColor, int gridColor, float gridSize,
			float gridLineSize) {
		if (mapSurface != null)
			mapSurface.setBackgroundColors(bkColor, gridColor, gridSize,
					gridLineSize);
	}

	private boolean setSpatialReferenceAndExtent(SpatialReference sr,
			Envelope env) {
		return (mapSurface != null && sr != null && env != null) ? mapSurface
				.setSpatialReference(sr, env) : false;
	}

	/**
	 * Returns the current visible area of the MapView represented as a single
	 * polygon.
	 */
	public Polygon getExtent() {
		return mapSurface != null ? mapSurface.getExtent() : null;
	}

	public Envelope getMaxExtent() {
		return mapSurface != null ? mapSurface.getMaxExtent() : null;
	}

	/**
	 * Sets the visible area of the MapView to the given geometry and with the
	 * specified padding between the given geometry and the borders of the
	 * MapView.
	 * 
	 * @param geom
	 * @param padding
	 */
	public void setExtent(Geometry geom, int padding) {
		if (mapSurface != null) {
			mapSurface.setExtent(geom, padding);
		}
	}

	/**
	 * Sets the visible area of the MapView to the given envelope (i.e. a
	 * rectangular area) with the map anchored at the center of the envelope.
	 * 
	 * @param env
	 */
	public void zoomTo(Envelope env) {
		if (isLoaded()) {
			Point center = env.getCenter();
			// The larger of the two per-axis resolutions is used, so the whole envelope fits. A
			// 1000 x 400 envelope in a 500 x 400 px view gives 2 and 1, so 2. An axis with zero
			// view size contributes 0.
			double widthResolution = viewWidth > 0 ? env.getWidth()
					/ (double) viewWidth : 0;
			double heightResolution = viewHeight > 0 ? env.getHeight()
					/ (double) viewHeight : 0;
			double resolution = Math
					.max(widthResolution, heightResolution);
			mapSurface.setMapAnchorAndResolution(center, resolution);
			refreshFeatureLayers();
		} else {
			// normalize is applied to the caller's envelope object itself.
			env.normalize();
			setExtent(env, 0);
		}
	}

	/**
	 * Divides the MapView's resolution by the given factor and moves the
	 * MapView so that the given point is at the center. If the MapView is not
	 * loaded, it is only centered at the point.
	 * 
	 * @param pt
	 * @param factor
	 */
	public void zoomTo(Point pt, float factor) {
		if (isLoaded()) {
			double mapResolution = getResolution();
			if (!Double.isNaN(mapResolution) && mapResolution > 0) {
				// A factor of 2 halves the resolution, i.e. zooms in twofold. Nothing happens
				// while the resolution is unknown or non-positive.
				mapSurface.setMapAnchorAndResolution(pt, mapResolution
						/ factor);
				refreshFeatureLayers();
			}
		} else {
			centerAt(pt);
		}
	}

	/**
	 * Moves the MapView so that the given point appears at the center.
	 * 
	 * @param pt
	 */
	public void centerAt(Point pt) {
		if (mapSurface != null) {
			mapSurface.setMapAnchor(pt);
			refreshFeatureLayers();
		}
	}

	/**
	 * Move the MapView to the given point with animation.
	 * 
	 * @param mapPoint
	 */
	public void centerAtWithAnimation(Point mapPoint) {
		if (isLoaded()) {
			Point centerPoint = getCenter();
			if (centerPoint != null && !centerPoint.isEmpty()) {
				startAnimation(new CenterAnimation(centerPoint, mapPoint,
						new ZoomAnimationListener()));
			}
		}
	}

	/**
	 * Returns the screen coordinates for the mapPoint.
	 * 
	 * @param mapPoint
	 * @return the screen point for the given map point or null if the MapView
	 *         has no map surface.
	 */
	public Point toScreenPoint(Point mapPoint) {
		return mapSurface == null ? null : mapSurface.toScreenPoint(mapPoint);
	}

	/**
	 * Returns the map point for the given screen coordinate.
	 * 
	 * @param screenPoint
	 * @return the map point for the screen point or null if the MapView has no
	 *         map surface.
	 */
	public Point toMapPoint(Point screenPoint) {
		return mapSurface == null ? null : mapSurface.toMapPoint(screenPoint);
	}

	public Point toMapPoint(float screenX, float screenY) {
		return mapSurface == null ? null : mapSurface.toMapPointFromScreen(
				screenX, screenY);
	}

	/**
	 * Returns the scale of the MapView.
	 * 
	 * @return a value that represents the scale of the MapView.
	 */
	public double getScale() {
		return (mapSurface == null) ? 0.0 : mapSurface.getScale();
	}

	public void setScale(double scale) {
		mapSurface.setScale(scale);
	}

	/**
	 * Returns the instance of the listener used to listen to map zoom events.
	 * 
	 * @return an instance of the listener used to listen to map zoom events.
	 * @see #setOnZoomListener(OnZoomListener)
	 */
	public OnZoomListener getOnZoomListener() {
		return zoomListener;
	}

	/**
	 * Assigns a listener which listens to the map zoom events.
	 * 
	 * @param zoomListener
	 * @see #getOnZoomListener()
	 */
	public void setOnZoomListener(OnZoomListener zoomListener) {
		this.zoomListener = zoomListener;
	}

	/**
	 * Returns the instance of the listener used to listen to map pan events.
	 * 
	 * @return an instance of the listener used to listen to map pan events.
	 * @see #setOnPanListener(OnPanListener)
	 */
	public OnPanListener getOnPanListener() {
		return panListener;
	}

	/**
	 * Assigns a listener which listens to the map pan events.
	 * 
	 * @param panListener
	 * @see #getOnPanListener()
	 */
	public void setOnPanListener(OnPanListener panListener) {
		this.panListener = panListener;
	}

	/**
	 * Returns the callback of the listener used to listen to long presses of
	 * map points.
	 * 
	 * @return an instance of the listener used to listen to long presses of map
	 *         points.
	 * @see #setOnLongPressListener(OnLongPressListener)
	 */
	public OnLongPressListener getOnLongPressListener() {
		return longPressListener;
	}

	public void setOnLongPressListener(
			OnLongPressListener longPressListener) {
		this.longPressListener = longPressListener;
	}

	/**
	 * Returns the instance of the pinch listener used to listen to multiple
	 * finger interaction with the map.
	 * 
	 * @return an instance of the listener.
	 * @see #setOnPinchListener(OnPinchListener listener)
	 */
	public OnPinchListener getOnPinchListener() {
		return pinchListener;
	}

	/**
	 * Assigns a listener which listens to events when the user is interacting
	 * with the map with multiple fingers.
	 * 
	 * @param listener
	 */
	public void setOnPinchListener(OnPinchListener listener) {
		this.pinchListener = listener;
	}

	/**
	 * Returns the instance of the listener used to listen to single taps of map
	 * points.
	 * 
	 * @return an instance of the listener used to listen to single taps of map
	 *         points.
	 * @see #setOnSingleTapListener(OnSingleTapListener)
	 */
	public OnSingleTapListener getOnSingleTapListener() {
		return singleTapListener;
	}

	/**
	 * Assigns a listener to listen to single taps of map points.
	 * 
	 * @param singleTapListener
	 * @see #getOnSingleTapListener()
	 */
	public void setOnSingleTapListener(
			OnSingleTapListener singleTapListener) {
		this.singleTapListener = singleTapListener;

	}

	/**
	 * Returns a listener used to listen to status events in the MapView.
	 * 
	 * @return a listener used to listen to status events in the MapView.
	 * @see #setOnStatusChangedListener(OnStatusChangedListener)
	 */
	public OnStatusChangedListener getOnStatusChangedListener() {
		return statusChangedListener;
	}

	/**
	 * Assigns a listener to listen to status events in the MapView.
	 * 
	 * @param listener
	 * @see #getOnStatusChangedListener()
	 */
	public void setOnStatusChangedListener(
			OnStatusChangedListener listener) {
		this.statusChangedListener = listener;
	}

	/**
	 * Returns a listener used to listen to extent changed events in the
	 * MapView.
	 * 
	 * @return a listener used to listen to extent changed events in the
	 *         MapView.
	 * @see #setOnExtentChangedListener(OnMapExtentChangedListener)
	 */
	public OnMapExtentChangedListener getOnExtentChangedListener() {
		return extentChangedListener;
	}

	/**
	 * Assigns a listener to listen to changed events in the MapView. This
	 * extent includes all types of changes to the extent, including panning,
	 * zooming, etc.
	 * 
	 * @param listener
	 * @see #getOnExtentChangedListener()
	 */
	public void setOnExtentChangedListener(
			OnMapExtentChangedListener listener) {
		this.extentChangedListener = listener;
	}

	/**
	 * layerType codes: 0 tiled, 1 dynamic, 2 feature layer, 3 image service, 4 Bing Maps, 5
	 * feature collection. initialVisibility carries the web map layer's _isBaseLayer flag and is
	 * passed to setWebMapBaselayer.
	 */
	static final class LayerInfo {
		String url;
		int layerType;
		WebMapLayer webMapLayer;
		String title;
		boolean initialVisibility = false;

		public LayerInfo(String url, int layerType, WebMapLayer wml,
				String title, boolean initV) {
			super();
			this.url = url;
			this.layerType = layerType;
			this.webMapLayer = wml;
			this.title = title;
			this.initialVisibility = initV;
		}
	}

	final class WebMapLoadTask extends AsyncTask {
		Context context;

		public WebMapLoadTask(Context context) {
			this.context = context;
		}

		@Override
		protected Object doInBackground(Object[] params) {
			return queryLayers((String[]) params);
		}

		/**
		 * AsyncTask runs this on the UI thread, so layers, and the views addLayer creates, are
		 * added from there.
		 */
		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(Object result) {
			ArrayList<LayerInfo> layers = (ArrayList<LayerInfo>) result;
			try {
				if (layers != null) {
					for (LayerInfo layerInfo : layers) {
						Layer layer = null;
						// Checked before each layer. A cancelled task keeps the layers already
						// added and stops adding the rest.
						if (isCancelled())
							return;
						switch (layerInfo.layerType) {
						case 0: // tiled map service
							layer = new ArcGISTiledMapServiceLayer(
									layerInfo.url, mapExtent);
							break;
						case 1: // dynamic map service
							int[] layersToShow = layerInfo.webMapLayer == null ? null
									: layerInfo.webMapLayer.getVisibleLayers();
							layer = new ArcGISDynamicMapServiceLayer(
									layerInfo.url, layersToShow, mapExtent,
									(byte) 0);
							break;
						case 2: // feature layer
							String layerOption = null;
							ArcGISFeatureLayer.MODE featureMode = ArcGISFeatureLayer.MODE.ONDEMAND;
							if (layerInfo.webMapLayer != null) {
								layerOption = layerInfo.webMapLayer
										.getLayerDefinitionOverride();

								// A web map layer without a mode yields a null mode, replacing the
								// ONDEMAND default. A mode name with no matching MODE constant
								// makes valueOf throw, and the catch below then ends the load.
								featureMode = layerInfo.webMapLayer.getMode() == null ? null
										: ArcGISFeatureLayer.MODE
												.valueOf(layerInfo.webMapLayer
														.getMode().toString());
							}
							if (layerOption != null)
								layer = new ArcGISFeatureLayer(layerInfo.url,
										layerOption, featureMode, mapExtent);
							else
								layer = new ArcGISFeatureLayer(layerInfo.url,
										featureMode, mapExtent);
							break;
						case 3: // image service
							ImageServiceParameters params = new ImageServiceParameters();
							if (layerInfo.webMapLayer != null
									&& layerInfo.webMapLayer.getBandIds() != null) {
								params.setBandIds(layerInfo.webMapLayer
										.getBandIds());
							}
							layer = new ArcGISImageServiceLayer(layerInfo.url,
									params, mapExtent);
							break;
						case 4: // Bing Maps
							// Without an appId the Bing layer is not created. The return also
							// stops every layer listed after it.
							if (appId != null && !appId.trim().equals("")) {
								// The "BingMaps" prefix is stripped and the rest must be a
								// MapStyle constant name, e.g. "BingMapsXyz" needs MapStyle.Xyz.
								// Otherwise valueOf throws and the catch below ends the load.
								String mapStyleStr = layerInfo.url.replaceFirst(
										"BingMaps", "");
								BingMapsLayer.MapStyle mapStyle = BingMapsLayer.MapStyle
										.valueOf(mapStyleStr);
								layer = new BingMapsLayer(appId, mapStyle,
										mapExtent);
							} else {
								Log.e("ArcGIS",
										"Missing AppId:",
										new UnsupportedOperationException(
												"A Bing Maps layer cannot be created if no appID is provided. Please provide a valid appID."));
								notifyStatus(STATUS.fromInt(-1005));
								return;
							}
							break;
						case 5: // feature collection
							ArrayList<String> layerDefinitions = layerInfo.webMapLayer
									.getLayerDefinitions();
							ArrayList<FeatureSet> featureSets = layerInfo.webMapLayer
									.getFeatureSets();
							// Layer definitions and feature sets are paired by index. Null lists
							// or lists of different lengths add nothing for this entry.
							if (layerDefinitions != null
									&& featureSets != null
									&& (layerDefinitions.size() == featureSets
											.size())) {
								for (int i = 0; i < layerDefinitions.size(); i++) {
									String layerDefinition = layerDefinitions
											.get(i);
									FeatureSet featureSet = featureSets.get(i);

									GraphicsUtil
											.updateTextSymbolsText(featureSet);

									String layerOp = layerInfo.webMapLayer
											.getLayerDefinitionOverride();
									Layer collectionLayer;
									if (layerOp != null)
										collectionLayer = new ArcGISFeatureLayer(
												layerDefinition, layerOp,
												featureSet, null, mapExtent);
									else
										collectionLayer = new ArcGISFeatureLayer(
												layerDefinition,
												featureSet,
												null, mapExtent);
									if (layerInfo.webMapLayer != null) {
										if (!layerInfo.webMapLayer.isVisible())
											collectionLayer.setVisible(false);

										Map<Integer, PopupInfo> pInfos = layerInfo.webMapLayer
												.getAllPopUpInfos();
										for (Entry<Integer, PopupInfo> entry : pInfos
												.entrySet()) {
											if (entry.getValue() != null) {
												entry.getValue()
														.setWebMapFeatureCollection(
																true);
											}
										}
										collectionLayer.setPopUpInfos(pInfos);

										collectionLayer.setOpacity(layerInfo.webMapLayer
												.getOpacity());
										collectionLayer.setWebMapBaselayer(layerInfo.initialVisibility);
									}
									addLayer(collectionLayer);
								}
							}
							// Collection layers were already added inside the loop, so the common
							// title, visibility and opacity handling below is skipped.
							continue;
						}

						if (layer != null) {
							if (layerInfo.webMapLayer != null) {
								// A base map title from queryLayers takes precedence over the
								// layer's own title.
								layer.setTitle(layerInfo.title != null ? layerInfo.title
										: layerInfo.webMapLayer.getTitle());
								if (!layerInfo.webMapLayer.isVisible())
									layer.setVisible(false);

								Map<Integer, PopupInfo> pInfos = layerInfo.webMapLayer
										.getAllPopUpInfos();
								layer.setPopUpInfos(pInfos);

								layer.setOpacity(layerInfo.webMapLayer
										.getOpacity());
								layer.setWebMapBaselayer(layerInfo.initialVisibility);
							}
							addLayer(layer);
						}
					}
				}
			} catch (Exception ex) {
				Log.e("ArcGIS", "Failed to init MapView with the given WebMap:",
						ex);
				notifyStatus(STATUS.fromInt(-3000));
			}
		}

		private ArrayList<LayerInfo> queryLayers(String... params) {
			ArrayList<LayerInfo> layersRet = null;

			try {
				// params are url, itemId, username, in the order loadWebMap packs them.
				WebMap wm = new WebMap(new URL(params[0]), params[1], params[2]);

				Item portalItem = wm.getInfo();
				// Written on the background thread. Every layer constructor in onPostExecute and
				// applyViewState later reads this extent.
				mapExtent = portalItem.getExtent();

				ArrayList<WebMapLayer> webMapLayers;

				BaseMap baseMap = wm.getBaseMap();
				List<WebMapLayer> baseMapLayers = baseMap == null ? null
						: baseMap.getBaseMapLayers();
				webMapLayers = new ArrayList<WebMapLayer>();
				// Order matters here. Non-reference base map layers go into webMapLayers first,
				// and only those are flagged _isBaseLayer by the loop below, before operational
				// layers are appended. The base map's reference layer is held back and appended
				// last, so it is added after every operational layer.
				WebMapLayer referenceLayer = extractReferenceLayer(
						webMapLayers, baseMapLayers);
				for (WebMapLayer webMapLayer : webMapLayers)
					webMapLayer._isBaseLayer = true;
				// The reference layer this call returns for the operational list is not kept; only
				// the base map's reference layer is re-added below.
				extractReferenceLayer(webMapLayers, wm.getOperationalLayers());
				if (referenceLayer != null)
					webMapLayers.add(referenceLayer);

				if (!webMapLayers.isEmpty()) {
					// Query the server info of the map service layers to find
					// out which of them are tiled
					ExecutorCompletionService serverInfoService = new ExecutorCompletionService(
							ThreadPools.executor);
					int taskCount = 0;
					for (WebMapLayer wml : webMapLayers) {
						if (wml != null && wml.getUrl() != null) {
							String lurl = wml.getUrl();
							// A URL ending at the service, such as ".../MapServer", is a whole map
							// service whose server info decides tiled (type 0) or dynamic (type
							// 1). ".../MapServer/3" names a single sublayer, gets no probe, and is
							// treated as a feature layer further down.
							if (lurl.contains("/MapServer")
									&& !(lurl.matches(".+/MapServer/\\d+.*"))) {
								String message = "    tiled layer? " + lurl;
								taskCount++;
								serverInfoService.submit(new ServerInfoTask(
										lurl));
							}
						}
					}

					HashMap<String, Boolean> map = new HashMap<String, Boolean>();
					// Exactly taskCount results are taken. take() blocks until each probe
					// finishes, so this waits for all of them. get() rethrows a failed probe as
					// ExecutionException, which ends the whole load through the Throwable handler.
					// An interrupt while waiting lands in the InterruptedException handler
					// instead.
					while (taskCount-- > 0) {
						ServerInfo serverInfo = (ServerInfo) serverInfoService
								.take().get();
						// The result is keyed by the URL the ServerInfo reports. The lookup below
						// uses the web map's own URL string, so a layer is typed 0 or 1 only when
						// the two strings are identical; otherwise it falls through to the other
						// URL checks.
						if (serverInfo != null)
							map.put(serverInfo.getUrl(), (serverInfo.getTileInfo() != null) ? Boolean.TRUE
									: Boolean.FALSE);
					}

					layersRet = new ArrayList<LayerInfo>();
					for (WebMapLayer wml : webMapLayers) {
						if (wml != null && wml.getUrl() != null) {
							String lurl = wml.getUrl();
							Boolean isTiledMapLayer = map.get(lurl);
							if (isTiledMapLayer != null) {
								String message = "--> add webmap.maplayer: "
										+ lurl;

								LayerInfo layerInfo = new LayerInfo(
										lurl,
										isTiledMapLayer ? 0 : 1,
										wml,
										getBaseMapTitle(wml, baseMap),
										wml._isBaseLayer);
								layersRet.add(layerInfo);
							} else if (lurl.contains("/FeatureServer")
									|| lurl.matches(".+/MapServer/\\d+.*")) {
								String message = "--> add webmap.featurelayer: "
										+ lurl;
								layersRet.add(new LayerInfo(lurl,
										2, wml,
										getBaseMapTitle(wml, baseMap),
										wml._isBaseLayer));
							} else if (lurl.contains("/ImageServer")) {
								String message = "--> add webmap.imagelayer: "
										+ lurl;
								layersRet.add(new LayerInfo(lurl,
										3, wml,
										getBaseMapTitle(wml, baseMap),
										wml._isBaseLayer));
							} else if (lurl.startsWith("BingMaps")) {
								String message = "--> add Bing Maps: " + lurl;
								layersRet.add(new LayerInfo(lurl,
										4, wml,
										getBaseMapTitle(wml, baseMap),
										wml._isBaseLayer));
							} else {
								String message = "XXX Unsupported webmap.layer: "
										+ lurl;
								// For an unrecognised URL, a base map layer aborts the whole load,
								// reaching the UnsupportedOperationException handler. An
								// operational layer only posts a status and is left out.
								if (wml._isBaseLayer) {
									throw new UnsupportedOperationException(
											"WebMap.Layer: " + lurl);
								} else {
									notifyStatus(STATUS.fromInt(-3002));
								}
							}
						} else if (wml != null && wml.isFeatureCollection()) {
							String message = "--> add webmap.featurecollection: "
									+ wml.getTitle();
							layersRet.add(new LayerInfo(null,
									5, wml,
									getBaseMapTitle(wml, baseMap),
									wml._isBaseLayer));
						}
					}
					// The list may be empty when every entry was skipped. A null return, which
					// covers no web map layers and every failure, makes onPostExecute add nothing.
					return layersRet;
				}
			} catch (InterruptedException ie) {
				Log.i("ArcGIS", "webmap initialization is cancelled.");
			} catch (UnsupportedOperationException e) {
				notifyStatus(STATUS.fromInt(-3001));
				Log.e("ArcGIS", "Unsupported layer type:" + params[0], e);
			} catch (Throwable t) {
				// Once the MapView is recycled, a failure is only swallowed, with no status
				// message posted.
				if (isRecycled())
					return null;
				notifyStatus(STATUS.fromInt(-3000));
				Log.e("ArcGIS", "Can not init the MapView from:" + params[0], t);
			}

			return null;
		}

		/**
		 * Only base map layers take the base map's title. null lets onPostExecute fall back to the
		 * layer's own title.
		 */
		private static String getBaseMapTitle(WebMapLayer wml, BaseMap basemap) {
			return (wml._isBaseLayer && basemap != null) ? basemap
					.getTitle() : null;
		}

		/**
		 * Any OpenStreetMap entry throws and ends the whole web map load. Of several reference
		 * layers in one list, only the last is returned.
		 */
		private static WebMapLayer extractReferenceLayer(
				ArrayList<WebMapLayer> webMapLayers, List<WebMapLayer> list) {
			WebMapLayer referenceLayer = null;

			if (list != null) {
				for (WebMapLayer l : list) {
					Type type = l.getType();
					if (type != null && type == Type.OpenStreetMap) {
						throw new UnsupportedOperationException(
								"The layer type in the WebMap is not supported by MapView:"
										+ l.getType());
					} else {
						if (l.isReference())
							referenceLayer = l;
						else
							webMapLayers.add(l);
					}
				}
			}
			return referenceLayer;
		}

		private void addLayers2(ArrayList<LayerInfo> layers) {
			try {
				if (layers != null) {
					for (LayerInfo layerInfo : layers) {
						Layer layer = null;
						if (isCancelled())
							return;
						switch (layerInfo.layerType) {
						case 0: // tiled map service
							layer = new ArcGISTiledMapServiceLayer(
									layerInfo.url, mapExtent);
							break;
						case 1: // dynamic map service
							int[] layersToShow = layerInfo.webMapLayer == null ? null
									: layerInfo.webMapLayer.getVisibleLayers();
							layer = new ArcGISDynamicMapServiceLayer(
									layerInfo.url, layersToShow, mapExtent,
									(byte) 0);
							break;
						case 2: // feature layer
							String layerOption = null;
							ArcGISFeatureLayer.MODE featureMode = ArcGISFeatureLayer.MODE.ONDEMAND;
							if (layerInfo.webMapLayer != null) {
								layerOption = layerInfo.webMapLayer
										.getLayerDefinitionOverride();

								featureMode = layerInfo.webMapLayer.getMode() == null ? null
										: ArcGISFeatureLayer.MODE
												.valueOf(layerInfo.webMapLayer
														.getMode().toString());
							}
							if (layerOption != null)
								layer = new ArcGISFeatureLayer(layerInfo.url,
										layerOption, featureMode, mapExtent);
							else
								layer = new ArcGISFeatureLayer(layerInfo.url,
										featureMode, mapExtent);
							break;
						case 3: // image service
							ImageServiceParameters params = new ImageServiceParameters();
							if (layerInfo.webMapLayer != null
									&& layerInfo.webMapLayer.getBandIds() != null) {
								params.setBandIds(layerInfo.webMapLayer
										.getBandIds());
							}
							layer = new ArcGISImageServiceLayer(layerInfo.url,
									params, mapExtent);
							break;
						case 4: // Bing Maps
							if (appId != null && !appId.trim().equals("")) {
								String mapStyleStr = layerInfo.url.replaceFirst(
										"BingMaps", "");
								BingMapsLayer.MapStyle mapStyle = BingMapsLayer.MapStyle
										.valueOf(mapStyleStr);
								layer = new BingMapsLayer(appId, mapStyle,
										mapExtent);
							} else {
								Log.e("ArcGIS",
										"Missing AppId:",
										new UnsupportedOperationException(
												"A Bing Maps layer cannot be created if no appID is provided. Please provide a valid appID."));
								notifyStatus(STATUS.fromInt(-1005));
								return;
							}
							break;
						case 5: // feature collection
							ArrayList<String> layerDefinitions = layerInfo.webMapLayer
									.getLayerDefinitions();
							ArrayList<FeatureSet> featureSets = layerInfo.webMapLayer
									.getFeatureSets();
							if (layerDefinitions != null
									&& featureSets != null
									&& (layerDefinitions.size() == featureSets
											.size())) {
								for (int i = 0; i < layerDefinitions.size(); i++) {
									String layerDefinition = layerDefinitions
											.get(i);
									FeatureSet featureSet = featureSets.get(i);

									GraphicsUtil
											.updateTextSymbolsText(featureSet);

									String layerOp = layerInfo.webMapLayer
											.getLayerDefinitionOverride();
									Layer collectionLayer;
									if (layerOp != null)
										collectionLayer = new ArcGISFeatureLayer(
												layerDefinition, layerOp,
												featureSet, null, mapExtent);
									else
										collectionLayer = new ArcGISFeatureLayer(
												layerDefinition,
												featureSet,
												null, mapExtent);
									if (layerInfo.webMapLayer != null) {
										if (!layerInfo.webMapLayer.isVisible())
											collectionLayer.setVisible(false);

										Map<Integer, PopupInfo> pInfos = layerInfo.webMapLayer
												.getAllPopUpInfos();
										for (Entry<Integer, PopupInfo> entry : pInfos
												.entrySet()) {
											if (entry.getValue() != null) {
												entry.getValue()
														.setWebMapFeatureCollection(
																true);
											}
										}
										collectionLayer.setPopUpInfos(pInfos);

										collectionLayer.setOpacity(layerInfo.webMapLayer
												.getOpacity());
										collectionLayer.setWebMapBaselayer(layerInfo.initialVisibility);
									}
									addLayer(collectionLayer);
								}
							}
							continue;
						}

						if (layer != null) {
							if (layerInfo.webMapLayer != null) {
								layer.setTitle(layerInfo.title != null ? layerInfo.title
										: layerInfo.webMapLayer.getTitle());
								if (!layerInfo.webMapLayer.isVisible())
									layer.setVisible(false);

								Map<Integer, PopupInfo> pInfos = layerInfo.webMapLayer
										.getAllPopUpInfos();
								layer.setPopUpInfos(pInfos);

								layer.setOpacity(layerInfo.webMapLayer
										.getOpacity());
								layer.setWebMapBaselayer(layerInfo.initialVisibility);
							}
							addLayer(layer);
						}
					}
				}
			} catch (Exception ex) {
				Log.e("ArcGIS", "Failed to init MapView with the given WebMap:",
						ex);
				notifyStatus(STATUS.fromInt(-3000));
			}
		}

	}

	final class FlingAnimation extends Animation {
		float velocityX;

		float velocityY;

		public FlingAnimation(float vX, float vY) {
			// Scales both components so the larger one is at most FLING_SCALE per frame while
			// keeping direction. E.g. (90, -30) gives dragDist 3 and (30, -10). The clamp to 1
			// means slow flings are never amplified.
			float dragDist = Math.max(Math.abs(vX / FLING_SCALE),
					Math.abs(vY / FLING_SCALE));
			dragDist = dragDist > 1f ? dragDist : 1f;

			velocityX = vX / dragDist;
			velocityY = vY / dragDist;

			setAnimationListener(new AnimationListener() {
				public void onAnimationStart(Animation animation) {
				}

				public void onAnimationRepeat(Animation animation) {
				}

				public void onAnimationEnd(Animation animation) {

					clearAnimation();
					refreshFeatureLayers();
				}
			});

			setDuration(ANIMATION_DURATION_MS);
			setFillEnabled(false);
		}

		@Override
		protected void applyTransformation(float interpolatedTime,
				Transformation t) {
			// Linear decay: the per-frame pan goes from the full velocity at the start to 0 at the
			// end.
			float dt = 1.0f - interpolatedTime;
			if (isLoaded())
				panMap(velocityX * dt, velocityY * dt);
		}
	}

	final class CenterAnimation extends Animation {
		double startX;

		double startY;

		double deltaX;

		double deltaY;

		public CenterAnimation(Point ptOri, Point ptDest,
				AnimationListener animationListener) {
			deltaX = ptDest.getX() - ptOri.getX();
			deltaY = ptDest.getY() - ptOri.getY();
			startX = ptOri.getX();
			startY = ptOri.getY();

			setAnimationListener(animationListener);
			setDuration(ANIMATION_DURATION_MS);
			setFillEnabled(false);
		}

		@Override
		protected void applyTransformation(float interpolatedTime,
				Transformation t) {
			// Linear in map units. From (0,0) to (100,50), t=0.5 centers at (50,25). Each frame
			// goes through centerAt, so feature layers are refreshed every frame.
			centerAt(new Point(startX + deltaX * interpolatedTime, startY
					+ deltaY * interpolatedTime));
		}
	}

	OnZoomListener zoomListener = null;

	OnPanListener panListener = null;

	OnLongPressListener longPressListener = null;

	OnPinchListener pinchListener = null;

	OnSingleTapListener singleTapListener = null;

	OnStatusChangedListener statusChangedListener = null;

	OnMapExtentChangedListener extentChangedListener = null;

	/**
	 * Posts the given status to the status handler.
	 * 
	 * @param status
	 */
	final void notifyStatus(STATUS status) {
		// The status value travels under the key "status" to the handler's callback.
		Message msg = statusHandler.obtainMessage();
		Bundle b = new Bundle();
		b.putInt("status", status.getValue());
		msg.setData(b);
		statusHandler.sendMessage(msg);
	}

	/**
	 * Field initializers run after super() and before the rest of any constructor body, so this
	 * handler already exists when createMapSurface passes it to the MapSurface.
	 */
	final transient Handler statusHandler = new Handler(new MapStatusCallback(
			this));

	final transient Handler layerLoadHandler = new Handler(
			new ExtentChangedCallback(this));

	/**
	 * Determines whether or not the MapView is ready to be used, i.e. whether
	 * its map surface has been initialized.
	 * 
	 * @return true if the MapView is ready to be used and false otherwise.
	 * @see {@link #retainState()}
	 * @see {@link #restoreState(String)}
	 */
	public boolean isLoaded() {
		if (mapSurface == null)
			return false;
		return mapSurface.isInitialized();
	}

	private int flingVelocityScale = 5;

	private float flingVelocityFactor = -1;

	VelocityTracker velocityTracker = null;

	Handler logoHandler = new Handler(new MapLogoHandler(this));

	BingLogoView bingLogoView;

	/**
	 * Returns a LocationService instance so that the device's GPS location can
	 * be shown in the MapView. (Add uses-permission
	 * android:name="android.permission.ACCESS_FINE_LOCATION" to your
	 * AndroidManifest.xml to use GPS.)
	 * 
	 * @return The LocationService that manages the location symbol displayed in
	 *         the MapView.
	 */
	public LocationService getLocationService() {
		// Created once, and its inner layer is added to the map only on this first call.
		if (locationService == null) {
			locationService = new LocationService(this);
			addLayer(locationService.inner);

			if (gpsSymbol != null)
				locationService.setSymbol(new PictureMarkerSymbol(gpsSymbol));
		}
		return locationService;
	}

	/**
	 * A Callout is an android view that houses developer-defined content and is
	 * anchored to a location point represented by an instance of
	 * {@link Point}. The callout is moved along when the MapView is panned.
	 * The callout view is created and added to the MapView on first use.
	 * 
	 * @return a Callout that can be used for displaying a callout container
	 *         view.
	 */

	public Callout getCallout() {
		// Created lazily and added as a full-size child on first use. applyAttributes calls this,
		// so every constructed MapView has one.
		if (callout == null) {
			callout = new Callout(this);
			addView(callout.inner, new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
		return callout;
	}

	/**
	 * Releases the resources used by the MapView e.g. in-memory objects in the
	 * MapView. This method should ONLY be called when the activity/context
	 * hosting the MapView is about to be destroyed because no MapView methods
	 * (except isRecycled()) should be called after calling this method.
	 * 
	 * @see #isRecycled()
	 */
	public void recycle() {
		if (mapSurface != null)
			mapSurface.recycle();
	}

	/**
	 * Sets the rotation angle in degrees for the MapView.
	 * 
	 * @param degree
	 *            the rotation angle to apply to the map.
	 */
	public void setRotationAngle(double degree) {
		rotationAngle = degree;
		if (mapSurface != null)
			mapSurface.setOrientation(degree);
	}

	/**
	 * Sets the rotation angle for the MapView and then applies the angle by
	 * rotating the map at the given screen coordinates.
	 * 
	 * @param degree
	 *            the rotation angle to apply to the map.
	 * @param x
	 *            the screen x-coordinate to rotate at
	 * @param y
	 *            the screen y-coordinate to rotate at
	 */
	public void setRotationAngle(double degree, float x, float y) {
		rotationAngle = degree;
		if (mapSurface != null)
			mapSurface.setOrientationAt(degree, x, y);
	}

	/**
	 * Gets the rotation angle in degrees.
	 * 
	 * @return The current rotation angle in degrees.
	 */
	public double getRotationAngle() {
		return mapSurface == null ? 0.0 : mapSurface.getOrientation();
	}

	/**
	 * A MapView should be paused when its hosting activity is paused.
	 * 
	 * @see {@link #unpause()}
	 */
	public void pause() {
		if (mapSurface != null && mapSurface.isInitialized())
			mapSurface.pause(false);
	}

	/**
	 * A MapView should be unpaused when its hosting activity resumes.
	 * 
	 * @see {@link #pause()}
	 */
	public void unpause() {
		if (mapSurface != null && mapSurface.isInitialized())
			mapSurface.unPause();
	}

	/**
	 * Centers the map to the given point (by calling centerAt(Point)) AND sets
	 * the scale of the map.
	 * 
	 * @param pt
	 * @param scale
	 */
	public void centerAt(Point pt, double scale) {
		centerAt(pt);
		setScale(scale);
	}

	final void applyViewState() {
		if (mapSurface != null) {
			// apply rotation
			if ((int) rotationAngle != 0) {
				mapSurface.setOrientation(rotationAngle);
			}
			// apply extent
			if (mapExtent != null && !mapExtent.isEmpty()) {
				Envelope env = mapExtent;
				SpatialReference s = mapSurface.getSpatialReference();

				// mapExtent is treated as being in spatial reference 4326. It is projected only
				// when the surface uses another, known reference.
				if (s != null && s.getID() != 4326) {
					Geometry g = GeometryEngine.project(mapExtent,
							SpatialReference.create(4326), s);
					env = (Envelope) g;
				}

				if (env != null && !env.isEmpty()) {
					// fit the width of the extent to the width of the view
					Point center = env.getCenter();
					// Fits the width only. An extent 1000 map units wide in a 500 px view gives
					// resolution 2, and the height may be cropped.
					double resolution = env.getWidth() / viewWidth;
					mapSurface.setMapAnchorAndResolution(center, resolution);
				}
			}
		}
	}

	class ZoomAnimationListener implements AnimationListener {
		public void onAnimationStart(Animation animation) {
		}

		public void onAnimationEnd(Animation animation) {
			clearAnimation();

			if (callout != null && calloutPendingShow)
				callout.show();

			refreshFeatureLayers();
		}

		public void onAnimationRepeat(Animation animation) {
		}
	}

	private void applyInitialState() {
		applyViewState();
	}

	/**
	 * Returns the minimal resolution for the MapView.
	 * 
	 * @return Minimal resolution value.
	 */
	public double getMinResolution() {
		return mapSurface.getMinResolution();
	}

	/**
	 * Sets the minimal resolution of the MapView.
	 * 
	 * @param minResolution
	 *            Minimal resolution value.
	 */
	public void setMinResolution(double minResolution) {
		mapSurface.setMinResolution(minResolution);
	}

	/**
	 * Returns the maximal resolution for the MapView.
	 * 
	 * @return Maximal resolution value.
	 */
	public double getMaxResolution() {
		return mapSurface.getMaxResolution();
	}

	/**
	 * Sets the maximal resolution of the MapView.
	 * 
	 * @param maxResolution
	 *            Maximal resolution value.
	 */
	public void setMaxResolution(double maxResolution) {
		mapSurface.setMaxResolution(maxResolution);
	}

	public Bitmap getDrawingMapCache(float xOrigin, float yOrigin, int w, int h) {
		return mapSurface.renderToBitmap(xOrigin, yOrigin, w, h);
	}

	/**
	 * Determines if the MapView has been recycled.
	 * 
	 * @return False only if the MapView has a map surface that has not been
	 *         recycled, true otherwise.
	 * @see #recycle()
	 */
	public boolean isRecycled() {
		try {
			// Any exception while reading the flag counts as recycled.
			return (mapSurface != null && ((mapSurface.recycled.get() == false))) ? false
					: true;
		} catch (Exception ex) {
		}
		return true;
	}

	/**
	 * @see java.lang.Object#finalize()
	 */
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		recycle();
	}

	// Bing map logoView.
	final class BingLogoView extends ImageView implements
			LayerInitializedCallback {
		Bitmap logoBitmap;

		public BingLogoView(Context context) {
			super(context);

			setBackgroundDrawable(null);
			setClickable(false);
		}

		public final void updateLogoScale( ) {
            if (logoBitmap != null) {
    			int actualWidth = logoBitmap.getWidth();
    			int actualHeight = logoBitmap.getHeight();

    			// get display information
    			WindowManager wm = (WindowManager) getContext().getSystemService(
    					Context.WINDOW_SERVICE);
    			DisplayMetrics outMetrics = new DisplayMetrics();
    			wm.getDefaultDisplay().getMetrics(outMetrics);

    			// get dpi size.
    			float dpi = (float) Math.sqrt(outMetrics.xdpi * outMetrics.ydpi);
    			int temp = Math.min(MapView.this.getWidth(),
    					MapView.this.getHeight());
    			float size = (float) temp / dpi;

    			int desiredWidth = actualWidth;
    			// E.g. dpi 240 and a shorter side of 480 px give 2.0 in, so width 0.47 * 240 = 112
    			// px and height (int)(112 / 2.8) = 40 px. The logo is always drawn at a 2.8:1
    			// aspect.
    			if (size <= 1.25)
    				desiredWidth = (int) (dpi * 0.3);
    			else if (size > 1.25 && size <= 2.7)
    				desiredWidth = (int) (dpi * 0.47);
    			else if (size > 2.7)
    				desiredWidth = (int) (dpi * 0.6);

    			// calculate scale
    			float scaleW = (float) desiredWidth / actualWidth;
    			float scaleH = (float) ((int) (desiredWidth / 2.8)) / actualHeight;

    			// create a matrix for the manipulation
    			Matrix matrix = new Matrix();
    			// resize the bit map
    			matrix.postScale(scaleW, scaleH);
    			// recreate the new Bitmap
    			Bitmap resizedBitmap = Bitmap.createBitmap(logoBitmap, 0, 0,
    					actualWidth, actualHeight, matrix, true);

    			// make a Drawable from Bitmap to allow to set the
    			// Bitmap
    			// to the
    			// ImageView
    			BitmapDrawable bmd = new BitmapDrawable(resizedBitmap);
    			this.setScaleType(ImageView.ScaleType.CENTER);
    			this.setImageDrawable(bmd);
            }
		}

		@Override
		public final void initCallback(Layer layer) {
			BingMapsLayer bl = (BingMapsLayer) layer;
			if (bl != null && bl.isInitialized()) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inPurgeable = true;

				InputStream is = null;
				try {
					// Try to download the logo.
					if (bl.getLogoUrl() != null) {
						is = bl.getLogoUrl().openStream();
						logoBitmap = BitmapFactory.decodeStream(is);

						// The bitmap is decoded on the thread that calls initCallback. Scaling and
						// display are handed to logoHandler, which runs on the thread that created
						// the MapView.
						Message msg = logoHandler.obtainMessage();
						Bundle b = new Bundle();
						b.putString("logo", "READY");
						msg.setData(b);
						logoHandler.sendMessage(msg);
					}
				} catch (IOException e) {
					Log.e("ArcGIS", "Error while trying to load the Bing logo.",
							e);
				} finally {
					if (is != null) {
						try {
							is.close();
						} catch (IOException ex) {
							Log.e("ArcGIS",
									"Error while trying to load the Bing logo.",
									ex);
						}
					}
				}
			}
		}
	}
}
