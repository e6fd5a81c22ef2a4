package com.esri.android.map.ags;

import android.util.Log;

import com.esri.android.map.DynamicLayer;
import com.esri.android.map.event.OnStatusChangedListener;
import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.MapGeometry;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.internal.export.ThreadPools;
import com.esri.core.internal.model.ServiceInfo;
import com.esri.core.internal.export.task.ExportImageParameters;
import com.esri.core.internal.export.task.ExportImageTask;
import com.esri.core.internal.export.task.ServiceInfoTask;
import com.esri.core.internal.net.request.RequestBase;
import com.esri.core.io.UserCredentials;
import com.esri.core.map.ImageServiceParameters;
import com.esri.core.map.MosaicRule;
import com.esri.core.map.RasterFunction;

import java.util.concurrent.RejectedExecutionException;

/**
 * This class is used to display image services with dynamic map layer
 * capabilities.
 *
 */
public class ArcGISImageServiceLayer extends DynamicLayer {
  private String name = null;
  /**
   * Built from the caller's params. The setters below change this instance, and every export
   * request reads it.
   */
  private final ImageServiceParameters serviceParameters;
  private double pixelSizeX;
  private double pixelSizeY;
  private ImageServiceParameters.PIXEL_TYPE pixelType;
  private int bandCount;
  private String copyrightText;

  private ArcGISImageServiceLayer(String url, ImageServiceParameters params, UserCredentials credentials, Envelope initialExtent) {
    super(url);

    serviceParameters = new ImageServiceParameters(params);

    RequestBase.registerCredentials(url, credentials);
    
    // initLayer leaves this extent as given, with no projection. A null extent stays null.
    setInitialExtent(initialExtent);

    try {
      // Service info is fetched on the shared pool, so name, pixel sizes, pixel type, band count
      // and extents keep their defaults until it finishes.
      ThreadPools.executor.submit(new Runnable() {
        public void run() {
          ArcGISImageServiceLayer.this.initLayer();        
        }});      
    } catch (RejectedExecutionException e) {
      // the layer reports an initialize failure when the executor rejects the task
      Log.e("ArcGIS", "url =" + url, e);
      changeStatus(OnStatusChangedListener.STATUS.fromInt(-1000));
    }
  }

  /**
   * Constructor.
   * 
   * @param url
   *            String to the url of the ImageServer to be accessed.
   * 
   * @param params
   *            {@link ImageServiceParameters} values to manage how the
   *            exportImage call is made.
   * @param initialExtent
   *            {@link Envelope} the envelope bounding the map
   */
  public ArcGISImageServiceLayer(String url, ImageServiceParameters params, Envelope initialExtent) {
    this(url, params, (UserCredentials) null, initialExtent);
  }

  /**
   * Constructor, same as above except for the addition of
   * {@link UserCredentials} which allows this layer to be used with secured
   * services. For non-secured services, use
   * {@link ArcGISImageServiceLayer#ArcGISImageServiceLayer(String, ImageServiceParameters, Envelope)} instead.
   * 
   * 
   * @param url
   *            String to the url of the ImageServer to be accessed.
   * @param params
   *            {@link ImageServiceParameters} values to manage how the
   *            exportImage call is made.
   * @param credentials
   *            {@link UserCredentials} the credentials used to access the
   *            service.
   */
  public ArcGISImageServiceLayer(String url, ImageServiceParameters params, UserCredentials credentials) {
    this(url, params, credentials, null);
  }

  /**
   * 
   * @param url
   *            String to the url of the ImageServer to be accessed.
   * @param params
   *            {@link ImageServiceParameters} values to manage how the
   *            exportImage call is made.
   */
  public ArcGISImageServiceLayer(String url, ImageServiceParameters params)
  {
    this(url, params, (UserCredentials) null, null);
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
      ServiceInfo serviceInfo = (new ServiceInfoTask(getUrl())).execute();

      this.name = serviceInfo.getName();
      this.pixelSizeX = serviceInfo.getPixelSizeX();
      this.pixelSizeY = serviceInfo.getPixelSizeY();
      this.pixelType = serviceInfo.getPixelType();
      this.bandCount = serviceInfo.getBandCount();
      this.copyrightText = serviceInfo.getCopyrightText();

      MapGeometry mg = serviceInfo.getExtent();
      // If the service info has no extent, both the full extent and the default spatial reference
      // are set to null.
      SpatialReference sr = (mg != null) ? mg.getSpatialReference() : null;
      Envelope geometry = (mg != null) ? (Envelope) mg.getGeometry() : null;
      // set full extent
      setFullExtent(geometry);
      
      // set default spatial reference
      setDefaultSpatialReference(sr);
      
      // Now initiate the base class (and renderer)
      super.initLayer();
    } catch (Exception e) {
      Log.e("ArcGIS", "url =" + getUrl(), e);
      changeStatus(OnStatusChangedListener.STATUS.fromInt(-1002));
    }
  }

  @Override
  protected byte[] getImage(int width, int height, Envelope extent)
      throws Exception {
    // Each request reads the current serviceParameters, so setter changes apply from the next
    // image fetched.
    ExportImageParameters params = new ExportImageParameters(getUrl());
    ExportImageTask task = new ExportImageTask(params);

    params.setExtent(extent);
    params.setBboxSpatialReference(getSpatialReference());
    params.setWidth(width);
    params.setHeight(height);
    params.setServiceParameters(this.serviceParameters);
    params.setImageSpatialReference(getSpatialReference());
    
    return task.execute();    
  }

  /**
   * Get the name of this service layer.
   */
  public String getName() {
    return name;
  }

  public void setBandIds(int[] bandIds) {
    this.serviceParameters.setBandIds(bandIds);
  }

  public int[] getBandIds() {
    return this.serviceParameters.getBandIds();
  }

  public void setCompressionQuality(int compressionQuality) {
    this.serviceParameters.setCompressionQuality(compressionQuality);
  }

  public int getCompressionQuality() {
    return this.serviceParameters.getCompressionQuality();
  }

  public void setImageFormat(ImageServiceParameters.IMAGE_FORMAT format) {
    this.serviceParameters.setFormat(format);
  }

  public ImageServiceParameters.IMAGE_FORMAT getImageFormat() {
    return this.serviceParameters.getFormat();
  }

  public void setInterpolation(ImageServiceParameters.RSP interpolation) {
    this.serviceParameters.setInterpolation(interpolation);
  }

  public ImageServiceParameters.RSP getInterpolation() {
    return this.serviceParameters.getInterpolation();
  }

  public void setMosaicRule(MosaicRule mosaicRule) {
    this.serviceParameters.setMosaicRule(mosaicRule);
  }

  public MosaicRule getMosaicRule() {
    return this.serviceParameters.getMosaicRule();
  }

  public void setRenderingRule(RasterFunction renderingRule) {
    serviceParameters.setRenderingRule(renderingRule);
  }

  public RasterFunction getRenderingRule() {
    return serviceParameters.getRenderingRule();
  }

  public double getPixelSizeX() {
    return pixelSizeX;
  }

  public double getPixelSizeY() {
    return pixelSizeY;
  }

  public ImageServiceParameters.PIXEL_TYPE getPixelType() {
    return pixelType;
  }

  public int getBandCount() {
    return bandCount;
  }

  public String getCopyrightText() {
    return copyrightText;
  }

  /**
   * Returns the live parameter object. Changes made through it affect later export requests.
   */
  public ImageServiceParameters getOptions() {
    return serviceParameters;
  }
}
