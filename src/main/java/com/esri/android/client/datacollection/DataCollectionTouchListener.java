package com.esri.android.client.datacollection;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.esri.android.client.MapViewActivity;
import com.esri.android.client.R;
import com.esri.android.map.Callout;
import com.esri.android.map.GraphicsLayer;
import com.esri.android.map.Layer;
import com.esri.android.map.MapOnTouchListener;
import com.esri.android.map.MapView;
import com.esri.android.map.PopupContainer;
import com.esri.android.map.PopupView;
import com.esri.android.map.ags.ArcGISDynamicMapServiceLayer;
import com.esri.android.map.ags.ArcGISFeatureLayer;
import com.esri.android.map.ags.ArcGISLayerInfo;
import com.esri.android.map.ags.ArcGISTiledMapServiceLayer;
import com.esri.core.geometry.AreaUnit;
import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.LinearUnit;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.geometry.Unit;
import com.esri.core.map.Graphic;
import com.esri.core.map.popup.PopupInfo;
import com.esri.core.map.popup.PopupInfoUtil;

import java.text.NumberFormat;

/**
 * TouchListener that makes graphics for a MapView. It captures point, multipoint, polyline, and polygon
 * features and saves the captured data as Graphic objects in a Feature Layer.
 * 
 * The single tap gesture is used to add a vertex when sketching or to trigger an information callout
 * or popup dialog when not sketching.
 * 
 * A long press shows a "loupe" view that is a magnified display of the immediate area under the pointer.
 * Dragging moves the loupe; when the pointer is lifted the sketch vertex is moved to that point while
 * sketching, otherwise the identify callout is shown there.
 */
public final class DataCollectionTouchListener extends MapOnTouchListener {
	/**
	 * Set by onLongPress. Cleared on pointer up or when a pinch starts. While it is true, drags
	 * move the loupe instead of panning the map.
	 */
	private boolean magnifierActive = false; // true while magnifying (long press + drag)


	/**
	 * The Map View widget.
	 */
	MapView mapView2;

	/**
	 * The context of the map view activity.
	 */
	Context context;

	/**
	 * The interface for provisions of map interaction via editing.
	 */
	EditController editCallback;

	/**
	 * Utility for drawing sketch and computing results.
	 */
	private SketchEditor sketchEditor;

	/**
	 * Visual indicator for the size of the geometry being sketched. 
	 */
	private View measureView;
	/**
	 * When true, taps and loupe releases edit the sketch. When false, they run identifyAt instead.
	 * Only setMeasuring changes it.
	 */
	private boolean measuring = false;

	/**
	 * Sketch lengths are scaled into this unit and linearUnit, then converted to the user's chosen
	 * unit in updateMeasureValues.
	 */
	private static AreaUnit areaUnit = (AreaUnit) Unit.create(109404);
	public static final LinearUnit linearUnit = (LinearUnit) Unit.create(9001);

	/**
	 * For showing pop-ups with details of existing features.
	 */
	PopupContainer popupContainer;
	/**
	 * Replaced each time a popup is opened, so dismissPopup and reshowPopup act on the most recent
	 * dialog.
	 */
	PopupDialog popupDialog;

	/**
	 * The display layer used to draw drawing results.
	 */
	private GraphicsLayer graphicsLayer;

	/**
	 * Type of geometry (point, multipoint, polyline, polygon)
	 */
	private SketchType geometryType;

	/**
	 * Callout View.
	 */
	View calloutContent;

	/**
	 * The tapped point projected to WGS84.
	 */
	private Point projectedPoint;

	/**
	 * For cases where we need a WGS84 reference.
	 */
	private SpatialReference wgs84Reference;

	/**
	 * The sketch editor and geometry type start unset. Set them before any sketch call, because
	 * redraw, removeVertex, clearAll and undo use sketchEditor without a null check.
	 */
	public DataCollectionTouchListener (Context context, MapView view) {
		super(context, view );
		this.context = context;
		mapView2 = view;
		editCallback = null; // will be set via setter
	}

	/**
	 * Identifies the area under the given point on the map view.
	 * Includes popups for all visible feature layers using a number of map query tasks.
	 */
	private void identifyAt(MotionEvent p) {
		// Hide the callout if it is already showing
		if (mapView2.getCallout().isShowing()) {
			// A tap while the callout is showing only closes it. A new identify needs another tap.
			mapView2.getCallout().hide();
			return;
		}

		// Convert the pixel location of the initial touch action to a point on the map
		final Point mapPoint = mapView2.toMapPoint( p.getX(), p.getY() );
		// If the touch can't be converted to a map point, nothing is shown or queried.
		if ( null == mapPoint )
			return;

		// Identify on the tapped location
		Callout callout = mapView2.getCallout();

		// Inflate callout content and its listener, as needed
		if ( null == calloutContent ) {
			// Inflate callout content
			LayoutInflater inflater = ((MapViewActivity)context).getLayoutInflater();
			// Inflated once and reused for every identify, so the click listener is attached only
			// once. The context must be a MapViewActivity.
			calloutContent = inflater.inflate(R.layout.locationcallout_content, null);

			// Add the callout click listener
			calloutContent.findViewById(R.id.identifyContentCallout).setOnClickListener(new IdentifyCalloutClickListener(this));
		}
		View content = calloutContent;

		// Format the callout properties
		callout.setStyle(R.xml.identify_calloutstyle);   		
		callout.setCoordinates( mapPoint ); // set mappoint

		// Lazily create the WGS84 reference
		if ( null == wgs84Reference )
			wgs84Reference = SpatialReference.create( 4326 );

		// The callout shows WGS84 latitude and longitude whatever the map's spatial reference is.
		projectedPoint = (Point) GeometryEngine.project( 
				mapPoint, mapView2.getSpatialReference(), wgs84Reference );

		// An empty projection skips the callout, but the layer queries below still run.
		if ( !projectedPoint.isEmpty() ) {
			TextView view = (TextView)content.findViewById(R.id.identifyLatLonText);

			// does this location have popups
			boolean hasPopups = (popupContainer != null && !(popupContainer.getPopupCount() <= 0));

			// show chevron accordingly
			View chevron = content.findViewById(R.id.chevron);
			// INVISIBLE rather than GONE keeps the chevron's space in the layout.
			chevron.setVisibility(  hasPopups ? View.VISIBLE : View.INVISIBLE );

			// show lat and lon
			Point location = projectedPoint;
			String latlonText = 
					new StringBuffer(mapView2.getResources().getString( R.string.latitude ) + " = " ).
					append( NumberFormat.getInstance().format( location.getY() ) ).append( ", " ).
					append( mapView2.getResources().getString( R.string.longitude ) + " = " ).
					append( NumberFormat.getInstance().format( location.getX() ) ).toString();

			// display the latitude and longitude
			view.setText(latlonText );

			// text updated via lookupAddress
			TextView textView = (TextView)calloutContent.findViewById(R.id.identifyTitleText);
			// Placeholder text until lookupAddress writes the address into this view.
			textView.setText( R.string.identify_callout_retrieving );

			// content is both latlon and address text view
			callout.setContent( content );

			textView.setSelected(true);

			// Show callout
			callout.show();
			callout.refresh();

			// updates address in given text view
			((MapViewActivity)context).lookupAddress( mapPoint, textView );
		}

		// The chevron stays hidden until PopupUpdateRunnable shows it, once results for this
		// identify arrive.
		if (calloutContent != null) {
			View chevron = calloutContent.findViewById(R.id.chevron);
			if ( null != chevron && chevron.getVisibility() == View.VISIBLE ) {
				chevron.setVisibility( View.INVISIBLE );
			}
		}

		// build query envelope based on pixel tolerance
		int screenDelta = 1 * 20;
		// A 20-pixel tolerance converted to map units. For example, at 2.5 map units per pixel,
		// mapDelta is 50.
		double mapDelta = screenDelta * mapView2.getResolution();
		String msg = this.getClass().getSimpleName(); 
		msg += ": tolerance = " + screenDelta + ", scale = " + mapView2.getScale();

		// The query box is mapDelta wide and high, centred on the tapped map point.
		Envelope qb = new Envelope(mapPoint, mapDelta, mapDelta);

		// layer identify
		Layer[] layers = mapView2.getLayers();

		// Each identify gets a fresh container. Its hashCode tags every task started below, so
		// late results from an earlier identify are discarded when they arrive.
		popupContainer = new PopupContainer( mapView2.getContext() );

		// hash code identifies the query, second one replaces the first
		final int hash = popupContainer.hashCode();

		popupContainer.setPopupEditButtonVisibility( PopupContainer.PopupEditButton.CANCEL, View.INVISIBLE  );

		// Only initialized, visible layers are queried. Each matching layer or sub-layer runs its
		// own async task, all sharing the same hash.
		for (Layer l : layers) {
			// execute a task for each layer
			String url = null;
			if (l.isInitialized() && l.isVisible()) {

				if (l instanceof ArcGISFeatureLayer) {
					// do a query task for feature layers (does not handle sub-layers)
					ArcGISFeatureLayer featureLayer = (ArcGISFeatureLayer) l;
					if (featureLayer.getPopUpInfo() != null) {
						// Feature layers are queried by screen position with the task's own
						// 20-pixel tolerance, not by qb.
						FeatureQueryTask queryTask = new FeatureQueryTask(
								this, p.getX(), p.getY(), hash );
						// execute the query for the array of layers that intersect the envelope
						queryTask.execute( new ArcGISFeatureLayer[] { featureLayer });
					}
				} 
				else if (l instanceof ArcGISDynamicMapServiceLayer) {
					// do a query task on each visible sub-layer in a dynamic map service			
					ArcGISDynamicMapServiceLayer msLayer = (ArcGISDynamicMapServiceLayer) l;
					// all layer infos
					ArcGISLayerInfo[] allLayers = msLayer.getAllLayers();
					if (allLayers != null) {
						for (ArcGISLayerInfo mslLayerInfoAll : allLayers) {
							PopupInfo popupInfo = msLayer.getPopUpInfo(mslLayerInfoAll.getId());
							// must have popup with valid layer id
							if ( null != popupInfo && null != PopupInfoUtil.getLayer( popupInfo ) ) { 
								// check for visibility at parents. Don't need to test children because if
								// parent not visible, neither is child
								ArcGISLayerInfo mslLayerInfo = mslLayerInfoAll;
								// The walk stops at the first hidden ancestor, or at null after
								// passing the root. Ending at null means the sub-layer and all its
								// parents are visible.
								while ( mslLayerInfo != null && mslLayerInfo.isVisible() ) {
									mslLayerInfo = mslLayerInfo.getParentLayer();
								}
								if (mslLayerInfo == null || mslLayerInfo.isVisible()) {
									// get scales from layer info or use from feature layer if layer info value is 0.0
									double maxScale = (( mslLayerInfoAll.getMaxScale() == 0.0 )  ? 
											popupInfo.getMaxScale() : mslLayerInfoAll.getMaxScale() );
									// A scale of 0.0 means no limit. The layer info value is used
									// unless it is 0.0, in which case popupInfo's value is the
									// fallback.
									double minScale = (( mslLayerInfoAll.getMinScale() == 0.0 )  ?
											popupInfo.getMinScale() : mslLayerInfoAll.getMinScale() );

									// tests
									boolean minTest = ( minScale == 0.0 ? true : 
										(mapView2.getScale() < minScale) );
									// Scales are denominators, so larger means more zoomed out.
									// With min 100000 and max 5000, a map scale of 20000 passes
									// both tests, while 2000 fails maxTest.
									boolean maxTest = ( maxScale == 0.0 ? true : 
										(mapView2.getScale() > maxScale ) );

									// trivial
									String layerInfo2 = new StringBuilder().append("(d)").
											append(msLayer.getUrl()).append("/")
											.append(mslLayerInfoAll.getId()).
											append(" min scale = ").append(mslLayerInfoAll.getMinScale()).
											append(", max scale = ").append(mslLayerInfoAll.getMaxScale()).toString();

									// query if the scale is appropriate
									if ( maxTest && minTest ) 
									{
										url = (String) msLayer.getUrl() + "/" + mslLayerInfoAll.getId();
										PopupQueryTask dynamicQueryTask = 
												new PopupQueryTask( this, qb, popupInfo, msLayer.getSpatialReference(), hash);
										dynamicQueryTask.execute( new String [] { url });										
									}
								}
							}
						}
					}
				}
				else if (l instanceof ArcGISTiledMapServiceLayer) {
					// do a query task on each layer that has popup
					ArcGISTiledMapServiceLayer msLayer = (ArcGISTiledMapServiceLayer) l;

					// all layer infos
					ArcGISLayerInfo[] allLayers = msLayer.getAllLayers();
					if (allLayers != null) {
						for (ArcGISLayerInfo mslLayerInfoAll : allLayers) {
							int layerID = mslLayerInfoAll.getId();

							url = (String) msLayer.getUrl() + "/" + layerID;

							// popupinfo params
							PopupInfo popupInfo = msLayer.getPopUpInfo(layerID);

							// skip "group" layer, layers without sub-layer list, or if no pop up
							if ( mslLayerInfoAll.getLayers() == null || 
									mslLayerInfoAll.getLayers().length > 0 ||  
									popupInfo == null || 
									null == PopupInfoUtil.getLayer( popupInfo ) ) 
							{
								// Only leaf layers whose popup refers to a layer are queried.
								// Layers with a null or non-empty sub-layer list are skipped.
								continue;
							}

							// check for visibility at parents. Don't need to test children because if
							// parent not visible, neither is child
							ArcGISLayerInfo mslLayerInfo = mslLayerInfoAll;
							while ( mslLayerInfo != null && mslLayerInfo.isVisible() ) {
								mslLayerInfo = mslLayerInfo.getParentLayer();
							}

							if ( mslLayerInfo == null || mslLayerInfo.isVisible() ) {
								// get scales from layer info or use from feature layer if layer info value is 0.0
								double maxScale = (( mslLayerInfoAll.getMaxScale() == 0.0 )  ? 
										popupInfo.getMaxScale() : mslLayerInfoAll.getMaxScale() );
								double minScale = (( mslLayerInfoAll.getMinScale() == 0.0 )  ?
										popupInfo.getMinScale() : mslLayerInfoAll.getMinScale() );

								int currentLevel = msLayer.getCurrentLevel() ;
								new StringBuilder().append("current level: ").append(currentLevel).toString();
								// Tiled layers are tested against the scale of the current tile
								// level rather than mapView2.getScale(). currentLevel must be a
								// valid index into the tile scales.
								double scale = msLayer.getTileInfo().getScale()[ currentLevel ];
								new StringBuilder().append("current scale: ").append(scale).toString();

								boolean maxTest = ( maxScale == 0.0 ? true : ( scale > maxScale ) );
								boolean minTest = ( minScale == 0.0 ? true : ( scale  < minScale ) );

								String layerInfo2 = new StringBuilder().append("(t)").
										append(url).append(", min scale = ").append(mslLayerInfoAll.getMinScale()).
										append(", max scale = ").append(mslLayerInfoAll.getMaxScale()).toString();

								// evaluate scales and query
								if ( maxTest && minTest ) { 
									// create the popup report query
									PopupQueryTask queryTask = new PopupQueryTask( this, qb, popupInfo, l.getSpatialReference(), hash );
									// execute the task
									queryTask.execute( new String [] { url });
								}
							}
						}
					}
				}
			}
		}

		// Results from the tasks above are added to this same container later, on the UI thread.
		popupContainer.setPopupEditingListener(
				new ExistingFeaturePopupListener(this) );
	}

	/**
	 * Redraws the sketch, refreshes the edit buttons and,
	 * for non-point sketches, the measure values.
	 */
	public final void redraw() {
		sketchEditor.redraw( graphicsLayer );
		if ( editCallback != null ) {
			editCallback.updateButtons();
		}

		// Points have no length or area, so the measure view is left alone for them.
		if ( geometryType != SketchType.POINT ) {
			updateMeasureValues();
		}
	}

	/**
	 * Add photo to the selected pop-up.
	 */
	public final void addAttachment2(Uri selectedUri) {
		if ( popupContainer != null ) {
			PopupView pv = popupContainer.getSelectedPopup();
			pv.addAttachment( selectedUri );
		}
	}

	public final void setGeometryType(SketchType sketchType) {
		this.geometryType = sketchType;
	}


	public final void setSketchEditor(SketchEditor mSketchEditor) {
		this.sketchEditor = mSketchEditor;
	}


	public final void setEditCallback(EditController editCallback) {
		this.editCallback = editCallback;
	}

	/**
	 * For a newly sketched feature. Replacing popupContainer also makes pending identify results
	 * for the old hash stale.
	 */
	final void showPopup(final ArcGISFeatureLayer featureLayer, final Graphic graphic) {  
		// for new features - hide the cancel, delete and save buttons
		popupContainer = new PopupContainer( mapView2.getContext() );
		popupContainer.addPopUpView(featureLayer.getPopUpInfo(), graphic );
		popupDialog = new PopupDialog( this,
				mapView2.getContext(), popupContainer );
		// set up edit UI with pop-up container
		popupContainer.setEditingMode(true);
		// CANCEL, DELETE and SAVE are all hidden here. reshowPopup shows SAVE again once the
		// sketch has a geometry.
		popupContainer.setPopupEditButtonVisibility( PopupContainer.PopupEditButton.CANCEL, View.INVISIBLE);
		popupContainer.setPopupEditButtonVisibility( PopupContainer.PopupEditButton.DELETE, View.GONE );
		popupContainer.setPopupEditButtonVisibility( PopupContainer.PopupEditButton.SAVE, View.GONE);
		popupDialog.show();
		popupContainer.setPopupEditingListener(
				new NewFeaturePopupListener(this, featureLayer));
	}

	public final void setMeasuring(boolean measuring) {
		if (measuring) 
		{
			Context context2 = context;
			// Every start of measuring builds a fresh SketchEditor using the current geometryType,
			// so setGeometryType must be called first.
			sketchEditor = new SketchEditor( mapView2 );
			sketchEditor.reset();
			sketchEditor.setSketchType( geometryType );
			// The graphics layer is created and added to the map once, then reused across
			// sketches.
			if (graphicsLayer == null) {
				graphicsLayer = new GraphicsLayer();
				mapView2.addLayer(graphicsLayer);
			}
			// look up the measure view
			measureView = ((Activity)context).findViewById(R.id.mapview_measurevalues );
		} else {
			// clear the sketch data (vertices)
			reset();
			// vanish the measure view
			if (measureView != null)
				measureView.setVisibility(View.INVISIBLE);
		}
		this.measuring = measuring;		
	}

	// magnifier shown under the pointer
	private NewMagnifier magnifier;

	public final void updateMeasureValues() {
		// An invalid sketch hides the measure value rather than showing one.
		if (!sketchEditor.isValid()) {
			if (measureView.getVisibility() == View.VISIBLE) {
				measureView.setVisibility(View.INVISIBLE);
			}
			return;
		}

		final Button unitsButton = (Button)measureView.findViewById(R.id.unitsButton );
		Unit sourceUnit = mapView2.getSpatialReference().getUnit();

		// extra processing for polyline vs polygon
		int unitIdx = 0;
		String unitAbbr = "";
		Unit defaultUnit = null;
		// getLength is in the map's units. Multiplying by the base factor gives base units, e.g.
		// 1000 × 0.3048 = 304.8. Polygons use the same value, converted as an area.
		double resultValue = sketchEditor.getLength() * sourceUnit.getUnitToBaseFactor();
		// get length 
		if (geometryType == SketchType.POLYLINE)
		{
			unitIdx = ((MapViewActivity)context).getDistanceSetting();
			unitAbbr = ((MapViewActivity)context).getDistanceAbbrev();
			defaultUnit = linearUnit;
		} else {
			unitIdx = ((MapViewActivity)context).getAreaSetting();
			unitAbbr = ((MapViewActivity)context).getAreaAbbrev();
			defaultUnit = areaUnit;						
		}

		// The distance or area setting is a unit code passed to Unit.create.
		resultValue = Unit.convertUnits(resultValue, defaultUnit, Unit.create(unitIdx));
		String labelText = NumberFormat.getInstance().format(resultValue) + " " + unitAbbr;
		unitsButton.setText(labelText);

		if (measureView.getVisibility() == View.INVISIBLE) {
			measureView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Every step is null-checked, so reset can run before measuring has ever started.
	 */
	public final void reset() {
		if (mapView2.getCallout().isShowing()) {mapView2.getCallout().hide();}

		if (sketchEditor != null) {
			sketchEditor.reset();
		}

		if (graphicsLayer != null) {
			graphicsLayer.removeAll();
		}

		if (editCallback != null) {
			editCallback.updateButtons();
		}

		if (measureView != null && measureView.getVisibility() == View.VISIBLE) {
			measureView.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Retrieve the current geometry reflected in the sketch.
	 */
	public final Geometry getGeometry() {
		if (sketchEditor == null) return null;
		Geometry result = sketchEditor.getGeometry();
		Geometry sourceGeometry = result;
		// check null 
		if ( result != null && 
				geometryType == SketchType.POLYGON ) 
		{
			// Polygons are simplified against the map's spatial reference before use. Other sketch
			// types are returned as drawn.
			return GeometryEngine.simplify(sourceGeometry, mapView2.getSpatialReference() );		
		}
		return result;
	}

	public final SketchType getGeometryType() {
		return this.geometryType;
	}

	public final void removeVertex() {
		sketchEditor.removeVertex();
		redraw();
	}

	public final void clearAll() {
		sketchEditor.clearAll();
		redraw();
	}

	public final void undo() {
		sketchEditor.undo();
		redraw();
	}

	public final void useCurrentLocation() {
		// get GPS (current) location
		if ( ((MapViewActivity)context).isLocationProviderEnabled() ) {
			((MapViewActivity)context).startGps();
			ToggleButton b = ((ToggleButton)((MapViewActivity)context).findViewById( R.id.gpsToggleButton ) );
			// The GPS toggle is checked so it matches the GPS that was just started.
			b.setChecked( true );

			Point p = ((MapViewActivity)context).getCurrentLocation();
			// With no location fix yet, no vertex is added.
			if ( p != null ) {
				sketchEditor.addVertex( p );
				redraw();
			}				
		}
	}

	public final int getPointCount() {
		// These getters return 0 or false while no editor exists.
		return sketchEditor == null ? 0 : sketchEditor.getHistorySize();
	}

	public final boolean hasVertices() {
		return sketchEditor == null ? false : sketchEditor.hasVertex();
	}

	public final boolean isSketchValid() {
		return sketchEditor == null ? false : sketchEditor.isValid();
	}

	public final void dismissPopup() {
		if ( popupDialog != null ) {
			popupDialog.dismiss();
		}
	}

	public final void reshowPopup() {
		if ( popupDialog != null ) {
			popupDialog.show();
			// SAVE is shown only once the sketch yields a geometry.
			popupContainer.setPopupEditButtonVisibility(PopupContainer.PopupEditButton.SAVE, getGeometry() == null ? View.GONE  : View.VISIBLE);
		}
	}

	@Override 
	public final boolean onDragPointerMove( MotionEvent from, MotionEvent to ) {
		boolean result = false;
		// While magnifying, drag events move the loupe and are consumed, so the map does not pan.
		if ( magnifierActive ) {
			// pan the magnifier by setting the point where we want to magnify
			magnifier.magnifyAt(to.getX(), to.getY());
			result = true;
		} else {
			result = super.onDragPointerMove( from, to );
		}
		return result;
	}

	@Override 
	public final boolean onDragPointerUp( MotionEvent from, MotionEvent to ) {
		boolean result = false;
		if ( magnifierActive ) {
			// stop magnifying and update geometry as needed
			if ( magnifier != null ) {
				magnifier.stopMagnifying();
				result = true;
			}
			magnifierActive = false;

			if ( measuring ) {
				// While measuring, the loupe release point becomes the moved vertex's new
				// position.
				final Point mapPoint = mapView2.toMapPoint( new Point( to.getX(), to.getY() ) );
				sketchEditor.moveVertex( mapPoint );
				this.redraw();
			} else {
				identifyAt( to );
			}
			result = true;
		} else {
			result = super.onDragPointerUp( from, to );
		}
		return result;
	}

	@Override 
	public final void onLongPress( MotionEvent p ) {
		// hide any callout
		if (mapView2.getCallout().isShowing()) { mapView2.getCallout().hide(); }

		// The magnifier view is created and added to mapView2 only once, then reused.
		if (magnifier == null) {				
			magnifier = new NewMagnifier( context, mapView2 );
			mapView2.addView( magnifier );
			// set until we update in next section
			magnifier.magnifyAt(p.getX(), p.getY());
		}

		if ( magnifier != null ) {
			// set location before drawing
			magnifier.magnifyAt(p.getX(), p.getY());
		}
		// magnify until the pointer is lifted
		magnifierActive = true;		
	}

	@Override
	public final boolean onPinchPointersDown(MotionEvent event) {

		// A second finger ends magnifying without moving a vertex or identifying. The pinch is
		// then handled normally.
		if ( magnifierActive ) {
			// stop magnifying
			if ( magnifier != null ) {
				magnifier.stopMagnifying();
			}
			magnifierActive = false;
		}
		return super.onPinchPointersDown(event);
	}

	@Override
	public final boolean onSingleTap(MotionEvent p) {
		float x = p.getX();
		float y = p.getY();

		// test for traces or existing feature popups
		if (!measuring) 
		{
			identifyAt(p);
		} 
		else {
			sketchEditor.handleTap(p);
			this.redraw();
		}
		return true;
	}

	@Override
	public final boolean onTouch(View view, MotionEvent event) {
		((MapViewActivity)context).stopAutoPan();
		return super.onTouch(view, event);
	}

}
