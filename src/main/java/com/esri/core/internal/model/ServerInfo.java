package com.esri.core.internal.model;

import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.internal.util.JsonUtils;
import com.esri.core.io.EsriServiceException;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * The description of a map service: name, extents, spatial reference, layers and, for a tiled
 * service, its tiling scheme.
 */
public class ServerInfo {

	private String url;

	private String name;

	private String capabilities;

	private Envelope fullExtent;

	private Envelope initialExtent;

	private SpatialReference spatialReference;

	private LayerInfo[] layers;

	private ServiceTileInfo tileInfo;

	/**
	 * The URL the description was requested from.
	 */
	public String getUrl() {
		return url;
	}

	public String getName() {
		return name;
	}

	public String getCapabilities() {
		return capabilities;
	}

	public Envelope getFullExtent() {
		return fullExtent;
	}

	public Envelope getInitialExtent() {
		return initialExtent;
	}

	public SpatialReference getSpatialReference() {
		return spatialReference;
	}

	public LayerInfo[] getLayers() {
		return layers;
	}

	public LayerInfo[] getLayerInfos() {
		return layers;
	}

	/**
	 * Null for a service that is not tiled.
	 */
	public ServiceTileInfo getTileInfo() {
		return tileInfo;
	}

	/**
	 * Takes a parser that is not started yet or sits on the START_OBJECT. The name is the
	 * service's "mapName", or its "name" when it has none.
	 */
	public static ServerInfo fromJson(JsonParser parser, String url) throws Exception {
		if (!JsonUtils.isObjectStart(parser))
			throw new EsriServiceException("Unable to parse the service information.");

		ServerInfo info = new ServerInfo();
		info.url = url;
		while (parser.nextToken() != JsonToken.END_OBJECT) {
			String name = parser.getCurrentName();
			parser.nextToken();
			if ("mapName".equals(name)) {
				info.name = LayerInfo.text(parser);
			} else if ("name".equals(name)) {
				if (info.name == null)
					info.name = LayerInfo.text(parser);
			} else if ("capabilities".equals(name)) {
				info.capabilities = LayerInfo.text(parser);
			} else if ("fullExtent".equals(name) && parser.getCurrentToken() == JsonToken.START_OBJECT) {
				info.fullExtent = (Envelope) JsonUtils.parseGeometry(parser);
			} else if ("initialExtent".equals(name) && parser.getCurrentToken() == JsonToken.START_OBJECT) {
				info.initialExtent = (Envelope) JsonUtils.parseGeometry(parser);
			} else if ("spatialReference".equals(name) && parser.getCurrentToken() == JsonToken.START_OBJECT) {
				info.spatialReference = SpatialReference.fromJson(parser);
			} else if ("layers".equals(name) && parser.getCurrentToken() == JsonToken.START_ARRAY) {
				List<LayerInfo> list = new ArrayList<LayerInfo>();
				while (parser.nextToken() != JsonToken.END_ARRAY) {
					list.add(LayerInfo.fromJson(parser));
				}
				info.layers = list.toArray(new LayerInfo[0]);
			} else if ("tileInfo".equals(name) && parser.getCurrentToken() == JsonToken.START_OBJECT) {
				info.tileInfo = ServiceTileInfo.fromJson(parser);
			} else {
				parser.skipChildren();
			}
		}
		return info;
	}

}
