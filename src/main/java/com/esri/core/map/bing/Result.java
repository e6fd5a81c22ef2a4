package com.esri.core.map.bing;

import org.codehaus.jackson.JsonParser;

/**
 * One resource of a map metadata response, read in the given output spatial reference.
 */
public interface Result {

	public void fromJson(JsonParser parser, int wkid) throws Exception;

}
