package com.esri.core.tasks.ags.identify;

import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.internal.net.request.RequestBase;
import com.esri.core.internal.util.JsonUtils;
import com.esri.core.io.EsriSecurityException;
import com.esri.core.io.EsriServiceException;
import com.esri.core.io.UserCredentials;
import com.esri.core.tasks.TaskParameters;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Contains the parameters for the identify task.
 * 
 */
public class IdentifyParameters extends TaskParameters {

  private static final long serialVersionUID = 1L;

  /**
   * Sent as the "f" request parameter. IdentifyTask reads the response with a JSON parser, so the
   * response must come back as JSON.
   */
  String format = "json";

  Geometry geometry;

  Envelope mapExtent;

  int[] layers;

  int mapWidth;

  int mapHeight;

  int dpi;

  /**
   * Sent as the layer context in the "layers" parameter. Any value other than TOP_MOST_LAYER or
   * VISIBLE_LAYERS is sent as "all".
   */
  int layerMode = ALL_LAYERS;

  SpatialReference spatialReference;

  /**
   * Default search radius in screen pixels, sent unchanged as the "tolerance" parameter.
   */
  int tolerance = 5;

  /**
   * Default constructor.
   * 
   */
  public IdentifyParameters() {
    super();
  }

  /**
   * Contains the parameters for the identify task.
   * 
   * @param url
   *          Service URL.
   * @param geometry
   *          Geometry to identify.
   * @param extent
   *          Extent.
   * @param sr
   *          Spatial reference of the supplied extent.
   * @param layerIds
   *          List of layers to identify.
   * @param viewWidth
   *          View width in pixels.
   * @param viewHeight
   *          View height in pixels.
   * @param dpi
   *          The map DPI setting.
   */
  public IdentifyParameters(String url, Geometry geometry, Envelope extent, SpatialReference sr, int[] layerIds, int viewWidth, int viewHeight, int dpi) {
    this.url = url;
    this.geometry = geometry;
    mapExtent = extent;
    layers = layerIds;
    mapWidth = viewWidth;
    mapHeight = viewHeight;
    this.dpi = dpi;
    spatialReference = sr;
  }

  /**
   * Contains the parameters for the identify task
   * 
   * @param url
   *          Service URL.
   * @param geometry
   *          Geometry to identify.
   * @param extent
   *          Extent.
   * @param sr
   *          Spatial reference of the supplied extent.
   * @param layerIds
   *          List of layers to identify.
   * @param viewWidth
   *          View width in pixels.
   * @param viewHeight
   *          View height in pixels.
   * @param dpi
   *          The map DPI setting.
   * @param credentials
   *          ArcGIS Server user credentials. To access a secured ArcGIS Server you must provide a valid credentials for requests to be
   *          challenged. Specify username and password. Specify null if authentication is not needed.
   */
  public IdentifyParameters(String url, Geometry geometry, Envelope extent, SpatialReference sr, int[] layerIds, int viewWidth, int viewHeight, int dpi,
      UserCredentials credentials) throws EsriSecurityException {
    this.url = url;
    this.geometry = geometry;
    mapExtent = extent;
    layers = layerIds;
    mapWidth = viewWidth;
    mapHeight = viewHeight;
    this.dpi = dpi;
    spatialReference = sr;
    // Runs after every field is assigned. If it throws, the constructor fails and no instance is
    // returned.
    RequestBase.validateCredentials(url, credentials);
  }

  /**
   * Geometry to identify.
   * 
   * @return gemogtry.
   */
  public Geometry getGeometry() {
    return geometry;
  }

  /**
   * Map extent.
   * 
   * @return Envelope represent exten of the map.
   */
  public Envelope getMapExtent() {
    return mapExtent;
  }

  /**
   * List of layers to identify.
   * 
   * @return Array of layer IDs
   */
  public int[] getLayers() {
    return layers;
  }

  /**
   * View width in pixels.
   * 
   * @return view width.
   */
  public int getMapWidth() {
    return mapWidth;
  }

  /**
   * View height in pixels.
   * 
   * @return view height.
   */
  public int getMapHeight() {
    return mapHeight;
  }

  /**
   * The map DPI setting.
   * 
   * @return the actual DPI
   */
  public int getDPI() {
    return dpi;
  }
  
  /**
   * The map layerMode setting.
   * 
   * @return the actual layerMode
   */
  public int getLayerMode() {
    return layerMode;
  }
  
  /**
   * The map tolerance setting.
   * 
   * @return the actual tolerance
   */
  public int getTolerance() {
    return tolerance;
  }

  /**
   * The layer mode is used to determine which layers will be returned. The default value is all.
   * <ul>
   * <li>top - only the top-most layer at the specified location</li>
   * <li>visible - all visible layers at the specified location</li>
   * <li>all - all layers at the specific location</li>
   * </ul>
   * 
   * @param layerMode
   */
  public void setLayerMode(int layerMode) {
    this.layerMode = layerMode;
  }

  /**
   * Tolerance is a distance in points (screen pixels).
   * 
   * @param tolerance
   * Specifies how many pixels away from the provide location a feature must be in order to be returned. The default tolerance is 5 points
   * 
   * 
   */
  public void setTolerance(int tolerance) {
    this.tolerance = tolerance;
  }

  /**
   * Geometry to identify.
   * 
   * @param geometry
   */
  public void setGeometry(Geometry geometry) {
    this.geometry = geometry;
  }

  /**
   * Map extent.
   * 
   * @param mapExtent
   */
  public void setMapExtent(Envelope mapExtent) {
    this.mapExtent = mapExtent;
  }

  /**
   * List of layers to identify.
   * 
   * @param layers
   */
  public void setLayers(int[] layers) {
    this.layers = layers;
  }

  /**
   * View width in pixels.
   * 
   * @param mapWidth
   */
  public void setMapWidth(int mapWidth) {
    this.mapWidth = mapWidth;
  }

  /**
   * View height in pixels.
   * 
   * @param mapHeight
   */
  public void setMapHeight(int mapHeight) {
    this.mapHeight = mapHeight;
  }

  /**
   * The map DPI setting.
   * 
   * @param dpi
   */
  public void setDPI(int dpi) {
    this.dpi = dpi;
  }

  /**
   * Checks the parameters and may change the URL, so it has side effects. IdentifyTask calls it in
   * its constructor.
   */
  @Override
  public boolean validate() {
    if (getUrl() == null) {
      throw new EsriServiceException("The URL of a service must be provided to the identify task.");
    }
    // The suffix is added only when it is missing, so calling validate again does not produce
    // "/identify/identify".
    if (!getUrl().endsWith("/identify")) {
      setUrl(getUrl() + "/identify");
    }

    if (getGeometry() == null) {
      throw new EsriServiceException("A geometry must be provided to the identify task.");
    }
    if (getMapExtent() == null) {
      throw new EsriServiceException("An extent must be provided to the identify task.");
    }
    // All three values must be positive because they are sent together as "imageDisplay".
    if (getMapHeight() <= 0 || getMapWidth() <= 0 || getDPI() <= 0) {
      throw new EsriServiceException("Height, width and Dot-per-inch (DPI) values must be greater than 0.");
    }
    return true;
  }

  /**
   * Spatial reference of the supplied extent.
   * 
   * @return Spatial Reference
   */
  public SpatialReference getSpatialReference() {
    return spatialReference;
  }

  /**
   * Spatial Reference of the supplied extent.
   * 
   * @param mapExtentSpatialReference
   */
  public void setSpatialReference(SpatialReference mapExtentSpatialReference) {
    this.spatialReference = mapExtentSpatialReference;
  }

  private static final String TOLERANCE_KEY = "tolerance";
  private static final String MAP_EXTENT_KEY = "mapExtent";
  private static final String SR_KEY = "sr";
  private static final String GEOMETRY_KEY = "geometry";
  private static final String GEOMETRY_TYPE_KEY = "geometryType";

  @Override
  public Map<String, String> generateRequestParams() {
    // A LinkedHashMap keeps the parameters in the order they are put.
    Map<String, String> requestParams = new LinkedHashMap<String, String>();
    requestParams.put("f", this.format);
    String layerContext;
    switch (getLayerMode()) {
    case TOP_MOST_LAYER:
      layerContext = "top";
      break;
    case VISIBLE_LAYERS:
      layerContext = "visible";
      break;
    case ALL_LAYERS:
    default:
      layerContext = "all";
      break;
    }
    int[] layers = getLayers();
    // With null or empty layers only the context is sent, for example "all". Otherwise the IDs
    // follow it after a colon.
    if (layers != null && layers.length > 0) {
      // Example: {1, 2, 3} gives "[1, 2, 3]", then "[1,2,3]" with the spaces removed. The
      // substring then strips the brackets, giving "top:1,2,3" when the mode is TOP_MOST_LAYER.
      String stringIds = Arrays.toString(layers).replaceAll(" ", "");
      requestParams.put("layers", String.format("%1$s:%2$s",layerContext, stringIds.substring(1, stringIds.length() - 1)));
    } else {
      requestParams.put("layers", layerContext);
    }
    // The type is named from the geometry's type; a point is assumed for any other type.
    String geometryType = geometry == null ? null : JsonUtils.geometryTypeToName(geometry.getType());
    requestParams.put(GEOMETRY_TYPE_KEY, geometryType != null ? geometryType : "esriGeometryPoint");
    try {
      // The spatial reference ID is -1 when spatialReference is null. If serialization throws, the
      // request is not built.
      requestParams.put(GEOMETRY_KEY, GeometryEngine.geometryToJson(spatialReference != null ? spatialReference.getID() : -1, geometry));
      requestParams.put(MAP_EXTENT_KEY, GeometryEngine.geometryToJson(spatialReference != null ? spatialReference.getID() : -1, getMapExtent()));
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
    // "sr" is left out entirely when no spatial reference is set.
    if (spatialReference != null) {
      requestParams.put(SR_KEY, Integer.toString(spatialReference.getID()));
    }
    requestParams.put(TOLERANCE_KEY, Integer.toString(getTolerance()));
    // Example: width 800, height 600 and 96 DPI give "800,600,96".
    requestParams.put("imageDisplay", String.format("%1$d,%2$d,%3$d", getMapWidth(), getMapHeight(), getDPI()));
    return requestParams;
  }

  /**
   * All layers for a given location.
   */
  public static final int ALL_LAYERS = 0;

  /**
   * Visible layers for a given location.
   */
  public static final int VISIBLE_LAYERS = 1;

  /**
   * The top most layer for a given location.
   */
  public static final int TOP_MOST_LAYER = 2;
}
