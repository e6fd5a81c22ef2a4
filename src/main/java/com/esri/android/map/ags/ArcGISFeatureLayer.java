package com.esri.android.map.ags;

import android.graphics.Color;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.esri.android.cache.MapCacheHelper;
import com.esri.android.map.GraphicsLayer;
import com.esri.android.map.InfoTemplate;
import com.esri.android.map.event.OnStatusChangedListener;
import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.MapGeometry;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.Polygon;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.internal.export.ThreadPools;
import com.esri.core.internal.export.task.AddAttachmentTask;
import com.esri.core.internal.export.task.ApplyEditsParameters;
import com.esri.core.internal.export.task.ApplyEditsTask;
import com.esri.core.internal.export.task.AttachmentParameters;
import com.esri.core.internal.export.task.DeleteAttachmentsTask;
import com.esri.core.internal.export.task.LayerInfoTask;
import com.esri.core.internal.export.task.QueryAttachmentsTask;
import com.esri.core.internal.model.DrawingInfo;
import com.esri.core.internal.model.LayerInfo;
import com.esri.core.internal.net.request.RequestBase;
import com.esri.core.internal.net.request.ServiceRequest;
import com.esri.core.internal.util.JsonUtils;
import com.esri.core.io.EsriSecurityException;
import com.esri.core.io.UserCredentials;
import com.esri.core.map.AttachmentInfo;
import com.esri.core.map.CallbackListener;
import com.esri.core.map.FeatureEditResult;
import com.esri.core.map.FeatureSet;
import com.esri.core.map.FeatureTemplate;
import com.esri.core.map.FeatureType;
import com.esri.core.map.Field;
import com.esri.core.map.Graphic;
import com.esri.core.map.GraphicsUtil;
import com.esri.core.map.popup.PopupInfo;
import com.esri.core.map.popup.PopupInfoUtil;
import com.esri.core.renderer.Renderer;
import com.esri.core.renderer.SimpleRenderer;
import com.esri.core.symbol.SimpleFillSymbol;
import com.esri.core.symbol.SimpleLineSymbol;
import com.esri.core.symbol.SimpleMarkerSymbol;
import com.esri.core.symbol.Symbol;
import com.esri.core.tasks.TaskListener;
import com.esri.core.tasks.ags.query.Query;
import com.esri.core.tasks.ags.query.QueryTask;

import java.io.File;
import java.io.InputStream;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Extends GraphicsLayer; nativeHandle, getGraphic, addGraphics, removeGraphic and removeAll used
 * throughout are inherited from it.
 */
public class ArcGISFeatureLayer extends GraphicsLayer {
  /**
   * Options for configuring the feature layer.
   */
  public static class Options {
    /**
     * Info template of the layer.
     */
    public InfoTemplate infoTemplate = null;

    /**
     * Maximum allowable offset used to generalize the geometries returned by
     * the server. A value of 0 or less disables it. It is not applied to
     * editable layers.
     */
    public double maxAllowableOffset = 0;

    /**
     * Default mode for the feature layer. It determines how features are
     * fetched from the server and rendered on the map.
     */
    public MODE mode = MODE.SNAPSHOT;

    /**
     * list of field names to request from the server. Note that "*" is
     * translated to all fields. Default is null, in this case all fields
     * available on the server are requested.
     */
    public String[] outFields = null;
  }

  /**
   * Read once in initLayer to pick the RefreshStrategy; canQueryLocally and the SUBTRACT case of
   * applySelection also branch on it.
   */
  public static enum MODE {
    SNAPSHOT, ONDEMAND, SELECTION
  }

  /**
   * NEW clears the selection before applying, ADD adds to it and SUBTRACT removes matching
   * features; see applySelection.
   */
  public static enum SELECTION_METHOD {
    ADD, NEW, SUBTRACT
  }

  /**
   * Snapshot behaviour and base of the other modes: a pending refresh queries the layer's full
   * extent and replaces all graphics. refreshPending marks that a new query is wanted, and loaded
   * tells canQueryLocally that the cache holds a complete answer.
   */
  class RefreshStrategy implements Serializable {
    private static final long serialVersionUID = 1L;

    boolean refreshPending = true;
    /**
     * Feature collections start loaded because their graphics are added in initLayer; for service
     * layers it is cleared before each query and set by FeatureSetCallback once the result is
     * applied.
     */
    AtomicBoolean loaded = new AtomicBoolean(
        ArcGISFeatureLayer.this.isFeatureCollection);

    /**
     * Issues the full-extent query only while a refresh is pending, and returns false in every
     * case.
     */
    public boolean isRefreshNeeded() {
      if (refreshPending) {
        if (ArcGISFeatureLayer.this.isFeatureCollection) {
          refreshPending = false;
        } else {
          refresh2();
        }
      }
      return false;
    }

    /**
     * Clears loaded first so a local query cannot read a half-replaced cache; when the layer
     * cannot draw yet, refreshPending keeps its value and a later isRefreshNeeded tries again.
     */
    public void refresh2() {
      if (!ArcGISFeatureLayer.this.isFeatureCollection) {
        loaded.getAndSet(false);
        if (ArcGISFeatureLayer.this.canDraw()) {
          // Cancels queries still in flight so an older result cannot overwrite the one requested
          // next.
          ArcGISFeatureLayer.this.cancelPendingQueries();
          refreshPending = false;
          queryExtent(ArcGISFeatureLayer.this.getFullExtent(),
              ArcGISFeatureLayer.this.getDefaultSpatialReference());
        }
      }
    }

    /**
     * Null or empty extents are ignored. The callback has addToMap and updateOnly false, so the
     * result goes through updateGraphicsFromSet and replaces every graphic, then sets loaded;
     * there is no outer listener to notify.
     */
    final void queryExtent(Envelope extent, SpatialReference sr) {
      if (extent != null && !extent.isEmpty()) {
        Query query = new Query();
        query.setGeometry(extent);
        query.setInSpatialReference(sr);
        ArcGISFeatureLayer.this.queryServer(
            ArcGISFeatureLayer.this.buildQuery(query),
            new FeatureSetCallback(null, extent, false, loaded, false, false),
            true);
      }
    }
  }

  /**
   * On-demand mode: queries a buffered envelope around the current view and skips new queries
   * while the view stays inside that envelope.
   */
  final class OnDemandStrategy extends RefreshStrategy {
    private static final long serialVersionUID = 1L;

    OnDemandStrategy() {
      super();
    }

    /**
     * Extent covered by the last buffered query.
     */
    private Envelope bufferedExtent = null;

    /**
     * Grows the view by bufferFactor window sizes on each side, then clips to the layer extent
     * without cutting into the view. With bufferFactor 1 the factor is 3, so a 100 by 50 view
     * centred at (50, 25) becomes a 300 by 150 envelope from x -100 to 200; if the projected full
     * extent starts at x 50, xMin becomes min(0, max(50, -100)) = 0 and xMax becomes max(100,
     * min(fullMax, 200)). A factor of 0 or less returns the view unchanged.
     */
    private Envelope bufferExtent(Envelope extent) {
      if (extent == null || extent.isEmpty() || bufferFactor <= 0) {
        return extent;
      }

      // This local shadows the field of the same name, and it works on a copy so the extent cached
      // by getProjectedExtent is not changed by the steps below.
      Envelope bufferedExtent = ArcGISFeatureLayer.this.getProjectedExtent();
      if (bufferedExtent != null) {
        Envelope copy = new Envelope();
        bufferedExtent.queryEnvelope(copy);
        bufferedExtent = copy;
      }
      Point center = extent.getCenter();

      double factor = bufferFactor * 2.0 + 1.0;
      double width = extent.getWidth() * factor;
      double height = factor * extent.getHeight();
      Envelope buffer = new Envelope(center, width, height);
      buffer.normalize();
      // When the full extent is null, empty or does not meet the buffer, the view itself is used
      // and no pre-fetch margin is kept.
      if (bufferedExtent != null && !bufferedExtent.isEmpty()
          && bufferedExtent.intersect(buffer)) {
        bufferedExtent = new Envelope(Math.min(extent.getXMin(),
            Math.max(bufferedExtent.getXMin(), buffer.getXMin())),
            Math.min(extent.getYMin(),
                Math.max(bufferedExtent.getYMin(), buffer.getYMin())),
            Math.max(extent.getXMax(),
                Math.min(bufferedExtent.getXMax(), buffer.getXMax())),
            Math.max(extent.getYMax(),
                Math.min(bufferedExtent.getYMax(), buffer.getYMax())));
      } else {
        bufferedExtent = extent;
      }
      return bufferedExtent;
    }

    /**
     * True only when both envelopes are non-empty and the buffer fully contains the extent; shared
     * edges count as inside.
     */
    private static boolean isWithinBuffer(Envelope buffer, Envelope extent) {
      boolean within = buffer != null && !buffer.isEmpty() && extent != null
          && !extent.isEmpty() && buffer.getXMin() <= extent.getXMin()
          && buffer.getYMin() <= extent.getYMin()
          && buffer.getXMax() >= extent.getXMax()
          && buffer.getYMax() >= extent.getYMax();
      String message = "in buffer: " + within;
      return within;
    }

    /**
     * Returns true without querying when no refresh is pending and the view still lies inside the
     * last buffered extent; otherwise it starts a new buffered query through refresh2 and returns
     * false. Feature collections only clear the pending flag.
     */
    @Override
    public boolean isRefreshNeeded() {
      Envelope currentExtent = ArcGISFeatureLayer.this.getCurrentExtent();

      if (!ArcGISFeatureLayer.this.isFeatureCollection) {
        if (!refreshPending) {
          if (bufferedExtent != null
              && isWithinBuffer(bufferedExtent, currentExtent)) {
            return true;
          }
        }
        refresh2();
        return false;
      }
      refreshPending = false;
      return true;
    }

    /**
     * Queries around the current view in the map spatial reference rather than the full extent,
     * and cancels pending queries even when the layer cannot draw yet. A null or empty view leaves
     * refreshPending unchanged.
     */
    @Override
    public void refresh2() {
      if (!ArcGISFeatureLayer.this.isFeatureCollection) {
        Envelope currentExtent = ArcGISFeatureLayer.this.getCurrentExtent();
        loaded.getAndSet(false);
        ArcGISFeatureLayer.this.cancelPendingQueries();
        if (ArcGISFeatureLayer.this.canDraw() && currentExtent != null
            && !currentExtent.isEmpty()) {
          bufferedExtent = bufferExtent(currentExtent);
          refreshPending = false;
          // bufferedExtent is stored before the query runs, so isRefreshNeeded measures later
          // views against it while the result is still on its way.
          queryExtent(bufferedExtent, ArcGISFeatureLayer.this.getSpatialReference());
        }
      }
    }
  }

  /**
   * Selection mode never queries on refresh: refreshPending starts false, refresh2 does nothing
   * and isRefreshNeeded always reports true, so features arrive only through selectFeatures.
   */
  final class SelectionStrategy extends RefreshStrategy {
    private static final long serialVersionUID = 1L;

    public SelectionStrategy() {
      super();
      refreshPending = false;
    }

    @Override
    public void refresh2() {
    }

    @Override
    public boolean isRefreshNeeded() {
      return true;
    }
  }

  /**
   * Applies a query result to the layer and then forwards it to the caller's listener. One action
   * is taken, checked in this order: a selection method applies the result as a selection,
   * updateOnly replaces graphics already present, addToMap adds new ones, and otherwise the whole
   * graphics set is replaced; skipApply turns all of them off.
   */
  final class FeatureSetCallback implements CallbackListener {
    final Envelope extent;
    final CallbackListener<FeatureSet> callback;
    final SELECTION_METHOD selectionMethod;
    /**
     * When non-null it is set to true after the result is applied; the refresh strategies pass
     * their loaded flag here.
     */
    final AtomicBoolean doneFlag;
    final boolean addToMap;
    final boolean updateOnly;
    final boolean skipApply;

    /**
     * Used by selectFeatures; applyResult checks selectionMethod first, so updateOnly matters here
     * only when the method passed is null.
     */
    FeatureSetCallback(CallbackListener<FeatureSet> callback,
        SELECTION_METHOD selectionMethod, boolean skipApply) {
      this.callback = callback;
      this.extent = null;
      this.selectionMethod = selectionMethod;
      this.doneFlag = null;
      this.addToMap = false;
      this.updateOnly = true;
      this.skipApply = skipApply;
    }

    FeatureSetCallback(CallbackListener<FeatureSet> callback, Envelope extent,
        boolean addToMap, AtomicBoolean doneFlag, boolean updateOnly,
        boolean skipApply) {
      this.callback = callback;
      this.extent = extent;
      this.selectionMethod = null;
      this.doneFlag = doneFlag;
      this.addToMap = addToMap;
      this.updateOnly = updateOnly;
      this.skipApply = skipApply;
    }

    private void applyResult(final FeatureSet result) {
      // cancelPendingQueries cancels with interruption, so a cancelled refresh skips applying its
      // result here; the listener is still called below.
      if (Thread.currentThread().isInterrupted()) {
        String message = "XXXXX" + ArcGISFeatureLayer.this.getUrlHashCode()
            + ", onCallback";
      } else {
        try {
          if (!skipApply) {
            if (selectionMethod != null) {
              String message = "+++ toSelections,selectionMode:" + selectionMethod;
              ArcGISFeatureLayer.this.applySelection(result, selectionMethod);
            } else if (this.updateOnly) {
              ArcGISFeatureLayer.this.updateGraphics(result != null ? result
                  .getGraphics() : (Graphic[]) null);
            } else if (this.addToMap) {
              ArcGISFeatureLayer.this.addNewGraphics(result != null ? result
                  .getGraphics() : (Graphic[]) null);
            } else {
              // Neither update nor add: the refresh strategies take this branch to replace every
              // graphic with the new set.
              ArcGISFeatureLayer.this.updateGraphicsFromSet(result);
            }
          }
          if (doneFlag != null) {
            doneFlag.getAndSet(true);
          }
        } catch (final Exception e) {
          // A failure while applying goes to onError, and the listener is then still given the
          // result below.
          onError(e);
        }
      }
      if (callback != null) {
        callback.onCallback(result);
      }
    }

    @Override
    public final void onCallback(final Object result) {
      FeatureSet featureSet = (FeatureSet) result;
      applyResult(featureSet);
    }

    @Override
    public final void onError(final Throwable e) {
      Log.e("ArcGIS", "ArcGISFeatureLayer.FeatureSetCallback.onError", e);
      if (callback != null) {
        callback.onError(e);
      } else {
        // Without a listener the error is only logged.
        Log.e("ArcGIS", "FeatureSetCallback.onError", e);
      }
    }
  }

  /**
   * volatile because the expiration timer's thread reads it through isAutoRefreshOnExpiration.
   */
  volatile boolean autoRefreshOnExpiration = false;

  /**
   * Shared Android map used by addAttachment to look up a MIME type from a file extension.
   */
  static MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
  /**
   * Feature collection data held until initLayer draws it, then set to null.
   */
  volatile FeatureSet featureSource = null;
  /**
   * Futures of the async refresh queries, held weakly so finished tasks can be collected;
   * cancelPendingQueries drains it.
   */
  final transient ConcurrentLinkedQueue<WeakReference<Future<FeatureSet>>> pendingQueries = new ConcurrentLinkedQueue<WeakReference<Future<FeatureSet>>>();
  /**
   * Fetched in initLayer for service layers and parsed in the constructor for feature collections;
   * while it is null most getters return null.
   */
  LayerInfo layerInfo = null;
  boolean isTable = false;
  /**
   * Full extent in the map spatial reference, computed once by getProjectedExtent.
   */
  Envelope cachedExtent = null;
  private String layerName = null;
  /**
   * Filter joined with AND into every query by buildQuery.
   */
  String definitionExpression = null;
  /**
   * The service's own definition expression from layerInfo, only read back by its getter.
   */
  String defaultDefinitionExpression = null;
  int expirationInterval = 0;
  Timer expirationTimer;
  /**
   * True when the capabilities contain editing, forced false for feature collections; editable
   * layers are never generalized by maxAllowableOffset.
   */
  boolean editable = false;
  final Options options = new Options();

  /**
   * Empty until initLayer reads it from layerInfo, and getObjectIdField turns empty into null;
   * volatile since it is written on the worker thread and read on query threads.
   */
  volatile String objectIdFieldName = "";

  /**
   * True only for the constructors that take a FeatureSet.
   */
  final boolean isFeatureCollection;
  /**
   * -1 after a failed init, 0 at start, then 1 and 2 on successive updateLoadState calls;
   * refreshes run only at 2.
   */
  final AtomicInteger loadState = new AtomicInteger(0);
  /**
   * Null until initLayer creates it from options.mode; refreshIfVisible checks for null.
   */
  RefreshStrategy refreshStrategy;
  int bufferFactor = 1;
  /**
   * Layer settings from the caller's JSON, merged over the service description in initLayer and
   * then cleared.
   */
  private LayerInfo pendingLayerInfo = null;

  /**
   * Needs two calls to reach 2: the first moves 0 to 1, the second moves 1 to 2 and triggers the
   * first refresh. At -1 neither swap matches, so a failed layer never refreshes.
   */
  private void updateLoadState() {
    if (loadState.compareAndSet(1, 2)) {
      refreshIfVisible();
    } else {
      loadState.compareAndSet(0, 1);
    }
  }

  /**
   * Graphic ids of the selected graphics, sorted so callers can use Arrays.binarySearch; null
   * without a native layer or when the native call returns null.
   */
  private int[] getSelectionIds() {
    int[] selectionIDs = null;
    if (nativeHandle != 0) {
      selectionIDs = nativeGetSelectionIDs(nativeHandle);
      if (selectionIDs != null) {
        Arrays.sort(selectionIDs);
      }
    }
    return selectionIDs;
  }

  private void setSelectionIds(int[] ids, boolean select) {
    if (nativeHandle != 0 && ids != null) {
      nativeSetSelectionIDs(nativeHandle, ids, select);
    }
  }

  private void unselectGraphic(int graphicId) {
    if (nativeHandle != 0) {
      nativeUnselectGraphic(nativeHandle, graphicId);
    }
  }

  /**
   * Returns -1 without a native layer or for a null graphic; the geometry goes to native code as
   * an Esri shape byte array and the attributes as JSON.
   */
  private int addSelectedGraphic(Graphic graphic) {
    return nativeHandle != 0 && graphic != null ? nativeAddSelectedGraphic(
        nativeHandle,
        graphic.getGeometry() == null ? null : GeometryEngine
            .geometryToEsriShape(graphic.getGeometry()),
        attributesToJson(graphic.getAttributes())) : -1;
  }

  /**
   * Credentials are registered for the url before createNativeLayer submits initLayer to the
   * worker.
   */
  public ArcGISFeatureLayer(String url, MODE mode, UserCredentials credentials) {
    super(false);
    isFeatureCollection = false;
    setUrl(url);
    options.mode = mode;
    RequestBase.setCredentials(url, credentials);
    createNativeLayer();
  }

  public ArcGISFeatureLayer(String url, MODE mode) {
    this(url, mode, (Envelope) null);
  }

  /**
   * Chains to the layer-info constructor with no JSON, so all settings come from the service.
   */
  public ArcGISFeatureLayer(String url, MODE mode, Envelope initialExtent) {
    this(url, (String) null, mode, initialExtent);
  }

  public ArcGISFeatureLayer(String url, String layerInfoJson, MODE mode) {
    this(url, layerInfoJson, mode, null);
  }

  /**
   * The optional JSON is parsed now into pendingLayerInfo; a parse failure sets loadState to -1
   * and reports a status instead of throwing, and createNativeLayer is then skipped.
   */
  public ArcGISFeatureLayer(String url, String layerInfoJson, MODE mode,
      Envelope initialExtent) {
    super(false);
    isFeatureCollection = false;
    setUrl(url);
    options.mode = mode;
    setInitialExtent(initialExtent);
    try {
      if (layerInfoJson != null) {
        pendingLayerInfo = LayerInfo.fromJson(JsonUtils
            .createJsonParserFromString(layerInfoJson));
      }
      createNativeLayer();
    } catch (final Exception ex) {
      loadState.set(-1);
      Log.e("ArcGIS", "Failed to initialize the ArcGISFeatureLayer.", ex);
      if (ex instanceof EsriSecurityException) {
        // Security errors report their own code as the status; every other failure uses -1004.
        changeStatus(OnStatusChangedListener.STATUS
            .fromInt(((EsriSecurityException) ex).getCode()));
      } else {
        changeStatus(OnStatusChangedListener.STATUS.fromInt(-1004));
      }
    }
  }

  /**
   * Copies the Options fields rather than keeping the caller's object, so later changes to it have
   * no effect; outFields is normalized by setOutFieldsInternal, and null options keep the
   * defaults.
   */
  public ArcGISFeatureLayer(String url, Options options) {
    super(false);
    isFeatureCollection = false;
    setUrl(url);
    if (options != null) {
      this.options.infoTemplate = options.infoTemplate;
      this.options.maxAllowableOffset = options.maxAllowableOffset;
      this.options.mode = options.mode;
      setOutFieldsInternal(options.outFields);
    }
    createNativeLayer();
  }

  public ArcGISFeatureLayer(String url, Options options,
      UserCredentials credentials) {
    super(false);
    isFeatureCollection = false;
    setUrl(url);
    if (options != null) {
      this.options.infoTemplate = options.infoTemplate;
      this.options.maxAllowableOffset = options.maxAllowableOffset;
      this.options.mode = options.mode;
      setOutFieldsInternal(options.outFields);
    }
    RequestBase.setCredentials(url, credentials);
    createNativeLayer();
  }

  public ArcGISFeatureLayer(String url, FeatureSet featureSource,
      Options options) throws Exception {
    this(url, null, featureSource, options);
  }

  public ArcGISFeatureLayer(String url, FeatureSet featureSource,
      Options options, Envelope initialExtent) throws Exception {
    this(url, null, featureSource, options, initialExtent);
  }

  public ArcGISFeatureLayer(String url, String layerInfoJson,
      FeatureSet featureSource, Options options) throws Exception {
    this(url, layerInfoJson, featureSource, options, null);
  }

  /**
   * Feature collection constructor: the url argument is parsed as layer-info JSON, a non-null
   * layerInfoJson replaces it, and featureSource is drawn later by initLayer. A parse failure sets
   * loadState to -1 and reports a status rather than propagating.
   */
  public ArcGISFeatureLayer(String url, String layerInfoJson,
      FeatureSet featureSource, Options options, Envelope initialExtent)
      throws Exception {
    super(false);
    isFeatureCollection = true;

    setInitialExtent(initialExtent);

    this.featureSource = featureSource;

    if (options != null) {
      this.options.infoTemplate = options.infoTemplate;
      this.options.maxAllowableOffset = options.maxAllowableOffset;
      this.options.mode = options.mode;
      setOutFieldsInternal(options.outFields);
    }

    try {
      if (url != null) {
        layerInfo = LayerInfo.fromJson(JsonUtils.createJsonParserFromString(url));
      }
      if (layerInfoJson != null) {
        layerInfo = LayerInfo.fromJson(JsonUtils.createJsonParserFromString(layerInfoJson));
      }
      createNativeLayer();
    } catch (final Exception e) {
      loadState.set(-1);
      Log.e("ArcGIS", "Failed to initialize the ArcGISFeatureLayer.", e);
      if (e instanceof EsriSecurityException) {
        changeStatus(OnStatusChangedListener.STATUS
            .fromInt(((EsriSecurityException) e).getCode()));
      } else {
        changeStatus(OnStatusChangedListener.STATUS.fromInt(-1004));
      }
    }
  }

  /**
   * initLayer runs on ThreadPools.executor. A rejected submission sets the status to -1000.
   * Without a native handle the status becomes -1004.
   */
  private void createNativeLayer() {
    // An existing handle is reused, so a second call does not create another native layer.
    if (nativeHandle == 0) {
      nativeHandle = create();
    }
    if (nativeHandle != 0) {
      try {
        ThreadPools.executor.submit(new Runnable() {

              @Override
              public void run() {
                initLayer();
              }
            });
      } catch (RejectedExecutionException e) {
        Log.e("ArcGIS", "url =" + getUrl(), e);
        changeStatus(OnStatusChangedListener.STATUS.fromInt(-1000));
      }
    } else {
      changeStatus(OnStatusChangedListener.STATUS.fromInt(-1004));
    }
  }

  /**
   * Called on Worker thread.
   */
  @Override
  protected void initLayer() {

    try {
      // Feature collections keep the layerInfo parsed by the constructor; service layers fetch it
      // now, which blocks this worker thread.
      layerInfo = isFeatureCollection ? layerInfo : new LayerInfoTask(
          getUrl()).execute();

      // Caller JSON overrides the service description for the definition expression, the renderer
      // and positive min and max scales.
      if (pendingLayerInfo != null) {
        if (pendingLayerInfo.getDefinitionExpression() != null) {
          setDefinitionExpression(pendingLayerInfo.getDefinitionExpression());
        }
        if (pendingLayerInfo.getDrawingInfo() != null) {
          if (layerInfo.getDrawingInfo() == null) {
            layerInfo.setDrawingInfo(pendingLayerInfo.getDrawingInfo());
          } else {
            // When the service already has drawing info, only its renderer is replaced.
            layerInfo.getDrawingInfo().setRenderer(
                pendingLayerInfo.getDrawingInfo().getRenderer());
          }
        }
        if (pendingLayerInfo.getMinScale() > 0) {
          layerInfo.setMinScale(pendingLayerInfo.getMinScale());
        }
        if (pendingLayerInfo.getMaxScale() > 0) {
          layerInfo.setMaxScale(pendingLayerInfo.getMaxScale());
        }
        pendingLayerInfo = null;
      }

      if (layerInfo.getDrawingInfo() != null) {
        MapCacheHelper.matchRendererFields(layerInfo.getDrawingInfo().getRenderer(),
            layerInfo.getFields());
      }

      layerName = layerInfo.getName();
      // Scales already set on the layer win; the service values fill in only when the current ones
      // are not positive.
      if (!(getMinScale() > 0)) {
        setMinScale(layerInfo.getMinScale());
      }
      if (!(getMaxScale() > 0)) {
        setMaxScale(layerInfo.getMaxScale());
      }

      objectIdFieldName = layerInfo == null ? "" : layerInfo.getObjectIdField();
      // make sure the object id field is part of the requested fields

      if (options.outFields != null && objectIdFieldName != null
          && objectIdFieldName.length() > 0) {
        // The constructor ran this before objectIdFieldName was known, so running it again now
        // appends the id field.
        setOutFieldsInternal(options.outFields);
      }

      MapGeometry extent = layerInfo.getExtent();
      if (layerInfo.getExtent() == null && featureSource != null) {
        // fall back to the spatial reference of the first feature.
        Graphic[] features = featureSource.getGraphics();
        if (features != null && features.length > 0) {
          SpatialReference sr = GraphicsUtil.getSpatialReference(features[0]);
          if (sr != null) {
            // The envelope is empty; only its spatial reference is used, as the default spatial
            // reference set below.
            extent = new MapGeometry(new Envelope(), sr);
            layerInfo.setExtent(extent);
          }
        }
      }
      if (extent != null) {
        setFullExtent((Envelope) extent.getGeometry());
        setDefaultSpatialReference(extent.getSpatialReference());
      }

      defaultDefinitionExpression = layerInfo.getDefinitionExpression();

      DrawingInfo drawingInfo = layerInfo.getDrawingInfo();

      // A renderer set on the layer before init is kept.
      if (drawingInfo != null && this.getRenderer() == null) {
        this.setRenderer((Renderer) drawingInfo.getRenderer());
      }

      Geometry.Type geometryType = layerInfo.getGeometryType();
      if (layerInfo.getLayerType() != null) {
        isTable = "table".equalsIgnoreCase(layerInfo.getLayerType());
      }

      if (layerInfo.getCapabilities() != null) {
        editable = layerInfo.getCapabilities().toLowerCase().contains("editing");
        if (editable) {
          if (isFeatureCollection) {
            editable = false;
          }
        }
      }

      // Fallback renderers by geometry type when neither the caller nor the service gave one; any
      // other geometry type stays without a renderer.
      if (this.getRenderer() == null) {
        if (Geometry.Type.Polygon == geometryType) {
          SimpleFillSymbol sfs = new SimpleFillSymbol(0x64000000);
          sfs.setOutline(new SimpleLineSymbol(Color.BLACK, 2));
          setRenderer(new SimpleRenderer(sfs));
        } else if (Geometry.Type.Polyline == geometryType) {
          setRenderer(new SimpleRenderer(new SimpleLineSymbol(Color.RED, 1)));
        } else if (Geometry.Type.Point == geometryType) {
          setRenderer(new SimpleRenderer(new SimpleMarkerSymbol(Color.BLUE,
              5, SimpleMarkerSymbol.STYLE.SQUARE)));
        }
      }

      // Collections must already be in the map spatial reference: a mismatch throws, which the
      // catch below turns into loadState -1 and status -1004. Otherwise the features are drawn and
      // the FeatureSet released.
      if (isFeatureCollection && featureSource != null) {
        if (featureSource.getSpatialReference() != null
            && getSpatialReference() != null
            && !JsonUtils.isSameSpatialReference(featureSource.getSpatialReference(),
                getSpatialReference())) {
          throw new UnsupportedOperationException(
              "The Feature collection need to be projected.");
        }
        updateGraphicsFromSet(featureSource);
        featureSource = null;
      }

      String message = "FeatureLayer mode:" + options.mode;

      // A SNAPSHOT or ONDEMAND strategy created for a feature collection starts with loaded set,
      // so local queries work at once.
      switch (options.mode) {
      case SNAPSHOT:
        refreshStrategy = new RefreshStrategy();
        break;
      case ONDEMAND:
        refreshStrategy = new OnDemandStrategy();
        break;
      case SELECTION:
        refreshStrategy = new SelectionStrategy();
        break;
      default:
      }

      // updateLoadState comes last so the first refresh cannot start before the strategy and
      // renderer exist.
      super.initLayer();
      updateLoadState();
    } catch (InterruptedException e) {
      // Interruption is only logged: loadState and the status are left unchanged.
      Log.i("ArcGIS", "The operation is cancelled.");
    } catch (final Exception ex) {
      loadState.set(-1);
      Log.e("ArcGIS", "Failed to initialize the ArcGISFeatureLayer.", ex);
      if (ex instanceof EsriSecurityException) {
        changeStatus(OnStatusChangedListener.STATUS
            .fromInt(((EsriSecurityException) ex).getCode()));
      } else {
        changeStatus(OnStatusChangedListener.STATUS.fromInt(-1004));
      }
    }
  }

  /**
   * Returns the Server-side definition expression sent with the query request.
   * Default is null.
   */
  public String getDefinitionExpression() {
    return definitionExpression;
  }

  /**
   * Sets the server-side definition expression to be sent with the query
   * request.
   * 
   * @param definitionExpression
   */
  public void setDefinitionExpression(String definitionExpression) {
    // The reference check is followed by equals, so an equal string in a new object does not
    // trigger a refresh. A refresh is requested only after initialization and when none is already
    // pending; otherwise the value is just stored and used by the next query.
    if (this.definitionExpression != definitionExpression) {
      String old = this.definitionExpression;
      this.definitionExpression = definitionExpression;
      if (isInitialized() && !refreshStrategy.refreshPending
          && (((definitionExpression != null && !definitionExpression
              .equals(old)) || (definitionExpression == null && old != null)))) {
        refreshStrategy.refreshPending = true;
        refreshIfVisible();
      }
    }
  }

  public String getDefaultDefinitionExpression() {
    return defaultDefinitionExpression;
  }

  /**
   * Parsed from the native layer's JSON; a parse failure is rethrown as RuntimeException, and null
   * comes back without a native layer.
   */
  public Symbol getSelectionSymbol() {
    Symbol selectionSymbol = null;
    if (nativeHandle != 0) {
      String json = nativeGetSelectionSymbol(nativeHandle);
      if (json != null) {
        try {
          selectionSymbol = JsonUtils.parseSymbol(JsonUtils
              .createJsonParserFromString(json));
        } catch (Exception e) {
          throw new RuntimeException(e);
        }
      }
    }
    return selectionSymbol;
  }

  /**
   * A null symbol reaches native code as null JSON; serialization errors become
   * IllegalArgumentException.
   */
  public void setSelectionSymbol(Symbol symbol) {
    try {
      if (nativeHandle != 0) {
        nativeSetSelectionSymbol(nativeHandle,
            symbol == null ? null : symbol.toJson());
      }
    } catch (Exception ex) {
      throw new IllegalArgumentException(ex);
    }
  }

  /**
   * Returns the buffer factor for maintaining a pre-fetch buffer around the
   * current extent, default is 1, which means a buffer one window wide in all
   * 4 directions.
   */
  public int getBufferFactor() {
    return bufferFactor;
  }

  /**
   * Sets the buffer factor. Value of 0 disables the local buffer.
   * 
   * @param bufferFactor
   */
  public void setBufferFactor(int bufferFactor) {
    // Takes effect the next time OnDemandStrategy computes a buffer; the current buffer is not
    // recomputed.
    this.bufferFactor = bufferFactor;
  }

  public MODE getMode() {
    return options.mode;
  }

  public Field[] getFields() {
    return layerInfo == null ? null : layerInfo.getFields();
  }

  public Field getField(String name) {
    return layerInfo == null ? null : layerInfo.getField(name);
  }

  /**
   * True to refresh when the feature expired.
   */
  public boolean isAutoRefreshOnExpiration() {
    return autoRefreshOnExpiration;
  }

  /**
   * Sets whether automatically refresh when the feature expired.
   * 
   * @param autoRefresh
   */
  public void setAutoRefreshOnExpiration(boolean autoRefresh) {
    if (isFeatureCollection) {
      throw new UnsupportedOperationException(
          "The operation is not supported for feature collection.");
    }
    this.autoRefreshOnExpiration = autoRefresh;
  }

  /**
   * Returns the expiration interval in seconds.
   */
  public int getExpirationInterval() {
    return expirationInterval;
  }

  /**
   * Sets the feature expiration timer interval in seconds. Set 0 for no
   * expiration (default).
   * 
   * @param expirationInterval
   *          in seconds.
   */
  public void setExpirationInterval(int expirationInterval) {
    if (isFeatureCollection) {
      throw new UnsupportedOperationException(
          "The operation is not supported for feature collection.");
    }
    this.expirationInterval = expirationInterval;
    // Any previous timer is cancelled first so only one runs; a value of 0 or less leaves no timer
    // at all.
    if (this.expirationTimer != null) {
      expirationTimer.cancel();
    }
    if (this.expirationInterval > 0) {
      this.expirationTimer = new Timer(false);
      // Fixed-rate, non-daemon timer: for 30 seconds it first fires after 30000 ms and then every
      // 30000 ms. The delay is int arithmetic, so intervals above 2147483 seconds overflow to a
      // negative value, which Timer rejects with IllegalArgumentException.
      this.expirationTimer.scheduleAtFixedRate(new TimerTask() {
        @Override
        public void run() {
          Log.i("ArcGIS", "Features expired.");
          // Each expiry reruns the strategy's query once the layer is initialized; see
          // setInitialized.
          setInitialized(isAutoRefreshOnExpiration());
        }
      }, expirationInterval * 1000, expirationInterval * 1000);
    }
  }

  /**
   * Replaces all graphics with the set while keeping selected features: selected graphics are
   * saved by object id before removeAll, incoming features with those ids or with no id may be
   * dropped, and the saved graphics are added back after the set. A null set leaves only the saved
   * selection.
   */
  final void updateGraphicsFromSet(FeatureSet set) {
    HashMap<Integer, Graphic> selectedFeatures = new HashMap<Integer, Graphic>();
    if (getNumberOfGraphics() > 0 && getObjectIdField() != null) {
      int[] selIDs = getSelectionIds();
      if (selIDs != null) {
        for (int id : selIDs) {
          Graphic selected = (Graphic) getGraphic(id);
          if (selected != null) {
            Integer oid = (Integer) selected.getAttributeValue(objectIdFieldName);
            if (oid != null) {
              selectedFeatures.put(oid, selected);
            }
          }
        }
      }
    }
    removeAll();
    if (set != null) {
      Graphic[] graphics = set.getGraphics();
      // Filtering runs only when the layer reports no graphics after removeAll, something was
      // selected and the id field is known.
      if (getNumberOfGraphics() <= 0 && !selectedFeatures.isEmpty()
          && getObjectIdField() != null) { // Check duplicates.
        ArrayList<Graphic> cleanGraphics = new ArrayList<Graphic>();
        for (Graphic graphic : graphics) {
          Integer oid = (Integer) graphic.getAttributeValue(objectIdFieldName);
          // filter out duplicates
          if (oid == null || selectedFeatures.keySet().contains(oid)) {
            continue;
          }
          cleanGraphics.add(graphic);
        }
        graphics = cleanGraphics.toArray(new Graphic[0]);
      }
      addGraphics(graphics);
    }
    if (!selectedFeatures.isEmpty()) {
      addGraphics(selectedFeatures.values().toArray(new Graphic[0]));
    }
  }

  /**
   * Adds features, deduplicating by object id when the layer reports no graphics and has an id
   * field: features without an id are skipped, as are those whose id is found in the sorted
   * selection id array, and a graphic already holding the same id is removed first. Otherwise all
   * features are added as given; null or empty input does nothing.
   */
  final void addNewGraphics(Graphic[] graphics) {
    if (graphics == null || graphics.length == 0) {
      return;
    }

    int[] selGraphicIDs = getSelectionIds();
    Graphic[] newGraphics = graphics;
    if (getNumberOfGraphics() <= 0 && getObjectIdField() != null) {
      Map<Integer, Integer> oidGraphicIdMap = getObjectIdToGraphicIdMap();
      ArrayList<Graphic> cleanGraphics = new ArrayList<Graphic>();
      for (Graphic graphic : graphics) {
        Integer key = (Integer) graphic.getAttributeValue(objectIdFieldName);
        if (key == null) {
          continue;
        }
        if (selGraphicIDs != null && Arrays.binarySearch(selGraphicIDs, key) >= 0) {
          continue;
        }
        Integer oldId = (Integer) oidGraphicIdMap.get(key);
        if (oldId != null) {
          removeGraphic((int) oldId);
        }
        cleanGraphics.add(graphic);
      }
      newGraphics = cleanGraphics.toArray(new Graphic[0]);
    }
    addGraphics(newGraphics);
  }

  /**
   * Replaces graphics already on the layer that share an object id with an incoming feature and
   * never adds new ones. With existing ids 7 to g3 and 9 to g4, g4 selected, incoming ids 7, 9 and
   * 12 leave only feature 7, replacing g3. An empty layer or no id field adds nothing.
   */
  final void updateGraphics(final Graphic[] graphics) {
    if (graphics == null || graphics.length == 0) {
      return;
    }

    int[] selGraphicIDs = getSelectionIds();
    Graphic[] newGraphics = graphics;
    if (getNumberOfGraphics() > 0 && getObjectIdField() != null) {
      Map<Integer, Integer> oidGraphicIdMap = getObjectIdToGraphicIdMap();
      ArrayList<Graphic> cleanGraphics = new ArrayList<Graphic>();
      for (Graphic graphic : graphics) {
        Integer key = (Integer) graphic.getAttributeValue(objectIdFieldName);
        if (key == null) {
          continue;
        }
        Integer oldId = (Integer) oidGraphicIdMap.get(key);
        if (selGraphicIDs != null && oldId != null
            && Arrays.binarySearch(selGraphicIDs, oldId) >= 0) {
          continue;
        }
        if (oldId != null) {
          removeGraphic((int) oldId);
          cleanGraphics.add(graphic);
        }
      }
      newGraphics = cleanGraphics.toArray(new Graphic[0]);
    } else {
      return;
    }
    addGraphics(newGraphics);
  }

  /**
   * NEW and null clear the selection first. ADD and NEW remove the plain graphic with the same
   * object id and add the feature as a selected graphic; SUBTRACT removes the matching graphic in
   * SELECTION mode, where all features come from selections, and otherwise only unselects it so it
   * stays drawn.
   */
  final void applySelection(FeatureSet resultSet, SELECTION_METHOD method) {
    if (method == null || method == SELECTION_METHOD.NEW) {
      clearSelection();
    }

    Graphic[] graphics = resultSet == null ? null : resultSet.getGraphics();
    if (graphics != null) {
      Map<Integer, Integer> oidGraphicIdMap = getObjectIdToGraphicIdMap();

      for (Graphic graphic : graphics) {
        Map<String, Object> attributes = graphic.getAttributes();
        // Maps the feature's object id to the id of the graphic already holding it, or null.
        Integer oid = oidGraphicIdMap
            .get(attributes == null ? null : ((Integer) attributes.get(objectIdFieldName)));
        switch (method) {
        case ADD:
        case NEW:
          if (oid != null) {
            removeGraphic(oid);
          }
          if (nativeHandle != 0 && graphic != null) {
            Geometry geometry = graphic.getGeometry();
            nativeAddSelectedGraphic(
                nativeHandle,
                geometry == null ? null : GeometryEngine.geometryToEsriShape(geometry),
                attributesToJson(graphic.getAttributes()));
          }
          break;
        case SUBTRACT:
          if (options.mode == MODE.SELECTION) {
            if (oid != null) {
              removeGraphic((int) oid);
            }
          } else {
            if (oid != null) {
              int graphicId = (int) oid;
              if (nativeHandle != 0) {
                nativeUnselectGraphic(nativeHandle, graphicId);
              }
            }
          }
          break;
        default:
          break;
        }
      }
    }
  }

  /**
   * Removes each entry while iterating, which the concurrent queue allows, and cancels with
   * interruption, which FeatureSetCallback checks before applying. Futures already collected are
   * simply dropped.
   */
  final void cancelPendingQueries() {
    String message = "cancel pending queries:" + pendingQueries.size();
    for (WeakReference<Future<FeatureSet>> ref : pendingQueries) {
      if (ref != null) {
        pendingQueries.remove(ref);
        Future<FeatureSet> task = ref.get();
        if (task != null) {
          task.cancel(true);
        }
      }
    }
  }

  /**
   * Fills in the layer's field list when the result has none and layerInfo has one, so callers get
   * field definitions from the layer.
   */
  final void applyFieldsToSet(FeatureSet set) {
    if (set != null && set.getFields() == null && layerInfo != null
        && layerInfo.getFields() != null) {
      set.setFields(Arrays.asList(layerInfo.getFields()));
    }
  }

  /**
   * Unboxes the set's object ids in order; a null set or a null or empty id array gives the
   * callback null, not an empty array.
   */
  static void notifyObjectIds(CallbackListener<int[]> callback, FeatureSet set) {
    int[] oids = null;
    if (set != null) {
      Integer[] objectIds = set.getObjectIds();
      if (objectIds != null && objectIds.length > 0) {
        oids = new int[objectIds.length];
        for (int i = 0; i < objectIds.length; i++) {
          oids[i] = objectIds[i];
        }
      }
    }
    callback.onCallback(oids);
  }

  /**
   * Computed once and cached: the full extent projected from the default to the map spatial
   * reference, or the full extent itself when either reference is null or both match. Returns
   * null, without caching, while the full extent is null or empty.
   */
  final Envelope getProjectedExtent() {
    if (cachedExtent == null) {
      Envelope fullExtent = getFullExtent();
      if (fullExtent == null || fullExtent.isEmpty()) {
        return null;
      }
      SpatialReference d_sr = this.getDefaultSpatialReference();
      SpatialReference sr = this.getSpatialReference();
      if (sr != null && d_sr != null && !JsonUtils.isSameSpatialReference(d_sr, sr)) {
        cachedExtent = new Envelope();
        cachedExtent = (Envelope) GeometryEngine.project(fullExtent, d_sr, sr);
      } else {
        cachedExtent = fullExtent;
      }
    }
    return cachedExtent;
  }

  /**
   * Does nothing until loadState is 2 and a strategy exists; the result of isRefreshNeeded is
   * ignored because its work happens inside the call.
   */
  private void refreshIfVisible() {
    if (isVisible() && loadState.get() == 2 && refreshStrategy != null) {
      refreshStrategy.isRefreshNeeded();
    }
  }

  /**
   * Refreshes the features if the layer is visible and loaded.
   */
  public void refresh() {
    // Does not force a query: a snapshot layer with no pending refresh, or an on-demand view
    // inside its buffer, stays as it is.
    refreshIfVisible();
  }

  /**
   * Forces a requery by marking a refresh pending and calling refresh2 directly, without the
   * visibility and loadState checks of refreshIfVisible.
   */
  final void setInitialized(boolean refresh) {
    if (isInitialized()) {
      refreshStrategy.refreshPending = true;
      refreshStrategy.refresh2();
      Log.i("ArcGIS", "Refresh Features:" + refresh);
    }
  }

  /**
   * Runs the query on a pool and passes the result, with fields filled in, to the callback. Async
   * refresh queries go to queryExecutor and are tracked for cancelPendingQueries; others go to
   * executor untracked, and if that executor rejects the task the callback is never called.
   */
  final void queryServer(final Query query, final CallbackListener<FeatureSet> callback,
      boolean showProgressAndAsync) {
    if (isFeatureCollection) {
      throw new UnsupportedOperationException(
          "The operation is not supported for feature collection.");
    }
    final String url = query.getUrl();
    String message = ">>>>>>query server:" + url;

    QueryTask queryTask2 = new QueryTask(query, new TaskListener<FeatureSet>() {
      private void handleCompletion(short id, FeatureSet result) {
        // Only completion id 1 delivers a result; any other id is dropped without telling the
        // callback.
        if (id == 1) {
          String message = "<<<<<query server:" + url;
          applyFieldsToSet(result);
          callback.onCallback(result);
        } else {
          String message = "XXXXXquery server:" + url;
        }
      }

      @Override
      public void onCompletion(short id, FeatureSet result) {
        handleCompletion(id, result);
      }

      @Override
      public void onError(Throwable ex) {
        String message = "!!!!!query server:" + url;
        callback.onError(ex);
        Log.w("ArcGIS", ex);
      }
    });

    if (showProgressAndAsync) {
      pendingQueries.add(new WeakReference<Future<FeatureSet>>(ThreadPools.queryExecutor
          .submit(queryTask2)));
    } else {
      try {
        ThreadPools.executor.submit(queryTask2);
      } catch (RejectedExecutionException e) {
      }
    }
  }

  /**
   * Sets returnIdsOnly on the query passed in, which buildQuery has already copied, and hands the
   * response to ObjectIdQueryListener.
   */
  final private void queryObjectIdsServer(final Query query,
      final CallbackListener<int[]> callback) {
    if (isFeatureCollection) {
      throw new UnsupportedOperationException(
          "The operation is not supported for feature collection.");
    }
    query.setReturnIdsOnly(true);
    final String url = query.getUrl();
    String message = ">>>>>>queryId server:" + url;

    QueryTask queryTask = new QueryTask(query, new ObjectIdQueryListener(this, url,
        callback));
    try {
      ThreadPools.executor.submit(queryTask);
    } catch (RejectedExecutionException e) {
    }
  }

  /**
   * Answers from the native cache on executor: native code returns graphic ids matching the
   * query's object ids and geometry, which are resolved to this layer's graphics. The callback
   * gets null when nothing matches, an error when the layer is not initialized, and nothing if the
   * executor rejects the task.
   */
  private void queryCachedFeatures(final Query query,
      final CallbackListener<FeatureSet> callback) {
    // The handle is read on the calling thread, before the task runs.
    final long handle = nativeHandle;
    try {
      ThreadPools.executor.submit(new Runnable() {

        @Override
        public void run() {

          try {
            if (isInitialized()) {
              ArrayList<String> properties = new ArrayList<String>();
              if (options.outFields != null) {
                for (String field : options.outFields) {
                  if (field != null && field.equals("*")) {
                    break;
                  }
                  properties.add(field);
                }
              }
              int[] oids = nativeQueryFeaturesGID(handle, query.getObjectIds(),
                  query.getGeometry() == null ? null : GeometryEngine
                      .geometryToEsriShape(query.getGeometry()), getObjectIdField());
              FeatureSet set = null;
              if (oids != null && oids.length > 0) {
                ArrayList<Graphic> graphicsList = new ArrayList<Graphic>();
                for (int oid : oids) {
                  Graphic graphic = getGraphic(oid);
                  if (graphic != null) {
                    graphicsList.add(graphic);
                  }
                }
                if (!graphicsList.isEmpty()) {
                  set = new FeatureSet();
                  set.setSpatialReference(getSpatialReference());
                  Graphic[] graphics = graphicsList.toArray(new Graphic[0]);
                  set.setGraphics(graphics);
                }
              }
              callback.onCallback(set);

            } else {
              callback.onError(new UnsupportedOperationException(
                  "Layer is not initialized."));
            }
          } catch (Exception ex) {
            Log.e("ArcGIS", "query Cached Features Failed.", ex);
            callback.onError(ex);
          }
        }
      });
    } catch (RejectedExecutionException e) {
    }
  }

  /**
   * Works like queryCachedFeatures but returns object ids through ObjectIdQueryTask.
   */
  private void queryCachedObjectIds(Query query, CallbackListener<int[]> callback) {
    query.isReturnIdsOnly();
    final long handle = nativeHandle;
    try {
      ThreadPools.executor.submit(new ObjectIdQueryTask(this, handle, query, callback));
    } catch (RejectedExecutionException e) {
    }
  }

  /**
   * Works on a copy, leaving the caller's query unchanged. The layer's outFields replace the
   * query's and a query without fields asks for all; output is in the map spatial reference, and
   * maxAllowableOffset is added only for non-editable layers.
   */
  final Query buildQuery(Query query) {
    Query query2 = new Query(query);
    boolean haveStatement = false;

    StringBuilder sb = new StringBuilder();
    // Definition expression STATE='CA' and where POP>100 become STATE='CA' AND POP>100; because
    // any definition expression lands in the where clause, canQueryLocally then always sends the
    // query to the server.
    if (definitionExpression != null && definitionExpression.trim().length() > 0) {
      haveStatement = true;
      sb.append(definitionExpression);
    }
    String where = query2.getWhere();
    if (where != null && where.trim().length() > 0) {
      if (haveStatement) {
        sb.append(" AND ");
      }
      sb.append(where);
      haveStatement = true;
    }

    if (haveStatement) {
      query2.setWhere(sb.toString());
    }

    if (options.outFields != null && options.outFields.length > 0) {
      query2.setOutFields(options.outFields);
    } else if (query2.getOutFields() == null) {
      query2.setOutFields(new String[] { "*" });
    }

    if (getUrl() != null && !isFeatureCollection) {
      query2.setUrl(getUrl());
    }

    if (this.getSpatialReference() != null) {
      query2.setOutSpatialReference(this.getSpatialReference());
    }

    if (!editable && options.maxAllowableOffset > 0) {
      query2.setMaxAllowableOffset(options.maxAllowableOffset);
    }

    return query2;
  }

  /**
   * Selects the graphics and displays the selection on the MapView that meet
   * the criteria specified by the query. The selection is retrieved from the
   * local cache if possible.
   * 
   * @param query
   *          {@link Query}
   * @param method
   * @param queryCallback
   *          {@link CallbackListener<FeatureSet>}.
   */
  public void selectFeatures(Query query, SELECTION_METHOD method,
      CallbackListener<FeatureSet> queryCallback) {
    Query query2 = buildQuery(query);
    if (canQueryLocally(query2)) {
      // Local and server answers both pass through FeatureSetCallback with the method, which
      // applies them as a selection before calling queryCallback.
      queryCachedFeatures(query2, new FeatureSetCallback(queryCallback, method, false));
    } else {
      // Not async, so selection queries are not tracked and refreshes cannot cancel them.
      queryServer(query2, new FeatureSetCallback(queryCallback, method, false),
          false);
    }
  }

  /**
   * Returns the selected graphics or null.
   * 
   * @return Graphic[]
   */
  public Graphic[] getSelectedFeatures() {
    // Null when the layer has no graphics; an empty array when nothing is selected.
    Graphic[] graphics = null;
    if (getNumberOfGraphics() <= 0) {
    } else {
      ArrayList<Graphic> gList = new ArrayList<Graphic>();
      int[] ids = getSelectionIds();
      if (ids != null) {
        for (int id : ids) {
          Graphic g = getGraphic(id);
          if (g != null) {
            gList.add(g);
          }
        }
      }
      graphics = gList.toArray(new Graphic[0]);
    }
    return graphics;
  }

  /**
   * Selected graphics only, keyed by object id; graphics without an id are left out.
   */
  private Map<Integer, Graphic> getObjectIdGraphicMap() {
    HashMap<Integer, Graphic> graphicBOIdMap = new HashMap<Integer, Graphic>();
    if (getNumberOfGraphics() > 0 && getObjectIdField() != null) {
      int[] graphicIDs = getSelectionIds();
      if (graphicIDs != null) {
        for (int id : graphicIDs) {
          Graphic g = getGraphic(id);
          if (g != null) {
            Integer oid = (Integer) g.getAttributeValue(objectIdFieldName);
            if (oid != null) {
              graphicBOIdMap.put(oid, g);
            }
          }
        }
      }
    }
    return graphicBOIdMap;
  }

  /**
   * Every graphic's object id mapped to its graphic id; when two graphics share an id, the later
   * one in getGraphicIDs wins. Empty with no graphics or no id field.
   */
  private Map<Integer, Integer> getObjectIdToGraphicIdMap() {
    HashMap<Integer, Integer> objectIdToGraphicIdMap = new HashMap<Integer, Integer>();
    if (getNumberOfGraphics() > 0 && getObjectIdField() != null) {
      int[] graphicIDs = getGraphicIDs();
      if (graphicIDs != null) {
        for (int id : graphicIDs) {
          Graphic g = getGraphic(id);
          if (g != null) {
            Integer key = (Integer) g.getAttributeValue(objectIdFieldName);
            if (key != null) {
              objectIdToGraphicIdMap.put(key, id);
            }
          }
        }
      }
    }
    return objectIdToGraphicIdMap;
  }

  public void clearSelection() {
    if (nativeHandle != 0) {
      nativeRemoveAllSelection(nativeHandle);
    }
  }

  /**
   * Adds an attachment to a feature.
   * 
   * @param oId
   * @param fileToAdd
   * @param callback
   */
  public void addAttachment(int oId, File fileToAdd,
      final CallbackListener<FeatureEditResult> callback) {
    String mimeType = null;
    String fileName = fileToAdd.getName();
    // guess the mime type from the file extension.
    if (fileName != null && fileName.length() > 2) {
      // The extension after the last dot must have at least two characters: photo.jpg gives i 6
      // and 6 < 8, so jpg is looked up; a.c and names with no dot, where i is 0, give a null type.
      int i = fileName.lastIndexOf('.') + 1;
      int max = fileName.length();
      if (i > 0 && i < max - 1) {
        mimeType = mimeTypeMap.getMimeTypeFromExtension(fileName.substring(i, max));
      }
    }
    addAttachment(oId, fileToAdd, mimeType, callback);
  }

  /**
   * Adds an attachment to a feature.
   * 
   * @param oId
   * @param fileToAdd
   * @param mimeType
   *          for example image/jpeg
   * @param callback
   */
  public void addAttachment(int oId, File fileToAdd, String mimeType,
      final CallbackListener<FeatureEditResult> callback) {
    if (isFeatureCollection) {
      throw new UnsupportedOperationException(
          "The operation is not supported for feature collection.");
    }
    AttachmentParameters addInfo = new AttachmentParameters();
    addInfo.setObjectId(oId);
    addInfo.setFile(fileToAdd);
    // A null or empty mimeType is left off the parameters.
    if (mimeType != null && mimeType.length() > 0) {
      addInfo.setFileName(mimeType);
    }
    addInfo.setUrl(getUrl());
    final String url = addInfo.getUrl();
    String message = ">>>>>>add Attachments:" + url;
    AddAttachmentTask addAttachmentTask = new AddAttachmentTask(
        addInfo, new TaskListener<FeatureEditResult>() {
          private void handleCompletion(short id, FeatureEditResult result) {
            // Only completion id 1 reaches the callback; other ids are dropped.
            if (id == 1) {
              String message = "<<<<<add attachments:" + url;
              callback.onCallback(result);
            } else {
              String message = "XXXXXadd attachments:" + url;
            }
          }

          @Override
          public void onCompletion(short id, FeatureEditResult result) {
            handleCompletion(id, result);
          }

          @Override
          public void onError(Throwable ex) {
            String message = "!!!!!add Attachments:" + url;
            callback.onError(ex);
            Log.w("ArcGIS", ex);
          }
        });
    try {
      // A rejected submission is dropped, leaving the callback uncalled.
      ThreadPools.executor.submit(addAttachmentTask);
    } catch (RejectedExecutionException e) {
    }
  }

  /**
   * Deletes attachments from a feature.
   * 
   * @param oId
   * @param attachmentIDs
   * @param callback
   */
  public void deleteAttachments(int oId, int[] attachmentIDs,
      final CallbackListener<FeatureEditResult[]> callback) {
    if (isFeatureCollection) {
      throw new UnsupportedOperationException(
          "The operation is not supported for feature collection.");
    }
    AttachmentParameters deleteInfo = new AttachmentParameters();
    deleteInfo.setObjectId(oId);
    // Attachment ids are sent as given; the result has one entry per id, handed to the callback
    // unchanged.
    deleteInfo.setAttachmentIds(attachmentIDs);
    deleteInfo.setUrl(getUrl());

    final String url = deleteInfo.getUrl();
    String message = ">>>>>>delete Attachments:" + url;
    DeleteAttachmentsTask deleteAttachmentTask = new DeleteAttachmentsTask(
        deleteInfo, new TaskListener<FeatureEditResult[]>() {
          private void handleCompletion(short id, FeatureEditResult[] result) {
            if (id == 1) {
              String message = "<<<<<delete attachments:" + url;
              callback.onCallback(result);
            } else {
              String message = "XXXXXdelete attachments:" + url;
            }
          }

          @Override
          public void onCompletion(short id, FeatureEditResult[] result) {
            handleCompletion(id, result);
          }

          @Override
          public void onError(Throwable ex) {
            String message = "!!!!!delete Attachments:" + url;
            callback.onError(ex);
            Log.w("ArcGIS", ex);
          }
        });
    try {
      // As with the other tasks, a rejected submission leaves the callback uncalled.
      ThreadPools.executor.submit(deleteAttachmentTask);
    } catch (RejectedExecutionException e) {
    }
  }

  /**
   * Queries the attachment infos of a feature.
   * 
   * @param oId
   * @param callback
   */
  public void queryAttachmentInfos(int oId,
      final CallbackListener<AttachmentInfo[]> callback) {
    if (isFeatureCollection) {
      throw new UnsupportedOperationException(
          "The operation is not supported for feature collection.");
    }
    AttachmentParameters queryInfo = new AttachmentParameters();
    queryInfo.setObjectId(oId);
    queryInfo.setUrl(getUrl());

    final String url = queryInfo.getUrl();
    String message = ">>>>>>query Attachments:" + url;
    QueryAttachmentsTask queryAttachmentTask = new QueryAttachmentsTask(
        queryInfo, new TaskListener<AttachmentInfo[]>() {
          private void handleCompletion(short id, AttachmentInfo[] result) {
            if (id == 1) {
              String message = "<<<<<query attachments:" + url;
              callback.onCallback(result);
            } else {
              String message = "XXXXXquery attachments:" + url;
            }
          }

          @Override
          public void onCompletion(short id, AttachmentInfo[] result) {
            handleCompletion(id, result);
          }

          @Override
          public void onError(Throwable ex) {
            String message = "!!!!!query Attachments:" + url;
            callback.onError(ex);
            Log.w("ArcGIS", ex);
          }
        });
    try {
      // A rejected submission leaves the callback uncalled.
      ThreadPools.executor.submit(queryAttachmentTask);
    } catch (RejectedExecutionException e) {
    }
  }

  /**
   * Deletes are sent as object ids, -1 for a graphic without one, and the edits are in the map
   * spatial reference. On completion id 1 the local graphics are updated from the results before
   * the callback runs.
   */
  public void applyEdits(final Graphic[] adds, final Graphic[] deletes, final Graphic[] updates,
      final CallbackListener<FeatureEditResult[][]> callback) {
    if (isFeatureCollection) {
      throw new UnsupportedOperationException(
          "The operation is not supported for feature collection.");
    }
    ApplyEditsParameters editsParams = new ApplyEditsParameters();
    editsParams.adds = adds;
    editsParams.deletes = getObjectIdsOf(deletes);
    editsParams.updates = updates;
    editsParams.setSpatialReference(getSpatialReference());
    editsParams.setUrl(getUrl());

    final String url = editsParams.getUrl();
    ApplyEditsTask mapQueryTask = new ApplyEditsTask(editsParams,
        new TaskListener<FeatureEditResult[][]>() {
          private void handleCompletion(short id, FeatureEditResult[][] result) {
            if (id == 1) {
              String message = "<<<<<applyEdits:" + url;
              applyEditResults(adds, deletes, updates, result, callback);
              callback.onCallback(result);
            } else {
              String message = "XXXXXapplyEdits:" + url;
            }
          }

          @Override
          public void onCompletion(short id, FeatureEditResult[][] result) {
            handleCompletion(id, result);
          }

          @Override
          public void onError(final Throwable ex) {
            String message = "!!!!!applyEdits:" + url;
            callback.onError(ex);
            Log.w("ArcGIS", ex);
          }
        });
    try {
      ThreadPools.executor.submit(mapQueryTask);
    } catch (RejectedExecutionException e) {
    }
  }

  /**
   * Mirrors the server result into the graphics. results must hold three arrays matching adds,
   * deletes and updates by index, or nothing changes. Successful adds get the returned object and
   * global ids and are added, successful deletes are removed by object id, and successful updates
   * replace the existing graphic; any exception is logged and passed to callback.onError.
   */
  final void applyEditResults(Graphic[] adds, Graphic[] deletes, Graphic[] updates,
      FeatureEditResult[][] results, CallbackListener<FeatureEditResult[][]> callback) {
    try {
      if (results != null && results.length == 3) {
        if (adds != null && adds.length > 0) {
          ArrayList<Graphic> newGraphics = new ArrayList<Graphic>();
          for (int count = 0; count < results[0].length; count++) {
            if (results[0][count].isSuccess()) {
              Map<String, Object> attributes = adds[count].getAttributes();
              // The ids are written into the map returned by getAttributes of the added graphic
              // before the new Graphic is built from it.
              attributes.put(objectIdFieldName, results[0][count].getObjectId());
              attributes.put(this.layerInfo.getGlobalIdField(),
                  results[0][count].getGlobalId());
              newGraphics.add(new Graphic(adds[count].getGeometry(), null,
                  attributes, null));
            }
          }
          String message = "Added Features:" + newGraphics.size();
          addNewGraphics(newGraphics.toArray(new Graphic[0]));
        }

        if (deletes != null && deletes.length > 0) {
          ArrayList<Integer> oidsRemoved = new ArrayList<Integer>();
          for (int count = 0; count < results[1].length; count++) {
            if (results[1][count].isSuccess()) {
              oidsRemoved.add(results[1][count].getObjectId());
            }
          }
          removeGraphicsByIds(oidsRemoved);
          String message = "deleted Features:" + oidsRemoved.size();
        }

        if (updates != null && updates.length > 0) {
          ArrayList<Graphic> graphicsChanged = new ArrayList<Graphic>();
          for (int count = 0; count < results[2].length; count++) {
            if (results[2][count].isSuccess() && updates[count] != null) {
              graphicsChanged.add(new Graphic(updates[count].getGeometry(), null,
                  updates[count].getAttributes(), null));
            }
          }
          // updateGraphics only replaces graphics already present, so updates to features not on
          // the layer are dropped.
          updateGraphics(graphicsChanged.toArray(new Graphic[0]));
          String message = "Updated Features:" + graphicsChanged.size();
        }
      }
    } catch (Exception e) {
      Log.e("ArcGIS", "Failed when updating local features.",
          new IllegalArgumentException("The applyEdits failed.\n" + e));
      callback.onError(e);
    }
  }

  /**
   * Object ids with no graphic on the layer are ignored.
   */
  private void removeGraphicsByIds(List<Integer> oidsRemoved) {
    if (oidsRemoved.isEmpty()) {
      return;
    }
    Map<Integer, Integer> oidGraphicIdMap = getObjectIdToGraphicIdMap();
    for (Integer oid : oidsRemoved) {
      Integer graphicId = oidGraphicIdMap.get(oid);
      if (graphicId != null) {
        removeGraphic(graphicId);
      }
    }
  }

  /**
   * Keeps the input order, and a graphic without an object id contributes -1: ids 4, none and 9
   * give [4, -1, 9]. Null or empty input gives null.
   */
  private int[] getObjectIdsOf(Graphic[] graphics) {
    if (graphics != null && graphics.length > 0) {
      int[] oids = new int[graphics.length];
      for (int i = 0; i < graphics.length; i++) {
        Integer oid = (Integer) graphics[i].getAttributeValue(objectIdFieldName);
        oids[i] = oid != null ? oid : -1;
      }
      return oids;
    }
    return null;
  }

  public boolean isEditable() {
    return isFeatureCollection ? false : editable;
  }

  /**
   * Execute an query on this layer.
   * 
   * @param queryObject
   * @param callback
   */
  public void queryFeatures(Query queryObject, CallbackListener<FeatureSet> callback) {
    // Local answers are already on the layer, so skipApply is set; server answers use updateOnly,
    // refreshing matching graphics already shown without adding new ones.
    Query query = buildQuery(queryObject);
    if (canQueryLocally(query)) {
      queryCachedFeatures(query, new FeatureSetCallback(callback, null, true, null,
          true, true));
    } else {
      queryServer(query,
          new FeatureSetCallback(callback, null, true, null, true, false), false);
    }
  }

  /**
   * Execute an query on this layer.
   * 
   * @param query
   * @param callback
   */
  public void queryIds(Query query, CallbackListener<int[]> callback) {
    // Ids come from nativeQueryOIDs locally or from an ids-only server query.
    query = buildQuery(query);
    if (canQueryLocally(query)) {
      queryCachedObjectIds(query, callback);
    } else {
      queryObjectIdsServer(query, callback);
    }
  }

  /**
   * Never local without a native layer, always local for feature collections. A service layer goes
   * to the server when the query has a where clause, when outFields is anything but null or a lone
   * "*", or when the query's spatial references differ from each other or from the map's.
   */
  private boolean canQueryLocally(Query query) {
    boolean queryLocal = false;
    if (nativeHandle == 0) {

    } else if (isFeatureCollection) {
      queryLocal = true;
    } else {
      boolean hasStatement = false;
      boolean isOutFieldsCovered = false;
      if (query != null) {
        String where = query.getWhere();
        hasStatement = where != null && where.length() > 0;
        // only handle wild card
        isOutFieldsCovered = options.outFields == null
            || (options.outFields.length == 1 && "*"
                .equals(options.outFields[0]));
        // check query SR
        boolean differentInSR = query.getOutSpatialReference() != null
            && query.getInSpatialReference() != null
            && !query.getOutSpatialReference().equals(
                query.getInSpatialReference());
        differentInSR = differentInSR
            || (query.getInSpatialReference() != null && !JsonUtils.isSameSpatialReference(
                query.getInSpatialReference(), getSpatialReference()));
        if (differentInSR || !isOutFieldsCovered || hasStatement) {
          // cannot be answered from the local cache
          return false;
        } else {

          // SNAPSHOT needs the full-extent load done; ONDEMAND also needs an intersects query
          // whose envelope lies inside the current view, so a view from x 0 to 100 covers a query
          // from 10 to 90 but not one from 10 to 120; SELECTION always asks the server.
          switch (options.mode) {
          case SNAPSHOT:
            queryLocal = isInitialized() && refreshStrategy.loaded.get();
            break;
          case ONDEMAND:
            if (isInitialized()
                && refreshStrategy.loaded.get()
                && !hasStatement
                && Query.SpatialRelationship.INTERSECTS == query
                    .getSpatialRelationship()
                && query.getGeometry() != null
                && query.getGeometry() instanceof Envelope) {
              // the requested extent must lie within the current map extent
              Envelope queryExtent = (Envelope) query.getGeometry();
              Envelope currentExtent = getCurrentExtent();
              queryLocal = currentExtent != null && !currentExtent.isEmpty()
                  && currentExtent.getXMax() >= queryExtent.getXMax()
                  && currentExtent.getYMax() >= queryExtent.getYMax()
                  && currentExtent.getXMin() <= queryExtent.getXMin()
                  && currentExtent.getYMin() <= queryExtent.getYMin();
            }
            break;
          case SELECTION:
            queryLocal = false;
            break;
          default:
            queryLocal = false;
          }
        }
      }
      String message = "local query :" + queryLocal;
    }
    return queryLocal;
  }

  /**
   * Create a new feature with this template.
   * 
   * @param template
   * @param geometry
   * @return Graphic
   */
  public Graphic createFeatureWithTemplate(FeatureTemplate template, Geometry geometry) {
    // With a template its prototype map becomes the attributes; without one the attributes hold
    // only the object id field set to null, or nothing before the id field is known.
    Map<String, Object> attributes = new LinkedHashMap<String, Object>();
    if (template != null) {
      attributes = template.getPrototype();
    } else {
      if (this.objectIdFieldName != null && this.objectIdFieldName.length() > 0) {
        attributes.put(this.objectIdFieldName, null);
      }
    }

    Graphic feature = new Graphic(geometry, null, attributes, null);
    return feature;
  }

  /**
   * Create a new feature with default template of this type.
   * 
   * @param featureType
   * @param geometry
   * @return new Graphic
   */
  public Graphic createFeatureWithType(FeatureType featureType, Geometry geometry) {
    // Uses the first template and returns null when the type has none; a null featureType throws
    // NullPointerException.
    FeatureTemplate[] templates = featureType.getTemplates();
    Graphic newGraphic = null;
    if (templates != null && templates.length > 0) {
      newGraphic = createFeatureWithTemplate(templates[0], geometry);
    }
    return newGraphic;
  }

  /**
   * True if this layer is a non-spatial table.
   */
  public boolean isTable() {
    return isTable;
  }

  /**
   * Returns the list of feature types defined in this layer.
   * 
   * @return FeatureType[]
   */
  public FeatureType[] getTypes() {
    return layerInfo == null ? null : layerInfo.getTypes();
  }

  public FeatureType getType(String typeID) {
    return layerInfo == null ? null : layerInfo.getFeatureType(typeID);
  }

  public FeatureTemplate[] getTemplates() {
    if (layerInfo == null) {
      return null;
    }
    List<FeatureTemplate> list = layerInfo.getTemplates();
    return list == null ? null : list.toArray(new FeatureTemplate[0]);
  }

  /**
   * Returns the names of the fields requested from the server.
   */
  public String[] getOutFields() {
    // Returns the stored array itself, so changing its elements changes the fields sent with later
    // queries.
    return options.outFields == null ? null : options.outFields;
  }

  /**
   * Returns the name of the objectIdField.
   */
  public String getObjectIdField() {
    // Null until initLayer has read the id field, since the field starts as an empty string.
    return objectIdFieldName != null && objectIdFieldName.length() > 0 ? objectIdFieldName
        : null;
  }

  /**
   * Returns the name of a field which contains the type id of a feature.This is
   * used in combination with feature types in the types array.
   */
  public String getTypeIdField() {
    return layerInfo != null ? layerInfo.getTypeIdField() : null;
  }

  /**
   * Returns the display field of this layer.
   */
  public String getDisplayField() {
    return layerInfo != null ? layerInfo.getDisplayField() : null;
  }

  /**
   * Returns the layer capabilities.
   */
  public String getCapabilities() {
    return layerInfo != null ? layerInfo.getCapabilities() : null;
  }

  /**
   * Returns the globalIdField value.
   */
  public String getGlobalIdField() {
    return layerInfo != null ? layerInfo.getGlobalIdField() : null;
  }

  /**
   * Stores the trimmed field names, adding the object id field unless all
   * fields are requested.
   * 
   * @param outFields
   */
  private void setOutFieldsInternal(String[] outFields) {
    if (outFields != null && outFields.length > 0) {
      ArrayList<String> fieldList = new ArrayList<String>();
      for (String field : outFields) {
        fieldList.add(field.trim());
      }
      // For example, [" NAME "] with id field OBJECTID becomes [NAME, OBJECTID] and ["*"] stays as
      // is; before initLayer the id field is empty and nothing is added.
      if (objectIdFieldName != null && objectIdFieldName.length() > 0
          && !fieldList.contains(objectIdFieldName)
          && !fieldList.contains("*")) {
        fieldList.add(objectIdFieldName);
      }
      options.outFields = fieldList.toArray(new String[0]);
    } else {
      options.outFields = null;
    }
  }

  /**
   * True if this layer has attachments.
   */
  public boolean hasAttachments() {
    return layerInfo == null ? false : isFeatureCollection ? false : layerInfo
        .hasAttachments();
  }

  public InputStream retrieveAttachment(int oId, int attId) throws Exception {
    if (isFeatureCollection) {
      throw new UnsupportedOperationException(
          "The operation is not supported for feature collection.");
    }
    // For oId 5 and attId 2 the request goes to the layer url followed by /5/attachments/2, with
    // f=json.
    StringBuilder sb = new StringBuilder(getUrl());
    sb.append('/').append(oId).append("/attachments/").append(attId);
    HashMap<String, String> params = new HashMap<String, String>();
    params.put("f", "json");
    return ServiceRequest.openStream(sb.toString(), params);
  }

  /**
   * Clear local graphics cache.
   */
  public void clear() {
    removeAll();
    // The timer is cancelled but not recreated; a later setExpirationInterval starts a new one.
    if (expirationTimer != null) {
      try {
        expirationTimer.cancel();
      } catch (Exception e) {
      }
    }

  }

  /**
   * Returns the type of geometries in the layer.
   */
  public Geometry.Type getGeometryType() {
    return layerInfo == null ? null : layerInfo.getGeometryType();
  }

  /**
   * Returns the name of this layer.
   */
  @Override
  public String getName() {
    return layerName;
  }

  /**
   * Bounding envelope of the map's current extent polygon as a new object; null when the map has
   * no extent yet.
   */
  final Envelope getCurrentExtent() {
    final Polygon polygon = getExtent();
    Envelope envelope = null;
    if (polygon != null && !polygon.isEmpty()) {
      envelope = new Envelope();
      polygon.queryEnvelope(envelope);
    }
    return envelope;
  }

  /**
   * Clears the graphics and the expiration timer before the superclass finalizer runs.
   */
  @Override
  protected void finalize() throws Throwable {
    clear();
    super.finalize();
  }

  public PopupInfo getPopUpInfo() {
    return super.getPopUpInfo(0);
  }

  @Override
  public void setPopUpInfos(Map<Integer, PopupInfo> popupInfoMap) {
    // For feature collections, popups defined for web map feature collections are given this
    // layer's layerInfo before being stored.
    if (isFeatureCollection) {
      for (Map.Entry<Integer, PopupInfo> entry : popupInfoMap.entrySet()) {
        PopupInfo info = entry.getValue();
        if (info != null && info.isWebMapFeatureCollection()) {
          PopupInfoUtil.setLayer(info, layerInfo);
        }
      }
    }
    super.setPopUpInfos(popupInfoMap);
  }

  /**
   * The strategies query only when this is true: the layer has a size and a native layer.
   */
  final boolean canDraw() {
    return getWidth() > 0 && getHeight() > 0 && nativeHandle != 0;
  }

  @Override
  public void recycle() {
    // In-flight queries are cancelled first so their results are not applied to a recycled layer.
    cancelPendingQueries();
    super.recycle();
  }

  @Override
  protected void updateSpatialReferenceStatus(int SRStatus) {
    super.updateSpatialReferenceStatus(SRStatus);
    // Besides initLayer, the other caller of updateLoadState; both calls are needed before the
    // first refresh.
    updateLoadState();
  }

  native boolean nativeUnselectGraphic(long handle, int graphicId);

  /**
   * Returns the new graphic id; applySelection ignores it.
   */
  native int nativeAddSelectedGraphic(long handle, byte[] geometryJson,
      String attributesJson);

  native void nativeSetSelectionSymbol(long handle, String symbolJson);

  native int[] nativeGetSelectionIDs(long handle);

  native boolean nativeRemoveAllSelection(long handle);

  /**
   * Returns graphic ids, which queryCachedFeatures resolves with getGraphic.
   */
  native int[] nativeQueryFeaturesGID(long currentHandle, final int[] oids, byte[] bs,
      String objectIdField);

  /**
   * Its result is handed to the caller of queryIds as object ids.
   */
  native int[] nativeQueryOIDs(long currentHandle, final int[] objectIds,
      byte[] geometry, String objectIdField);

  native String nativeGetSelectionSymbol(long currentHandle);

  native boolean nativeSetSelectionIDs(long currentHandle, int[] graphicIDs,
      boolean select);

}
