package com.esri.core.internal.catalog;

import android.util.Log;

import com.esri.core.internal.export.ThreadPools;
import com.esri.core.internal.export.task.LayerInfoTask;
import com.esri.core.internal.model.LayerInfo;
import com.esri.core.internal.util.JsonUtils;
import com.esri.core.io.EsriServiceException;
import com.esri.core.map.FeatureSet;
import com.esri.core.map.popup.PopupInfo;
import com.esri.core.map.popup.PopupInfoUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.RejectedExecutionException;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * The following static layers are handled: OpenStreetMap, BingMapsAerial,
 * BingMapsRoad, BingMapsAerialWithLabels
 */
public class WebMapLayer {
	
	/**
	 * The indication of a basemap layer
	 */
	public boolean _isBaseLayer;
	
	String id;

	/**
	 * The title
	 */
	String title;

	/**
	 * The associated Service item id.
	 */
	String itemId;

	/**
	 * The URL that points to a service
	 */
	String url;

	/**
	 * Possible types of a Web map layer.
	 */
	public enum Type {
		ArcGIS, OpenStreetMap, BingMapsAerial, BingMapsRoad, BingMapsAerialWithLabels
	}

	/**
	 * Possible modes of a Web map layer.
	 */
	public enum Mode {
		SNAPSHOT, ONDEMAND, SELECTION
	}

	/**
	 * The layer type
	 */
	Type type = Type.ArcGIS;

	/**
	 * The mode of the layer.
	 */
	Mode mode = Mode.ONDEMAND;


	/**
	 * The visibility
	 */
	boolean visible = true;

	/**
	 * The visible layers
	 */
	List<Integer> visibleLayers;
	
	/**
	 * A list of ranges of display levels that the server is allowed to draw this
	 * layer
	 */
	List<Integer> displayLevels;
	
	/**
	 * The opacity
	 */
	float opacity = 1;
	
	/**
	 * The bandIds.  
	 */
	List<Integer> bandIds;

	ArrayList<FeatureSet> featureSets = new ArrayList<FeatureSet>();
	
	String layerDefinitionOverride = null;
		

	boolean reference;
	
	boolean featureCollection;
	
	ArrayList<String> layerDefinitions = new ArrayList<String>();
	
	private HashMap<Integer, PopupInfo> popUpInfos = null;

	protected WebMapLayer() {
	}

	/**
	 * A WebMapLayer should not be created externally for ArcGIS url-based
	 * layers. For all layers that can be parsed automatically
	 * (OpenStreetMap,Bing).
	 * 
	 * @param title
	 *            An optional title.
	 * @param url
	 *            The service URL.
	 */
	protected WebMapLayer(String title, String url) {
		this.title = title;
		this.url = url;
	}


	/**
	 * The service associated with this layer. For the static layers this is
	 * the name of the layer type.
	 * 
	 * @return String
	 */
	public String getUrl() {
		return url;
	}
	
	/**
	 * Indicates Whether the layer is initially visible.
	 * 
	 * @return boolean
	 */
	public boolean isVisible() {
		return visible;
	}

	/**
	 * The layerDefinition
	 * 
	 * @return String
	 */
	public String getLayerDefinitionOverride() {
		return layerDefinitionOverride;
	}

	/**
	 * The opacity for the WebMap item.
	 * 
	 * @return float
	 */
	public float getOpacity() {
		return opacity;
	}

	/**
	 * Provides a human readable name of the Web map item
	 * 
	 * @return String
	 * 
	 */
	public String getTitle() {
		try {
			// The title is derived from the text after "services/", with "/" replaced by "_", and
			// then cached. For example, ".../rest/services/A/B/MapServer" gives "A_B_MapServer".
			// With no "services/" the URL is returned and the title stays null.
			if (title == null) {
				// try and get it from the url
				title = url.split("services/")[1].replace("/", "_");
			}
		} catch (Exception except) {
			return url;
		}
		return title;
	}
	
	/**
	 * The associated {@link Item} id for a hosted {@link Service}.
	 * 
	 * @return String
	 */
	public String getItemId(){
		return itemId;
	}
	
	public boolean isReference() {
		return false;
	}
	
	/**
	 * The ids of the visible layers.
	 * 
	 * @return the layer ids, or null if there are none
	 */
	public int[] getVisibleLayers() {
		// An empty list is reported as null, like a missing one. Each call returns a new array.
		if (visibleLayers != null && visibleLayers.size() != 0) {
			Integer[] layerIds = visibleLayers.toArray(new Integer[0]);
			int[] _layerIds = new int[layerIds.length];
			for (int i = 0; i < layerIds.length; i++) {
				_layerIds[i] = layerIds[i];
			}
			return _layerIds;
		}
		return null;
	}

	/**
	 * Unlike getVisibleLayers, an empty list gives an empty array, not null.
	 */
	public int[] getDisplayLevels() {
		if (displayLevels == null) {
			return null;
		}

		Integer[] intDisplayLevels = displayLevels.toArray(new Integer[0]);
		int[] _intDisplayLevels = new int[intDisplayLevels.length];
		for (int i = 0; i < intDisplayLevels.length; i++) {
			_intDisplayLevels[i] = intDisplayLevels[i];
		}
		return _intDisplayLevels;
	}
	
	/**
	 * The bandIds at the current moment.
	 * 
	 * @return the band ids, or null if none were set
	 */
	public int[] getBandIds() {
		if (bandIds == null) {
			return null;
		}
		
		Integer[] _bandIds = bandIds.toArray(new Integer[0]);
		int[] _int_bandIds = new int[_bandIds.length];
		for (int i = 0; i < _bandIds.length; i++) {
			_int_bandIds[i] = _bandIds[i];
		}
		return _int_bandIds;
	}

	public Mode getMode() {
		return mode;
	}

	public Type getType() {
		return type;
	}
	
	public Map<Integer, PopupInfo> getAllPopUpInfos() {
		return this.popUpInfos;
	}
	
	public boolean isFeatureCollection(){
		return featureCollection;
	}
	
	public ArrayList<FeatureSet> getFeatureSets(){
		return featureSets;
	}
	
	
	public ArrayList<String> getLayerDefinitions(){
		return layerDefinitions;
	}



	/**
	 * Returns null when the parser is not on a START_OBJECT. Otherwise it consumes the whole
	 * object and returns with the parser on its END_OBJECT.
	 */
	protected static WebMapLayer fromJson(JsonParser parser) throws CatalogException {
		try {
			if (parser.getCurrentToken() != JsonToken.START_OBJECT)
				return null;
			final WebMapLayer layer = new WebMapLayer();
			
			HashMap<Integer, PopupInfo> popUpInfos = new HashMap<Integer, PopupInfo>();
			// whether the popups belong to sublayers whose id is appended to the url
			boolean isMapService = false;
			
			while (parser.nextToken() != JsonToken.END_OBJECT) {
				final String field_name = parser.getCurrentName();
				parser.nextToken();
				if ("url".equals(field_name))
					layer.url = parser.getText();
				else if ("layers".equals(field_name)) {
					while (parser.nextToken() != JsonToken.END_ARRAY) {
						// layerId and popupInfo may come in either order
						PopupInfo popUp = null;
						int layerId = -1;
						while (parser.nextToken() != JsonToken.END_OBJECT) {
							final String layerField_name =  parser.getCurrentName();							
							JsonToken subToken = parser.nextToken();
							if ("id".equals(layerField_name)) {
								layerId = parser.getIntValue();
								if (popUp != null) {
									popUpInfos.put(layerId, popUp);
									popUp = null;
									layerId = -1;
								}
							}

							else if ("popupInfo".equals(layerField_name)) {
								if (subToken.equals(JsonToken.VALUE_NULL)){
									continue;
								}
								popUp = PopupInfo.fromJson(parser);
								if (layerId != -1) {
									popUpInfos.put(layerId, popUp);
									popUp = null;
									layerId = -1;
								}
							}
							else
								parser.skipChildren();
						}
						// Once any sublayer is seen, popup keys are treated as sublayer ids
						// appended to the URL. A later top-level or feature-collection "popupInfo"
						// resets this to false, so field order decides.
						isMapService = true;
					}
				}
				else if ("popupInfo".equals(field_name)) {
					PopupInfo popUp = PopupInfo.fromJson(parser);
					// A single-layer popup is keyed 0. Every feature-collection popup below also
					// uses key 0, so the last one read wins.
					popUpInfos.put(new Integer(0), popUp);
					isMapService = false;
				}
				
				else if ("layerDefinition".equals(field_name)) {
					/*
					 * store the text
					 */
					JsonNode rootNode = new ObjectMapper().readTree(parser);
					layer.layerDefinitionOverride = rootNode.toString();
				}
				
				else if ("visibility".equals(field_name))
					layer.visible = parser.getBooleanValue();

				else if ("opacity".equals(field_name))
					layer.opacity = parser.getFloatValue();

				else if ("title".equals(field_name))
					layer.title = parser.getText();

				else if ("itemId".equals(field_name))
					layer.itemId = parser.getText();

				else if ("type".equals(field_name)) {
					final String typ = parser.getText();
					if (typ != null) {
						// The static types store their type name as the URL; a "url" field read
						// afterwards replaces it. "BingMapsHybrid" maps to
						// BingMapsAerialWithLabels. Unknown types count as ArcGIS.
						if (typ.equals("OpenStreetMap")) {
							layer.type = Type.OpenStreetMap;
							layer.url = "OpenStreetMap";
						} else if (typ.equals("BingMapsAerial")) {
							layer.type = Type.BingMapsAerial;
							layer.url = "BingMapsAerial";
						} else if (typ.equals("BingMapsRoad")) {
							layer.type = Type.BingMapsRoad;
							layer.url = "BingMapsRoad";
						} else if (typ.equals("BingMapsHybrid")) {
							layer.type = Type.BingMapsAerialWithLabels;
							layer.url = "BingMapsAerialWithLabels";
						} else {
							layer.type = Type.ArcGIS;
						}
					}
				} else if ("mode".equals(field_name)) {
					int mode = parser.getIntValue();
					// 0 gives SNAPSHOT and 1 gives ONDEMAND. Any other number gives SELECTION.
					if (mode == 0)
						layer.mode = Mode.SNAPSHOT;
					else if (mode == 1)
						layer.mode = Mode.ONDEMAND;
					else
						layer.mode = Mode.SELECTION;
				}

				else if ("displayLevels".equals(field_name)) {
					layer.displayLevels = new ArrayList<Integer>();
					while (parser.nextToken() != JsonToken.END_ARRAY) {
						try {
							layer.displayLevels.add(parser.getIntValue());
						} catch (NumberFormatException e) {
						}
					}
				}

				else if ("visibleLayers".equals(field_name)) {
					layer.visibleLayers = new ArrayList<Integer>();
					while (parser.nextToken() != JsonToken.END_ARRAY) {
						try {
							// Entries are read as text, so numeric strings are accepted. Entries
							// that do not parse as integers are dropped.
							layer.visibleLayers.add(Integer.parseInt(parser.getText()));
						} catch (NumberFormatException e) {
						}
					}
				}
				else if ("bandIds".equals(field_name)) {
					layer.bandIds = new ArrayList<Integer>();
					while (parser.nextToken() != JsonToken.END_ARRAY) {
						try {
							layer.bandIds.add(parser.getIntValue());
						} catch (NumberFormatException e) {
						}
					}
				} else if ("id".equals(field_name))
					layer.id = parser.getText();
				/*
				 * we are unable to add features or layers here since sometimes
				 * there may be multiple layerDefinition and featureSet tags (but with different IDs)
				 */
				else if ("featureCollection".equals(field_name)){
					layer.featureCollection = true;
					// Layer definitions and feature sets pile up in document order rather than
					// being applied here, since one collection can hold several of each.
					if (JsonUtils.isObjectStart(parser)) {
						while (parser.nextToken() != JsonToken.END_OBJECT) {
							final String fC_field_name = parser.getCurrentName();
							parser.nextToken();
							if (fC_field_name.equals("layers")){
								if (parser.getCurrentToken() == JsonToken.START_ARRAY){
									while (parser.nextToken() != JsonToken.END_ARRAY) {
										if (JsonUtils.isObjectStart(parser)) {
											while (parser.nextToken() != JsonToken.END_OBJECT) {												
												final String field = parser.getCurrentName();												
												parser.nextToken();
												if ("popupInfo".equals(field)) {
													PopupInfo popUp = PopupInfo.fromJson(parser);
													popUpInfos.put(new Integer(0), popUp);
													isMapService = false;
												}
												else if ("layerDefinition".equals(field)){
													JsonNode rootNode = new ObjectMapper().readTree(parser);
													layer.layerDefinitions.add(rootNode.toString());
												}
												else if ("featureSet".equals(field))
													layer.featureSets.add(FeatureSet.fromJson(parser, true));
												else if ("nextObjectId".equals(field)){//skip this
													parser.skipChildren();
												}
												else
													parser.skipChildren();
											}
										}
									}
								}
							}
							else{
								parser.skipChildren();
							}
						}
					}					
				} else 
					parser.skipChildren();
			}
			// Only layers with a URL get their popups' layer info loaded. With sublayers,
			// ".../MapServer" and key 3 give ".../MapServer/3".
			if (!popUpInfos.isEmpty()){
				
				for (final Map.Entry<Integer, PopupInfo> entry : popUpInfos.entrySet() ){
					if (layer.url != null){
						// The one-element array gives the Runnable a final holder for the URL.
						final String[] urls = new String[] { layer.url };
						if (isMapService) {
							urls[0] = urls[0] + "/" + entry.getKey();
						}
						if (entry.getValue() != null) {
							// load the layer info in the background and attach it to the popup
							try {
								// The popups are updated in the background after this method
								// returns. A rejected submission or a failed request leaves a
								// popup without layer info or scales.
								ThreadPools.executor.submit( new Runnable(){
									public void run(){
										try {
											LayerInfo layerInfo = new LayerInfoTask(urls[0]).execute();
											PopupInfo popInfo = entry.getValue();
											PopupInfoUtil.setLayer(popInfo, layerInfo);											
											popInfo.setMinScale(layerInfo.getMinScale());
											popInfo.setMaxScale(layerInfo.getMaxScale());
											
										} catch (EsriServiceException esx){
											Log.w("ArcGIS", "Operation failed when processing a REST request with response code: " + esx.getCode(), esx);
										}
										catch (Exception e) {
										}
									}
								});
							} catch (RejectedExecutionException rex){
							}
						}
					}
				}
				
			}
			
			layer.popUpInfos = popUpInfos;

			return layer;
		} catch (Exception e) {
			// The wrapped cause is the caught exception itself.
			throw new CatalogException("Unable to construct a WebMapLayer.", e);
		}
	}
}
