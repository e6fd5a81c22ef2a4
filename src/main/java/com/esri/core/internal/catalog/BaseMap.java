package com.esri.core.internal.catalog;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * The base map of a web map: a title and the layers drawn below the operational layers.
 */
public class BaseMap {

	String title;

	List<WebMapLayer> baseMapLayers = new ArrayList<WebMapLayer>();

	BaseMap() {
	}

	/**
	 * A base map made of one layer, the service at the given url.
	 */
	public BaseMap(String title, String url) {
		this.title = title;
		baseMapLayers.add(new WebMapLayer(title, url));
	}

	public String getTitle() {
		return title;
	}

	public List<WebMapLayer> getBaseMapLayers() {
		return baseMapLayers;
	}

	/**
	 * The parser must sit on the START_OBJECT; it is left on the matching END_OBJECT.
	 */
	public static BaseMap fromJson(JsonParser parser) throws Exception {
		if (parser.getCurrentToken() != JsonToken.START_OBJECT) {
			parser.skipChildren();
			return null;
		}
		BaseMap baseMap = new BaseMap();
		while (parser.nextToken() != JsonToken.END_OBJECT) {
			String field_name = parser.getCurrentName();
			parser.nextToken();
			if ("title".equals(field_name)) {
				baseMap.title = parser.getText();
			} else if ("baseMapLayers".equals(field_name)) {
				if (parser.getCurrentToken() == JsonToken.START_ARRAY) {
					while (parser.nextToken() != JsonToken.END_ARRAY) {
						WebMapLayer layer = WebMapLayer.fromJson(parser);
						if (layer != null)
							baseMap.baseMapLayers.add(layer);
					}
				} else {
					parser.skipChildren();
				}
			} else {
				parser.skipChildren();
			}
		}
		return baseMap;
	}

}
