package com.esri.core.internal.model;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * One level of detail of a tiled service: its scale and its resolution in map units per pixel.
 */
public class Lod {

	private double scale;

	private double resolution;

	public double getScale() {
		return scale;
	}

	public double getResolution() {
		return resolution;
	}

	/**
	 * The parser sits on the START_OBJECT and is left on its END_OBJECT.
	 */
	static Lod fromJson(JsonParser parser) throws Exception {
		Lod lod = new Lod();
		while (parser.nextToken() != JsonToken.END_OBJECT) {
			String name = parser.getCurrentName();
			parser.nextToken();
			if ("scale".equals(name)) {
				lod.scale = parser.getDoubleValue();
			} else if ("resolution".equals(name)) {
				lod.resolution = parser.getDoubleValue();
			} else {
				parser.skipChildren();
			}
		}
		return lod;
	}

}
