package com.esri.android.map.ags;

import android.util.Log;

import com.esri.android.map.DynamicLayer;
import com.esri.android.map.event.OnStatusChangedListener;
import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.internal.export.ThreadPools;
import com.esri.core.internal.model.LayerInfo;
import com.esri.core.internal.model.ServerInfo;
import com.esri.core.internal.export.task.ExportMapParameters;
import com.esri.core.internal.export.task.ExportMapTask;
import com.esri.core.internal.export.task.ServerInfoTask;
import com.esri.core.internal.net.request.RequestBase;
import com.esri.core.io.UserCredentials;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.RejectedExecutionException;

/**
 * This class is used to display map services with dynamic map layer capabilities.
 * Usage example:
 * 
 *  ArcGISDynamicMapServiceLayer layer = new ArcGISDynamicMapServiceLayer(getUrl(), new int[]{0, 1, 2});
 *  mapView.addLayer(layer);
 *
 */
public class ArcGISDynamicMapServiceLayer extends DynamicLayer {
  private String name = null;
  private String capabilities = null;
  /**
   * Top-level layers only, meaning those with no parent id. Filled by initLayer.
   */
  private ArcGISLayerInfo[] layers = null;
  /**
   * Every layer the service reports, in server order.
   */
  private ArcGISLayerInfo[] allLayers = null;
  Map<Integer, String> layerDefinitions = null;
  /**
   * Kept sorted ascending when given, because visibility is decided by binary search. Null means
   * each layer's default visibility is used.
   */
  int[] layerIds;

  private ArcGISDynamicMapServiceLayer(String url, int[] layerIds, Envelope initialExtent) {
    super(url);
    // Sorts the caller's array in place, so the caller sees its order changed.
    if (layerIds != null)
      Arrays.sort(layerIds);// sorted for the binary search in buildLayerInfos
    this.layerIds = layerIds;
    RequestBase.registerCredentials(url, (UserCredentials) null);
    
    setInitialExtent(initialExtent);

    try {
      // Service metadata is fetched on the shared pool, so the constructor returns before name,
      // layers and extents are set.
      ThreadPools.executor.submit(new Runnable() {
        @Override
        public void run() {
          ArcGISDynamicMapServiceLayer.this.initLayer();        
        }});      
    } catch (RejectedExecutionException e) {
      // the layer reports an initialize failure when the executor rejects the task
      Log.e("ArcGIS", "url =" + getUrl(), e);
      changeStatus(OnStatusChangedListener.STATUS.fromInt(-1000));
    }
  }

  /**
   * Constructor for services that need credentials.
   * 
   * @param url String to the url of the MapServer to be accessed.
   * @param layerIds int array of layer ids that you want to be visible.
   * @param credentials the credentials used to access the service.
   */
  public ArcGISDynamicMapServiceLayer(String url, int[] layerIds, UserCredentials credentials) {
    super(url);
    if (layerIds != null)
      Arrays.sort(layerIds);// sorted for the binary search in buildLayerInfos
    this.layerIds = layerIds;
    RequestBase.registerCredentials(url, credentials);

    try {
      ThreadPools.executor.submit(new Runnable() {
        @Override
        public void run() {
          ArcGISDynamicMapServiceLayer.this.initLayer();
        }});
    } catch (RejectedExecutionException e) {
      // the layer reports an initialize failure when the executor rejects the task
      Log.e("ArcGIS", "url =" + getUrl(), e);
      changeStatus(OnStatusChangedListener.STATUS.fromInt(-1000));
    }
  }

  /**
   * Constructor
   * 
   * @param url String to the url of the MapServer to be accessed.
   * @param layerIds int array of layer ids that you want to be visible.
   */
  public ArcGISDynamicMapServiceLayer(String url, int[] layerIds) {
    this(url, layerIds, (Envelope) null);
  }
  
  /**
   * Constructor
   * It is same as the above except for adding initialExtent(Envelope)  
   * 
   * @param url String to the url of the MapServer to be accessed.
   * @param initialExtent Envelope that you want to be visible.
   */
  public ArcGISDynamicMapServiceLayer(String url, int[] layerIds, Envelope initialExtent, byte c) {
    // The byte argument is not used.
    this(url, layerIds, initialExtent);
  }

  
  /**
   * Constructor
   * 
   * @param url String to the url of the MapServer to be accessed.
   */
  public ArcGISDynamicMapServiceLayer(String url) {
    this(url, (int[]) null, (Envelope) null);
  }
  
  /**
   * (Non Java Doc) see DynamicLayer#initLayer()
   */
  @Override
  protected void initLayer() {
    // The native layer is created once. A zero handle after create() sets status -1000 without
    // contacting the service.
    if (nativeHandle == 0 ){
      nativeHandle = create();
    }
    
    if (nativeHandle == 0) {
      changeStatus(OnStatusChangedListener.STATUS.fromInt(-1000));
      
      Log.e("ArcGIS", "initialize fail : " + OnStatusChangedListener.STATUS.fromInt(-1000));
      
      return;
    }

    try {
      // Blocking request. Any exception from here on sets status -1002 instead of propagating.
      ServerInfo info = (new ServerInfoTask(getUrl())).execute();

      this.name = info.getName();
      this.capabilities = info.getCapabilities();
      
      //set full extent
      setFullExtent(info.getFullExtent());
      
      //set default spatialReference
      SpatialReference sp = info.getSpatialReference();
      setDefaultSpatialReference(sp);

      //set layer infos
      LayerInfo[] layerInfos = info.getLayerInfos();
      if (layerInfos != null) {
        ArrayList<ArcGISLayerInfo> visible = new ArrayList<ArcGISLayerInfo>();
        this.allLayers = buildLayerInfos(layerInfos, visible, layerIds);
        this.layers = visible.toArray(new ArcGISLayerInfo[0]);
      } else {
        layers = new ArcGISLayerInfo[0];
      }

      //set initial extent
      if (getInitialExtent() == null) {
        // Without a caller-supplied extent, the service's own initial extent is used unprojected.
        setInitialExtent(info.getInitialExtent());
      } else {
        //project the given initial extent from WGS 84 into the default spatial reference
        Envelope envelop = (Envelope) GeometryEngine.project(getInitialExtent(),
            SpatialReference.create(4326), getDefaultSpatialReference());
        setInitialExtent(envelop);
      }

      // Base initialization runs only after the extents and spatial reference are set.
      super.initLayer();
    } catch (Exception e) {
      Log.e("ArcGIS", "url =" + getUrl(), e);

      changeStatus(OnStatusChangedListener.STATUS.fromInt(-1002));
    }
  }
  
  /**
   * Same layer-info build as in initLayer, without the service request.
   */
  private void loadLayerInfos(LayerInfo[] infos) {
    if (infos != null) {
      ArrayList<ArcGISLayerInfo> visible = new ArrayList();
      this.allLayers = buildLayerInfos(infos, visible, layerIds);
      this.layers = ((ArcGISLayerInfo[])visible.toArray(new ArcGISLayerInfo[0]));
    } else {
      this.layers = new ArcGISLayerInfo[0];
    }
  }

  /**
   * Builds one ArcGISLayerInfo per server layer and links children to parents. Layers with a
   * negative parent id go into visible, and every layer goes into the returned array in server
   * order. layerIds must be null or sorted ascending.
   */
  static ArcGISLayerInfo[] buildLayerInfos(LayerInfo[] serverLayerInfos, ArrayList<ArcGISLayerInfo> visible, int[] layerIds) {
    ArrayList all = new ArrayList();
    LinkedHashMap<Integer, ArcGISLayerInfo> layers = new LinkedHashMap<Integer, ArcGISLayerInfo>();
    LinkedHashMap<ArcGISLayerInfo, Integer> parentLayers = new LinkedHashMap<ArcGISLayerInfo, Integer>();

    for (LayerInfo info : serverLayerInfos) {
      ArcGISLayerInfo layerInfo = new ArcGISLayerInfo(info.getName(), info.getId());

      layerInfo.setMinScale(info.getMinScale());
      layerInfo.setMaxScale(info.getMaxScale());

      if (layerIds != null)
        layerInfo.setVisible(Arrays.binarySearch(layerIds, layerInfo.getId()) >= 0);
      else {
        layerInfo.setVisible(info.isDefaultVisible());
      }
      layers.put(Integer.valueOf(info.getId()), layerInfo);
      all.add(layerInfo);

      if (info.getParentLayerId() >= 0)
        parentLayers.put(layerInfo, Integer.valueOf(info.getParentLayerId()));
      else {
        visible.add(layerInfo);
      }
    }

    for (Map.Entry<ArcGISLayerInfo, Integer> e : parentLayers.entrySet()) {
      if (e.getKey() == null) continue;
      // A child whose parent id matches no server layer keeps no parent and is absent from
      // visible, so only getAllLayers returns it.
      ArcGISLayerInfo parent = (ArcGISLayerInfo) layers.get(e.getValue());
      if (parent == null)
        continue;
      ArcGISLayerInfo child = (ArcGISLayerInfo) e.getKey();
      parent.addChildLayer(child);
      child.parentLayer = parent;
    }

    return (ArcGISLayerInfo[]) all.toArray(new ArcGISLayerInfo[0]);
  }

  /**
   * Get the name of this service layer.
   */
  @Override
  public String getName() {
    return this.name;
  }

  public String getCapabilities() {
    return this.capabilities;
  }

  /**
   * Get the top-level layers of the service layer.
   */
  public ArcGISLayerInfo[] getLayers() {
    return layers;
  }

  /**
   * Get all layers under the service layer.
   */
  public ArcGISLayerInfo[] getAllLayers() {
    return allLayers;
  }

  /**
   * (Non Java Doc) see DynamicLayer.getImage()
   */
  @Override
  protected byte[] getImage(int width, int height, Envelope extent)
      throws Exception {
    // Only top-level layers are read, so child layers' flags do not affect the request.
    ArcGISLayerInfo[] layers = getLayers();
    
    ExportMapParameters params = new ExportMapParameters(getUrl(), extent, getSpatialReference(),
        width, height);
    params.setLayerDefs(this.getLayerDefinitions());
    ExportMapTask task = new ExportMapTask(params);

    // Builds a comma-separated id list such as "2,5,7" from layers whose visible flag is false.
    // With no top-level layers, the layers parameter is not set.
    if ((layers != null) && (layers.length > 0)) {
      StringBuilder sb = new StringBuilder();
      boolean first = true;
      for (ArcGISLayerInfo info : layers) {
        if (!info.visible) {
          if (first)
            first = false;
          else {
            sb.append(",");
          }
          sb.append(info.id);
        }
      }
      params.setLayers(sb.toString());
    }
    params.setDpi(getDpi());
    
    params.setImageSR(getSpatialReference());
    
    return task.execute();
  }
  
  /**
   * Same request as getImage, but built from the given layers instead of the top-level ones.
   */
  private byte[] getImageForLayers(int width, int height, Envelope extent,
      ArcGISLayerInfo[] layers) throws Exception {
    
    ExportMapParameters params = new ExportMapParameters(getUrl(), extent, getSpatialReference(),
        width, height);
    params.setLayerDefs(this.getLayerDefinitions());
    ExportMapTask task = new ExportMapTask(params);

    if ((layers != null) && (layers.length > 0)) {
      StringBuilder sb = new StringBuilder();
      boolean first = true;
      for (ArcGISLayerInfo info : layers) {
        if (!info.visible) {
          if (first)
            first = false;
          else {
            sb.append(",");
          }
          sb.append(info.id);
        }
      }
      params.setLayers(sb.toString());
    }
    params.setDpi(getDpi());
    
    params.setImageSR(getSpatialReference());
    
    return task.execute();
  }

  /**
   * Builds a layer info with no parent link. Visibility follows the same rule as buildLayerInfos.
   */
  private static ArcGISLayerInfo createLayerInfo(LayerInfo layerInfo, int[] layerIds) {
    ArcGISLayerInfo l = new ArcGISLayerInfo(layerInfo.getName(), layerInfo.getId());

    l.setMinScale(layerInfo.getMinScale());
    l.setMaxScale(layerInfo.getMaxScale());

    if (layerIds != null)
      l.setVisible(Arrays.binarySearch(layerIds, l.getId()) >= 0);
    else {
      l.setVisible(layerInfo.isDefaultVisible());
    }

    return l;
  }

  public Map<Integer, String> getLayerDefinitions() {
    return this.layerDefinitions;
  }

  /**
   * Stored as given and sent with each export request.
   */
  public void setLayerDefinitions(Map<Integer, String> layerDefinitions) {
    this.layerDefinitions = layerDefinitions;
  }
 
}
