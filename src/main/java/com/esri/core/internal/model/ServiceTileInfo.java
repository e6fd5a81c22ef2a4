package com.esri.core.internal.model;

import com.esri.core.geometry.Point;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * The tiling scheme of a tiled map service: tile size, dpi, origin and levels of detail.
 */
public class ServiceTileInfo {

	public int tileWidth;

	public int tileHeight;

	public int dpi;

	public Point origin;

	public List<Lod> lods = new ArrayList<Lod>();

	/**
	 * The parser sits on the START_OBJECT and is left on its END_OBJECT. "rows" is the tile
	 * height and "cols" the tile width in pixels.
	 */
	static ServiceTileInfo fromJson(JsonParser parser) throws Exception {
		ServiceTileInfo tileInfo = new ServiceTileInfo();
		while (parser.nextToken() != JsonToken.END_OBJECT) {
			String name = parser.getCurrentName();
			parser.nextToken();
			if ("rows".equals(name)) {
				tileInfo.tileHeight = parser.getIntValue();
			} else if ("cols".equals(name)) {
				tileInfo.tileWidth = parser.getIntValue();
			} else if ("dpi".equals(name)) {
				tileInfo.dpi = parser.getIntValue();
			} else if ("origin".equals(name) && parser.getCurrentToken() == JsonToken.START_OBJECT) {
				double x = 0;
				double y = 0;
				while (parser.nextToken() != JsonToken.END_OBJECT) {
					String coordinate = parser.getCurrentName();
					parser.nextToken();
					if ("x".equals(coordinate))
						x = parser.getDoubleValue();
					else if ("y".equals(coordinate))
						y = parser.getDoubleValue();
					else
						parser.skipChildren();
				}
				tileInfo.origin = new Point(x, y);
			} else if ("lods".equals(name) && parser.getCurrentToken() == JsonToken.START_ARRAY) {
				while (parser.nextToken() != JsonToken.END_ARRAY) {
					tileInfo.lods.add(Lod.fromJson(parser));
				}
			} else {
				parser.skipChildren();
			}
		}
		return tileInfo;
	}

}
