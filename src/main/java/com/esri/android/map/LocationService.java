package com.esri.android.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.util.Log;

import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.LinearUnit;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.Polygon;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.geometry.Unit;
import com.esri.core.map.Graphic;
import com.esri.core.symbol.MarkerSymbol;
import com.esri.core.symbol.PictureMarkerSymbol;
import com.esri.core.symbol.SimpleFillSymbol;
import com.esri.core.symbol.SimpleLineSymbol;
import com.esri.core.symbol.Symbol;
import com.esri.core.symbol.TextSymbol;

/**
 * A helper class to handle location services on a {@link MapView}, including
 * location change notifications and optional automatic panning of the map to
 * the current location.
 */
public class LocationService {
	LocationServiceInner inner;

	/**
	 * Constructor.
	 * 
	 * @param mapView the MapView to use location services on
	 */
	public LocationService(MapView mapView) {
		this.inner = new LocationServiceInner(mapView);
	}

	/**
	 * Start updating location.
	 */
	public void start() {
		inner.start();
	}

	/**
	 * Stop getting location updates and hide the symbol.
	 */
	public void stop() {
		inner.stop();
	}

	/**
	 * Get the last location.
	 *
	 * @return the last location
	 */
	public Location getLocation() {
		return inner.getLocation();
	}

	/**
	 * Get the last location in a point format.
	 *
	 * @return the last location as a point
	 */
	public Point getPoint() {
		return inner.getPoint();
	}

	/**
	 * Get the symbol.
	 *
	 * @return the symbol
	 */
	public Symbol getSymbol() {
		return inner.getSymbol();
	}

	/**
	 * Determine if the bearing angle is displayed on the symbol.
	 *
	 * @return whether the bearing is applied to the symbol
	 */
	public boolean isBearingOn() {
		return inner.isBearingOn();
	}

	/**
	 * Determine whether the service is started.
	 *
	 * @return whether the service is started
	 */
	public boolean isStarted() {
		return inner.isStarted();
	}

	/**
	 * Determine if the map should re-center to the changing location.
	 *
	 * @return whether the auto pan feature is enabled
	 */
	public boolean isAutoPan() {
		return inner.isAutoPan();
	}

	/**
	 * Get the current location listener.
	 *
	 * @return the current location listener, or null if no listener is set
	 */
	public LocationListener getLocationListener() {
		return inner.getLocationListener();
	}

	/**
	 * Set a location listener.
	 *
	 * @param locationListener the location listener
	 */
	public void setLocationListener(LocationListener locationListener) {
		inner.setLocationListener(locationListener);
	}

	/**
	 * Enable or disable automatic panning.
	 *
	 * @param autoPan whether to enable automatic panning. If set to true, the map will be re-centered to the
	 *               new location.
	 */
	public void setAutoPan(boolean autoPan) {
		inner.setAutoPan(autoPan);
	}

	/**
	 * Enable or disable bearing to be applied to the symbol so that it points
	 * in the direction of change.
	 *
	 * @param bearing whether to show the bearing of the symbol.
	 */
	public void setBearing(boolean bearing) {
		inner.setBearing(bearing);
	}

	/**
	 * Sets a symbol for the location service.  The location service will use the
	 * specified symbol when drawing its location.
	 *
	 * @param symbol symbol used by the location service to draw its location
	 */
	public void setSymbol(Symbol symbol) {
		inner.setSymbol(symbol);
	}

	/**
	 * Determine whether the symbol used to show the location on the map was found
	 * at a specified point within a tolerance.
	 *
	 * @param x			screen point x
	 * @param y			screen point y
	 * @param tolerance	tolerance in pixels
	 * @return whether the symbol was found
	 */
	public boolean isSymbolFound(float x, float y, int tolerance) {
		boolean result = false;
		// There are no graphics before the first point, so this is false until then.
		if (inner.point != null) {
			int[] ids = inner.getGraphicIDs(x, y, tolerance);
			result = (ids != null) && ids.length > 0;
		}
		return result;
	}

	/**
	 * Determines whether the network location provider is used in addition to
	 * GPS to get the user's location. By default, this value is TRUE.
	 *
	 * @return whether to allow location to be obtained from the network provider
	 */
	public boolean isAllowNetworkLocation() {
		return inner.isAllowNetworkLocation();
	}

	/**
	 * Set whether the network location provider is used in addition to GPS to
	 * get the user's location. By default, it is set to TRUE. The setting is
	 * applied when the service is started.
	 *
	 * @param allowNetworkLocation whether to allow location to be obtained from the network provider
	 */
	public void setAllowNetworkLocation(boolean allowNetworkLocation) {
		inner.setAllowNetworkLocation(allowNetworkLocation);
	}

	/**
	 * Returns true if the location service should show an accuracy circle for location readings.
	 *
	 * @return whether accuracy circle is shown for location readings
	 */
	public boolean isAccuracyCircleOn() {
		return inner.isAccuracyCircleOn();
	}

	/**
	 * If the location service should show an accuracy circle for location readings.
	 *
	 * @param accuracyCircleOn whether to show an accuracy circle for location readings
	 */
	public void setAccuracyCircleOn(boolean accuracyCircleOn) {
		inner.setAccuracyCircleOn(accuracyCircleOn);
	}

	/**
	 * This is the graphics layer holding the location marker and the accuracy circle. It also
	 * receives the provider callbacks through LocationUpdateListener.
	 */
	protected class LocationServiceInner extends GraphicsLayer {

		private static final int PROVIDER_GPS = 0;
		private static final int PROVIDER_NETWORK = 1;

		Symbol symbol;
		Symbol inactiveSymbol;
		MapView mapView;
		Location location;
		Point point;

		boolean allowNetworkLocation = true;
		/**
		 * Zero asks for every update the provider delivers. Per LocationManager, the time is in
		 * milliseconds and the distance in metres.
		 */
		private int updateTime = 0;
		private int updateDistance = 0;
		float bearing = 0;
		private LocationManager locationManager = null;
		boolean bearingOn = true;
		boolean awaitingFirstFix = false;
		boolean started = false;
		boolean autoPan = true;
		boolean accuracyCircleOn = true;
		/**
		 * This relies on field order: accuracyCircleOn is already true when this initialiser runs.
		 */
		private boolean accuracyCircleVisible = accuracyCircleOn;
		Geometry geometry = null;
		private SpatialReference circleSpatialReference = null;
		/**
		 * -1 means the graphic has not been added to this layer yet.
		 */
		private int accuracyGraphicId = -1;
		LocationListener locationListener = null;

		LocationUpdateListener listener = null;
		long lastTime = -1;
		int symbolGraphicId = -1;

		/**
		 * LocationServiceInner constructor.
		 * 
		 * @param mapView mapView to use
		 */
		public LocationServiceInner(MapView mapView) {
			this.mapView = mapView;
			// The layer stays hidden until start.
			setVisible(false);
			if (locationManager == null)
				locationManager = (LocationManager) mapView.getContext()
						.getSystemService(Context.LOCATION_SERVICE);
		}

		private Symbol getActiveSymbol() {
			// initialize the current symbol with default blue if not previously set
			if (symbol == null) {
				int[] colors = new int[] { Color.rgb(255, 255, 255),
						Color.rgb(0, 0, 255), Color.rgb(0, 0, 205) };
				symbol = createGradientSymbol(colors);
			}
			// The current bearing is written into the shared marker symbol on every call.
			if (symbol instanceof MarkerSymbol) {
				MarkerSymbol activeSymbol = (MarkerSymbol) symbol;
				activeSymbol.setAngle(bearing);
			}
			return symbol;
		}

		private Symbol getInactiveSymbol() {
			if (inactiveSymbol == null) {
				int[] colors2 = new int[] { Color.rgb(255, 255, 255),
						Color.rgb(180, 180, 180), Color.rgb(130, 130, 130) };
				inactiveSymbol = createGradientSymbol(colors2);
			}
			if (inactiveSymbol instanceof MarkerSymbol) {
				((MarkerSymbol) inactiveSymbol).setAngle(bearing);
			}
			return inactiveSymbol;
		}

		/**
		 * Create gradient symbol.
		 * 
		 * @param gradientColors colors to use for gradient
		 * @return the symbol, a PictureMarkerSymbol
		 */
		private static PictureMarkerSymbol createGradientSymbol(
				int[] gradientColors) {
			Drawable symbolIcon = null;
			// create gradient symbol
			GradientDrawable d = new GradientDrawable(
					GradientDrawable.Orientation.TL_BR, gradientColors);
			d.setShape(GradientDrawable.OVAL);
			d.setGradientRadius(9);
			d.setGradientType(GradientDrawable.RADIAL_GRADIENT);
			// The radial gradient starts with the first colour (white) at its centre, which is
			// placed 20% from the top to act as a highlight.
			d.setGradientCenter(0.5f, 0.2f);
			// The oval spans 20×20 pixels but starts 2 pixels down, so its bottom edge sits at
			// y=22. drawableToBitmap adds 2 to the height, making a 20×22 bitmap that still holds
			// the whole shifted oval.
			d.setBounds(0, 2, 20, 22);
			symbolIcon = d;
			return new PictureMarkerSymbol(new BitmapDrawable(drawableToBitmap(symbolIcon)));
		}

		/**
		 * The layer call is made only when the state changes, and accuracyCircleVisible records
		 * the state last applied.
		 */
		private void setInitialized(boolean initialized) {
			if (initialized != accuracyCircleVisible) {
				setGraphicVisible(accuracyGraphicId, initialized);
				accuracyCircleVisible = initialized;
			}
		}

		private static Bitmap drawableToBitmap(Drawable drawable) {

			Bitmap result = null;
			if (drawable != null) {
				int width = drawable.getBounds().width();
				// The extra 2 rows match the 2-pixel downward offset from createGradientSymbol.
				// Without them the bottom of the oval would be clipped.
				int height = drawable.getBounds().height() + 2;
				result = Bitmap.createBitmap(width, height,
						Bitmap.Config.ARGB_8888);
				Canvas c = new Canvas(result);
				drawable.draw(c);
			}
			return result;
		}

		/**
		 * Start updating location.
		 */
		public void start() {
			// While this is true the grey inactive symbol is shown, and accuracy-circle changes
			// from setAccuracyCircleOn are deferred.
			awaitingFirstFix = true;

			// show the inactive symbol until a new fix arrives
			try {
				if (symbolGraphicId != -1) {
					updateGraphic(symbolGraphicId, getInactiveSymbol());
				}
			} catch (Exception e) {
				Log.e("LocationService", "Could not update the " +
						"inactive symbol", e);
			}

			if (point != null) {
				try {
					// add accuracy circle if necessary
					if (accuracyGraphicId == -1) {
						SimpleFillSymbol accuracySymbol = new SimpleFillSymbol(
								Color.argb(88, 139, 195, 226));
						accuracySymbol.setOutline(new SimpleLineSymbol(Color
								.argb(255, 139, 195, 226), 1));
						// The circle graphic starts with the point as its geometry.
						// updateAccuracyCircle reshapes it into a polygon on a fix with accuracy.
						Graphic accuracyGraphic = new Graphic(point,
								accuracySymbol);
						accuracyGraphicId = addGraphic(accuracyGraphic);
					}

					// add symbol if necessary
					if (symbolGraphicId == -1) {
						Graphic symbolGraphic = new Graphic(point,
								getInactiveSymbol());
						symbolGraphicId = addGraphic(symbolGraphic);
					}
				} catch (Exception e) {
					Log.e("LocationService", "Could not add the inactive " +
							"symbol", e);
				}

				// This hides the circle until a fresh fix arrives, and updateAccuracyCircle then
				// shows it again.
				setInitialized(false);
			}

			if (listener == null) {
				listener = new LocationUpdateListener();
			}

			// Network is requested before GPS. When both have a last known fix, the GPS one is
			// applied last and wins.
			if (allowNetworkLocation) {
				requestProviderUpdates(PROVIDER_NETWORK);
			}

			requestProviderUpdates(PROVIDER_GPS);

			setVisible(true);

			this.started = true;
		}

		/**
		 * Stop getting location updates and hide the symbol.
		 */
		public void stop() {
			// hide the symbol
			setVisible(false);

			// This removes this listener's updates from every provider, GPS and network alike. The
			// graphics stay in the layer, and start reuses them.
			if (listener != null) {
				locationManager.removeUpdates(listener);
			}
			this.started = false;
		}

		/**
		 * Redraws the location symbol at the last fix after the map view changed.
		 */
		final void refresh() {
			if (symbolGraphicId != -1 && point != null) {
				moveGraphic(symbolGraphicId, point);
			}
		}

		final boolean hitTest(float x, float y, int tol) {
			// point hasn't been set yet
			boolean found = false;
			if (point != null) {
				int[] ids = getGraphicIDs(x, y, tol);
				found = (ids != null) && ids.length > 0;
			}
			return found;
		}

		final void requestProviderUpdates(int provider) {
			String providerName = provider == PROVIDER_NETWORK ? LocationManager.NETWORK_PROVIDER
					: LocationManager.GPS_PROVIDER;

			// A last known fix only sets location and point. It draws nothing and does not notify
			// the listener.
			Location loc = locationManager.getLastKnownLocation(providerName);
			if (loc != null) {
				updateLocation(loc);
			}

			// Updates are requested only for a provider that exists on the device. updateTime and
			// updateDistance are read here, so changes to them apply only at the next start or
			// provider re-request.
			if (locationManager.getAllProviders().contains(providerName)) {
				locationManager.requestLocationUpdates(providerName,
						updateTime, updateDistance, listener);
			}
		}

		/**
		 * Get the last location.
		 *
		 * @return the last location
		 */
		public Location getLocation() {
			// A copy is returned so callers cannot alter the stored fix.
			return location == null ? null : new Location(location);
		}

		/**
		 * Get the last location in a point format.
		 *
		 * @return the last location as a point
		 */
		public Point getPoint() {
			// This is null until a fix has been accepted while the map was loaded.
			return point;
		}

		/**
		 * Determine whether an accuracy circle is shown for location readings.
		 *
		 * @return whether accuracy circle is shown for location readings
		 */
		public boolean isAccuracyCircleOn() {
			return accuracyCircleOn;
		}

		/**
		 * Set whether an accuracy circle is shown for location readings.
		 *
		 * @param on whether to show an accuracy circle for location readings
		 */
		public void setAccuracyCircleOn(boolean on) {
			accuracyCircleOn = on;
			if (!accuracyCircleOn) {
				circleSpatialReference = null;
			}
			// While awaiting the first fix, only the flag is stored. The circle stays hidden until
			// updateAccuracyCircle shows it.
			if (!awaitingFirstFix) {
				setInitialized(on);
			}
		}

		/**
		 * Fixes are ignored until the map is loaded. Longitude becomes x and latitude y in WGS84
		 * (WKID 4326). The point is projected only when the map has a spatial reference other than
		 * 4326.
		 */
		final void updateLocation(Location loc) {
			if (mapView.isLoaded() && loc != null) {
				location = loc;
				Point wgspt = new Point(location.getLongitude(),
						location.getLatitude());
				// project the point to the map
				point = (mapView.getSpatialReference() != null)
						&& (4326 != mapView.getSpatialReference().getID()) ? GeometryEngine
								.project(wgspt.getX(), wgspt.getY(),
										mapView.getSpatialReference())
						: wgspt;
			}
		}

		/**
		 * Returns the symbol currently used by the location service.
		 *
		 * @return graphic symbol of the location service
		 */
		public Symbol getSymbol() {
			// initialize the current symbol with default blue if not previously
			// set
			if (symbol == null) {
				int[] colors = new int[] { Color.rgb(255, 255, 255),
						Color.rgb(0, 0, 255), Color.rgb(0, 0, 205) };
				symbol = createGradientSymbol(colors);
			}

			// This creates the default blue symbol on first use, and it mutates the shared
			// marker's angle to the current bearing.
			if (symbol instanceof MarkerSymbol) {
				MarkerSymbol activeSymbol = (MarkerSymbol) symbol;
				activeSymbol.setAngle(bearing);
			}
			return symbol;
		}

		/**
		 * Determine if the bearing angle is displayed on the symbol.
		 *
		 * @return whether the bearing is applied to the symbol
		 */
		public boolean isBearingOn() {
			return bearingOn;
		}

		/**
		 * Determine whether the service is started.
		 *
		 * @return whether the service is started
		 */
		public boolean isStarted() {
			return started;
		}

		/**
		 * Determine if the map should re-center to the changing location.
		 *
		 * @return whether the automatic panning feature is enabled
		 */
		public boolean isAutoPan() {
			return autoPan;
		}

		/**
		 * Get the GPS status.
		 *
		 * @return the current GPS status, or null if the service is not started
		 * or GPS is not available
		 */
		public GpsStatus getGpsStatus() {
			// Provider existence is checked before isProviderEnabled. The result is null unless
			// the service is started and GPS exists and is enabled.
			if (isStarted()
					&& locationManager.getAllProviders().contains(
							LocationManager.GPS_PROVIDER)
					&& locationManager
							.isProviderEnabled(LocationManager.GPS_PROVIDER))
				return locationManager.getGpsStatus(null);
			return null;
		}

		/**
		 * Get the current location listener.
		 *
		 * @return the current location listener, or null if no listener is set
		 */
		public LocationListener getLocationListener() {
			return locationListener;
		}

		/**
		 * Get the minimum time interval between location updates used with {@link LocationManager}.
		 *
		 * @return the minimum time interval between location updates
		 */
		public int getUpdateTime() {
			return updateTime;
		}

		/**
		 * Set the minimum time interval between location updates.
		 *
		 * @param updateTime minimum time interval between location updates
		 */
		public void setUpdateTime(int updateTime) {
			this.updateTime = updateTime;
		}

		/**
		 * Get the minimum distance interval between location updates used with {@link LocationManager}.
		 *
		 * @return the minimum distance interval between location updates
		 */
		public int getUpdateDistance() {
			return updateDistance;
		}

		/**
		 * Set the minimum distance interval between location updates. Refer to {@link LocationManager} for more information
		 *
		 * @param updateDistance minimum distance interval between location updates
		 */
		public void setUpdateDistance(int updateDistance) {
			this.updateDistance = updateDistance;
		}

		/**
		 * Set a location listener.
		 *
		 * @param listener the listener to set
		 */
		public void setLocationListener(LocationListener listener) {
			this.locationListener = listener;
		}

		/**
		 * Enable or disable automatic panning.
		 *
		 * @param autoPan whether to pan as you move if the symbol is near the edges
		 */
		public void setAutoPan(boolean autoPan) {
			this.autoPan = autoPan;
		}

		/**
		 * Enable or disable bearing to be applied to the symbol so that it points
		 * in the direction of change.
		 *
		 * @param bearingOn whether bearing is shown on the symbol
		 */
		public void setBearing(boolean bearingOn) {
			this.bearingOn = bearingOn;
			// Turning bearing off resets it to 0 and redraws at once, because onLocationChanged
			// never redraws for a zero bearing.
			if (!this.bearingOn && bearing != 0) {
				bearing = 0;
				updateGraphic(symbolGraphicId, getSymbol());
			}
		}

		/**
		 * Set the symbol for the location service.
		 *
		 * @param symbol graphic to use when displaying the location of the user
		 */
		public void setSymbol(Symbol symbol) {
			this.symbol = symbol;
			// Before the first fix after start, only the field changes, and the inactive graphic
			// is left as it is.
			if (!awaitingFirstFix && point != null) {
				Graphic symbolGraphic = new Graphic(point, getSymbol());
				if (symbolGraphicId == -1) {
					symbolGraphicId = addGraphic(symbolGraphic);
				} else {
					updateGraphic(symbolGraphicId, symbolGraphic);
				}
			}
		}

		/**
		 * Determines whether the network location provider is used in addition to
		 * GPS to get the user's location. By default, this value is TRUE.
		 *
		 * @return whether to allow location to be obtained from the network provider
		 */
		public boolean isAllowNetworkLocation() {
			return allowNetworkLocation;
		}

		/**
		 * Set whether the network location provider is used in addition to GPS to
		 * get the user's location. By default, it is set to TRUE. The setting is
		 * applied when the service is started.
		 *
		 * @param allowNetworkLocation whether to allow location to be obtained from the network provider
		 */
		public void setAllowNetworkLocation(boolean allowNetworkLocation) {
			this.allowNetworkLocation = allowNetworkLocation;
		}

		final boolean isSymbolNearEdge() {
			Point screenPoint = mapView.toScreenPoint(point);
			boolean nearEdge = false;
			// A point with no screen position counts as not near the edge, so no pan happens.
			if (screenPoint != null && !screenPoint.isEmpty()) {

				// The symbol measured is the one currently drawn, inactive while awaiting the
				// first fix.
				Symbol markerSymbol = awaitingFirstFix ? getInactiveSymbol()
						: getSymbol();

				// determine if location is near the edge
				int w, h;
				if (markerSymbol instanceof MarkerSymbol) {
					MarkerSymbol m = (MarkerSymbol) markerSymbol;
					w = (int) m.getWidth();
					h = (int) m.getHeight();
				} else {
					// Any symbol that is not a marker is handled as a TextSymbol. Its width is
					// estimated as characters times size, for example "ABC" at size 12 gives
					// 36×12.
					TextSymbol t = (TextSymbol) markerSymbol;
					w = (int) (t.getText().length() * t.getSize());
					h = (int) t.getSize();
				}

				// This is true when the symbol's box touches or crosses a view edge. For example,
				// w=20 with screen x=5 gives 5−10=−5, which counts as near the edge.
				if (screenPoint.getX() - w / 2.0F <= 0
						|| screenPoint.getX() + w / 2.0F >= mapView.viewWidth
						|| screenPoint.getY() - h / 2.0F <= 0
						|| screenPoint.getY() + h / 2.0F >= mapView.viewHeight) {
					nearEdge = true;
				}
			}
			return nearEdge;
		}

		final void updateAccuracyCircle() {
			if (accuracyCircleOn && location != null && location.hasAccuracy()) {
				float accuracy = location.getAccuracy();
				String msgString = "accuracy=" + accuracy;
				// skip accuracy measurements below 1m
				if (!(accuracy < 1)) {
					// This is created lazily and cleared when the circle is switched off.
					if (circleSpatialReference == null) {
						circleSpatialReference = mapView.getSpatialReference() != null ? mapView
								.getSpatialReference() : SpatialReference.create(4326);
					}

					// The reported accuracy is in metres. The buffer converts it to a linear unit
					// of circleSpatialReference; for one in degrees it becomes degrees of latitude.
					boolean linear = circleSpatialReference.getUnit() instanceof LinearUnit;
					Polygon circlePolygon = GeometryEngine.buffer(
							point, circleSpatialReference, linear ? accuracy : accuracy / 111320.0,
							linear ? Unit.create(9001) : circleSpatialReference.getUnit());

					msgString = String
							.format("accuracy circle: path count=%1$d, "
									+ "point count=%2$d, segment count=%3$d",
									circlePolygon.getPathCount(),
									circlePolygon.getPointCount(),
									circlePolygon.getSegmentCount());

					if (accuracyGraphicId == -1) {
						SimpleFillSymbol accuracySymbol = new SimpleFillSymbol(
								Color.argb(88, 139, 195, 226));
						accuracySymbol.setOutline(new SimpleLineSymbol(Color
								.argb(255, 139, 195, 226), 1));
						accuracyGraphicId = addGraphic(new Graphic(circlePolygon,
								accuracySymbol));
					} else {
						// show the accuracy circle and update its shape
						setInitialized(true);
						try {
							updateGraphic(accuracyGraphicId, circlePolygon);
						} catch (Exception e) {
							Log.e("LocationService", "Could not update the" +
									" accuracy circle symbol", e);
						}
					}
				}
			}
		}

		final class LocationUpdateListener implements LocationListener {

			@Override
			public final void onLocationChanged(Location loc) {
				// These must be captured before updateLocation, because updateLocation replaces
				// location, and bearing is overwritten just below.
				boolean firstFix = location == null;
				boolean notSameLocation = false;
				float currentBearing = bearing;
				if (location != null) {

					// for logging purposes: calc dist between new loc and old
					// loc
					String msgString = "Distance between old and new location="
							+ location.distanceTo(loc);
					msgString = "bearing between old and new location="
							+ location.bearingTo(loc);

					// The marker is moved only when the new fix is more than 0 m from the old one.
					notSameLocation = location.distanceTo(loc) > 0;
					// calculate the bearing
					if (bearingOn) {
						bearing = location.bearingTo(loc);
					}
				}

				// The distance and bearing above are measured against the previous fix, so this
				// replacement must come after them.
				updateLocation(loc);

				// add accuracy circle and the location symbol or update them if they exist
				try {
					updateAccuracyCircle();
					if (symbolGraphicId == -1) {
						Graphic symbolGraphic = new Graphic(point,
								getSymbol());
						symbolGraphicId = addGraphic(symbolGraphic);
					} else {
						if (notSameLocation) {
							moveGraphic(symbolGraphicId, point);
						}
						// if awaiting the first fix or bearing changed, update symbol
						if ((awaitingFirstFix && location == loc) || (bearing != 0 && bearing != currentBearing)) {
							updateGraphic(symbolGraphicId, getSymbol());
						}
					}
				} catch (Exception e) {
					Log.e("LocationService", "Could not update the " +
							"active symbol", e);
				}

				// This centres once on the first fix after each start, and also on the first fix
				// ever received.
				if (location == loc && (awaitingFirstFix || firstFix)) {
					if (autoPan) {
						mapView.centerAtWithAnimation(point);
					}
					awaitingFirstFix = false;
				}
				// pan if symbol is near the edge of the map and autopan is enabled
				if (autoPan && location == loc && isSymbolNearEdge()) {
					mapView.centerAtWithAnimation(point);
				}

				// let location listener know of location update
				if (locationListener != null) {
					// This forwards the stored fix. While the map is not loaded, updateLocation
					// ignores loc, so the listener gets the previous fix, or null.
					locationListener.onLocationChanged(location);
				}
			}

			@Override
			public final void onProviderDisabled(String provider) {
				if (locationListener != null) {
					locationListener.onProviderDisabled(provider);
				}
			}

			@Override
			public final void onProviderEnabled(String provider) {
				// Any provider name other than GPS is treated as the network provider.
				int providerToUse = PROVIDER_NETWORK;
				if (LocationManager.GPS_PROVIDER.equalsIgnoreCase(provider)) {
					providerToUse = PROVIDER_GPS;
				}
				// try to get it again
				requestProviderUpdates(providerToUse);
				// let location listener know of provider enabled
				if (locationListener != null) {
					locationListener.onProviderEnabled(provider);
				}
			}

			@Override
			public final void onStatusChanged(String provider, int status,
					Bundle extras) {
				// Only a change to AVAILABLE re-requests updates, which also reapplies that
				// provider's last known fix.
				if ((status == LocationProvider.AVAILABLE)) {
					int providerToUse = PROVIDER_NETWORK;
					if (LocationManager.GPS_PROVIDER.equalsIgnoreCase(provider)) {
						providerToUse = PROVIDER_GPS;
					}
					
					requestProviderUpdates(providerToUse);
				}
				// let location listener know of status change
				if (locationListener != null) {
					locationListener.onStatusChanged(provider, status, extras);
				}
			}
		}
	}
}
