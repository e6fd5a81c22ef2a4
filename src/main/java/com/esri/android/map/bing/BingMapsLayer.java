/*
 * Shows imagery from the Bing Maps REST service as a tiled layer. The constructor queues initLayer
 * on a shared pool. initLayer calls fetchMetadata, which asks the metadata endpoint for the chosen
 * style and replaces the layer URL with the returned image URL template; it then sets a fixed
 * spatial reference, full extent and tile grid from the static tables. getTile fills that template
 * for each tile with the culture, a subdomain and a quadkey. refresh repeats the metadata fetch
 * and then calls clearTiles, so changes to style, version or key apply to tiles fetched
 * afterwards.
 */
package com.esri.android.map.bing;

import android.util.Log;

import com.esri.android.map.TiledServiceLayer;
import com.esri.android.map.event.OnStatusChangedListener;
import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.internal.export.ThreadPools;
import com.esri.core.internal.net.request.JsonRequest;
import com.esri.core.internal.net.request.ServiceRequest;
import com.esri.core.map.bing.Response;

import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.RejectedExecutionException;

import org.codehaus.jackson.JsonParser;

public class BingMapsLayer extends TiledServiceLayer {
	private static final long version = 1L;
	public static final double BING_MAPS_XMAX = 20037508.34278;
	public static final double BING_MAPS_XMIN = -20037508.34278;
	public static final double BING_MAPS_YMAX = 20037508.342787;
	public static final double BING_MAPS_YMIN = -20037508.34278;
	public static final int BING_MAPS_SPATIAL_REFERENCE_WKID = 102100;
	
	public static final int initWithDpi = 96;
	
	/**
	 * Resolutions and scales are paired by index, one entry per level, and both hold 23 entries.
	 * scales.length sets the level count in the tile info, so the two arrays must stay the same
	 * length.
	 */
	private static final double[] resolutions = new double[] { 78271.5169639999,
        39135.7584820001, 19567.8792409999, 9783.93962049996,
        4891.96981024998, 2445.98490512499, 1222.99245256249,
        611.49622628138, 305.748113140558, 152.874056570411,
        76.4370282850732, 38.2185141425366, 19.1092570712683,
        9.55462853563415, 4.77731426794937, 2.38865713397468,
        1.19432856685505, 0.597164283559817, 0.298582141647617,
        0.149291070823808, 0.074645535411904, 0.037322767705952,
        0.018661383985268 };
    
    private static final double[] scales = new double[] { 2.95828763795777E+08,
        1.47914381897889E+08, 7.3957190948944E+07, 3.6978595474472E+07,
        1.8489297737236E+07, 9244648.868618, 4622324.434309, 2311162.217155,
        1155581.108577, 577790.554289, 288895.277144, 144447.638572,
        72223.819286, 36111.909643, 18055.954822, 9027.977411, 4513.988705,
        2256.994353, 1128.497176, 564.248588, 282.124294, 141.062147,
        70.531074 };
    
    private static String apiVersion  = "V1";
    /**
     * Built once at class load from apiVersion. fetchMetadata appends the style name to it on each
     * request.
     */
    private static String metadataUrl  = "https://dev.virtualearth.net/REST/"+apiVersion+"/Imagery/Metadata/";
    
    /**
     * Different styles of Bing maps that can be displayed by the layer.
     */
    public enum MapStyle {
      Aerial,
      AerialWithLabels,
      Road
    }
    
   

    private BingMapsResult result;
    private URL logoUrl;
    /**
     * Replaced by whatever style the constructor receives. A null style makes fetchMetadata fail
     * on mapStyle.name(), which initLayer reports as status -1005.
     */
    private MapStyle mapStyle = MapStyle.Road;
    private String mapVersion = "v1";
    /**
     * Substituted for the culture placeholder in every tile URL. getTile resets it to en-US when
     * it is null or blank.
     */
    private String culture = "en-US";
    private String appId = null;
	
	/**
	 * Null until fetchMetadata has succeeded.
	 */
	public URL getLogoUrl() {
		return logoUrl;
	}
	
	public BingMapsLayer(String appId, MapStyle mapStyle, Envelope initialExtent) {
		// The superclass starts with the metadata endpoint as its URL, and fetchMetadata later
		// replaces it with the image URL template.
		super(metadataUrl);
		this.appId = appId;
		this.mapStyle = mapStyle;
		isBingMap = true;
		setInitialExtent(initialExtent);
		try {
			ThreadPools.executor.submit(new Runnable() {
				@Override
				public void run() {
					BingMapsLayer.this.initLayer();
				}
			});
		} catch (RejectedExecutionException e) {
			Log.e("ArcGIS", "url =" + getUrl(), e);
			changeStatus(OnStatusChangedListener.STATUS.fromInt(-1000));
		}
	}

	public BingMapsLayer(String appId, MapStyle mapStyle) {
		this(appId, mapStyle, null);
	}
	
	@Override
	protected void initLayer() {
		// Check the handle for the layer
		if(getNativeHandle() == 0){
			// Create the layer if it has not been created
			nativeHandle = create();
		}

		// If it has not been created, report the error
		if (getNativeHandle() == 0 ) {			
			// provides an indication that the layer has failed to initialize
			changeStatus(OnStatusChangedListener.STATUS.fromInt(-1000));
			Log.e("ArcGIS", "url ="+getUrl());
		}
		else {
			try{
				// Must come first because the tile info below reads the tile width and height from
				// result, which fetchMetadata sets. A missing key or an empty response throws here
				// and the status becomes -1005.
				fetchMetadata();
				// set default spatial ref
				setDefaultSpatialReference(SpatialReference.create(BING_MAPS_SPATIAL_REFERENCE_WKID));
			    // set the full extent
			    setFullExtent(new Envelope(BING_MAPS_XMIN, BING_MAPS_YMIN, BING_MAPS_XMAX, BING_MAPS_YMAX));
			    // set tile info
			    setTileInfo(new TileInfo(new Point(BING_MAPS_XMIN,BING_MAPS_YMAX), scales, resolutions, scales.length, initWithDpi, result.getImageWidth(), result.getImageHeight()));
				super.initLayer();
			} catch (Exception e) {
				// provides an indication that the layer has failed to initialize
				changeStatus(OnStatusChangedListener.STATUS.fromInt(-1005));
				Log.e("ArcGIS", "Bing map url ="+getUrl(), e);
			}
		}
	}

	  final void fetchMetadata() throws Exception {
		  // For example, style Road gives the metadata URL with Road appended.
		  final String metadataURL = metadataUrl.toString()+mapStyle.name();
		    // Checked before any request, so a missing or blank key fails with a readable message
		    // instead of a server error.
		    if(appId==null || appId.trim().length()==0)
		      throw new Exception("No Bing Maps application ID defined, unable to create the layer.");
		    
		    final Map<String, String> params = new LinkedHashMap<String, String>();
		    params.put("mv", mapVersion);
		    params.put("key", appId);

		    final JsonParser jp = JsonRequest.execute(metadataURL,params);// Parse the JSon Response
		    final Response bingResponse = new Response<BingMapsResult>(BingMapsResult.class);
		    bingResponse.fromJson(jp);
		    
		    if (bingResponse.getResults()== null || bingResponse.getResults().isEmpty()) {
		        throw new Exception("No Bing Maps information retrieved, unable to create the layer.");
		      }

		    // Only the first result is used, and any further results are ignored.
		    result = (BingMapsResult) bingResponse.getResults().get(0);
		    // From here getUrl returns the image URL template rather than the metadata endpoint.
		    setUrl(result.getImageUrl());
		    logoUrl = bingResponse.getBrandLogoUri();
	  }
	  
	  /**
	   * Builds the same query parameters as fetchMetadata, with the same check on the application
	   * ID.
	   */
	  private Map<String,String> buildParams() throws Exception {
		    if(appId==null || appId.trim().length()==0)
		      throw new Exception("No Bing Maps application ID defined, unable to create the layer.");
		    
		    final Map<String, String> params = new LinkedHashMap<String, String>();
		    params.put("mv", mapVersion);
		    params.put("key", appId);

		    return params;
	  }
	  
	  
	  @Override
	  protected byte[] getTile( int level, int col, int row) throws Exception{

	      String theBaseUrl = result.getImageUrl();

	      if (culture == null)
	        culture = "en-US";
	      if (culture != null && culture.trim().length() <= 0)
	        culture = "en-US";

	      // replaceFirst replaces only the first occurrence of each placeholder.
	      theBaseUrl = theBaseUrl.replaceFirst("\\{culture\\}", culture);

	      if (result.getImageUrlSubdomains() == null || result.getImageUrlSubdomains().length ==0)
	        throw new Exception("No subdomains have been retrieved: the tile URL cannot be constituted!");
	      
	      // The subdomain is picked by row, so every tile in a row goes to the same host. For
	      // example, with four subdomains, row 6 uses index 2.
	      int subdomainNdx = row %result.getImageUrlSubdomains().length;
	      String tilePath = theBaseUrl.replaceFirst("\\{subdomain\\}", result.getImageUrlSubdomains()[subdomainNdx]);

	      // build the quadkey: one digit per level, col bit adds 1, row bit adds 2
	      String quadKey = "";
	      // Emits level+1 digits, walking the bits from high to low. For example, level 1, col 3,
	      // row 2 gives digit 3 and then digit 1, so the quadkey is "31".
	      for (int i = level+1; i > 0; i--) {
	    	  
	        int digit = 0;
	        int mask = 1 << (i - 1);
	        if ((col & mask) != 0) {
	          digit++;
	        }
	        if ((row & mask) != 0) {
	          digit++;
	          digit++;
	        }
	        quadKey += digit;
	      }

	      tilePath = tilePath.replaceFirst("\\{quadkey\\}", quadKey);
	    
		// The filled template is requested directly, and any failure propagates to the caller.
		return ServiceRequest.fetchBytes(tilePath,null);
	}
	
	/**
	 * 
	 * @return mapStyle
	 */
	public MapStyle getMapStyle() {
		return mapStyle;
	}

	/**
	 * Set MapStyle
	 * @param mapStyle
	 */
	public void setMapStyle(MapStyle mapStyle) {
		// Only stores the style. Tiles keep using the previous metadata until refresh runs
		// fetchMetadata again.
		this.mapStyle = mapStyle;
	}

	public String getMapVersion() {
		return mapVersion;
	}

	public void setMapVersion(String mapVersion) {
		// Read only by fetchMetadata, so a new version takes effect on the next refresh.
		this.mapVersion = mapVersion;
	}

	public String getCulture() {
		return culture;
	}

	public void setCulture(String culture) {
		// Read on every getTile call, so a new culture applies to the next tiles fetched.
		this.culture = culture;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		// Like the map version, a new key is used only when refresh fetches the metadata again.
		this.appId = appId;
	}

	public void refresh()
	  {
	    try
	    {
	    	// A refused submission is ignored: nothing is logged and the status does not change.
	    	ThreadPools.executor.submit(new Runnable() {
				@Override
				public void run() {
				      // Does nothing before initLayer has completed. Metadata is fetched before
				      // the tiles are cleared, so tiles requested afterwards use the new template,
				      // and a failed fetch leaves the existing tiles in place.
				      if (isInitialized()) {
				        try {
				          fetchMetadata();
				          clearTiles();
				        } catch (Exception e) {
				          Log.e("ArcGIS", 
				            "Re-initialization of the layer failed.", e);
				        }
				      }
				}
			});
	    }
	    catch (RejectedExecutionException e)
	    {
	    }
	  }
}
