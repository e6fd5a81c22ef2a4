/*
 * Reads an image service's JSON description into a ServiceInfo in one pass over its top-level
 * keys. fromJson reads each known value from the token after its name and skips any other value
 * with its children, so the parser stays at key level. Keys that are absent leave their defaults:
 * 0, null, or UNKNOWN for the pixel type.
 */
package com.esri.core.internal.model;

import com.esri.core.geometry.MapGeometry;
import com.esri.core.internal.util.JsonUtils;
import com.esri.core.io.EsriServiceException;
import com.esri.core.map.ImageServiceParameters;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * The description of an image service.
 */
public class ServiceInfo {

	private String name;

	private double pixelSizeX;

	private double pixelSizeY;

	private ImageServiceParameters.PIXEL_TYPE pixelType = ImageServiceParameters.PIXEL_TYPE.UNKNOWN;

	private int bandCount;

	private String copyrightText;

	private MapGeometry extent;

	public String getName() {
		return name;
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

	public MapGeometry getExtent() {
		return extent;
	}

	/**
	 * Takes a parser that is not started yet or sits on the START_OBJECT. A missing pixel type, or
	 * one the enum does not name, is UNKNOWN.
	 */
	public static ServiceInfo fromJson(JsonParser parser, String url) throws Exception {
		if (!JsonUtils.isObjectStart(parser))
			throw new EsriServiceException("Unable to parse the service information.");

		ServiceInfo info = new ServiceInfo();
		while (parser.nextToken() != JsonToken.END_OBJECT) {
			String name = parser.getCurrentName();
			// Moves onto the value. For an object or array value, skipChildren then moves to its
			// end, so the next nextToken lands on a key.
			parser.nextToken();
			if ("name".equals(name)) {
				info.name = LayerInfo.text(parser);
			} else if ("pixelSizeX".equals(name)) {
				info.pixelSizeX = parser.getDoubleValue();
			} else if ("pixelSizeY".equals(name)) {
				info.pixelSizeY = parser.getDoubleValue();
			} else if ("pixelType".equals(name)) {
				String type = LayerInfo.text(parser);
				// Matching is exact and case-sensitive on the constant's name, so text in another
				// case, or null text, leaves UNKNOWN.
				for (ImageServiceParameters.PIXEL_TYPE value : ImageServiceParameters.PIXEL_TYPE.values()) {
					if (value.name().equals(type))
						info.pixelType = value;
				}
			} else if ("bandCount".equals(name)) {
				info.bandCount = parser.getIntValue();
			} else if ("copyrightText".equals(name)) {
				info.copyrightText = LayerInfo.text(parser);
			} else if ("extent".equals(name) && parser.getCurrentToken() == JsonToken.START_OBJECT) {
				info.extent = JsonUtils.parseMapGeometry(parser);
			} else {
				parser.skipChildren();
			}
		}
		return info;
	}

}
