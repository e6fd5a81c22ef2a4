/*
 * Holds one imagery-metadata result read from a JSON response: the image URL template, its
 * subdomains, tile size, date range and zoom range. fromJson fills the fields in a single pass
 * over one JSON object, and the layer reads them through the getters to build its tile grid and
 * tile URLs.
 */
package com.esri.android.map.bing;

import com.esri.core.internal.util.JsonUtils;
import com.esri.core.io.EsriServiceException;
import com.esri.core.map.bing.Result;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class BingMapsResult implements Result, Serializable {

	  private static final long serialVersionUID = 1L;
	  private String imageUrl;
	  /**
	   * Starts empty rather than null, so a response without subdomains yields a zero-length
	   * array, which getTile rejects with an exception.
	   */
	  private String[] imageUrlSubdomains = new String[0];
	  /**
	   * Stays 0 when the response has no imageWidth, and the same holds for the other int fields.
	   */
	  private int imageWidth;
	  private int imageHeight;
	  private String vintageEnd;
	  private String vintageStart;
	  private int zoomMin;
	  private int zoomMax;

	  public String getImageUrl()
	  {
	    return imageUrl;
	  }

	  public String[] getImageUrlSubdomains() {
	    return imageUrlSubdomains;
	  }

	  public int getImageWidth() {
	    return imageWidth;
	  }

	  public int getImageHeight() {
	    return imageHeight;
	  }

	  public String getVintageEnd() {
	    return vintageEnd;
	  }

	  public String getVintageStart() {
	    return vintageStart;
	  }

	  public int getZoomMin() {
	    return zoomMin;
	  }

	  public int getZoomMax() {
	    return zoomMax;
	  }
	  
	  @Override
	  public void fromJson(JsonParser jsonParser,int WKID)
	    throws Exception
	  {
	    // The parser must be positioned at the start of the object. Otherwise nothing is read and
	    // an exception is thrown.
	    if (!JsonUtils.isObjectStart(jsonParser)) {
			throw new EsriServiceException("This response cannot be parsed.");
		}
	    // Each pass reads a field name and then advances to its value, so every branch below
	    // starts on the value token.
	    while ((jsonParser.nextToken() != JsonToken.END_OBJECT))
	    {
	      String key = jsonParser.getCurrentName();
	      jsonParser.nextToken();

	      if ("imageUrl".equals(key))
	      {
	        imageUrl = jsonParser.getText();
	      }
	      else if ("imageUrlSubdomains".equals(key))
	      {
	          List<String> list = new ArrayList<String>();

    	  // The parser sits on the array start, so each nextToken yields one element until the
    	  // closing bracket. For example, ["a","b"] gives two entries.
    	  while (jsonParser.nextToken() != JsonToken.END_ARRAY)
	          { 
	            list.add(jsonParser.getText());
	          }

	          imageUrlSubdomains = (String[])list.toArray(new String[0]);
	      }
	      else if ("imageWidth".equals(key))
	      {
	        imageWidth = jsonParser.getIntValue();
	      }
	      else if ("imageHeight".equals(key))
	      {
	        imageHeight = jsonParser.getIntValue();
	      }
	      else if ("vintageStart".equals(key))
	      {
	        vintageStart = jsonParser.getText();
	      }
	      else if ("vintageEnd".equals(key))
	      {
	        vintageEnd = jsonParser.getText();
	      }
	      else if ("zoomMin".equals(key))
	      {
	        zoomMin = jsonParser.getIntValue();
	      }
	      else if ("zoomMax".equals(key))
	      {
	        zoomMax = jsonParser.getIntValue();
	      }
	      else{
	        // Unknown fields are skipped whole, including nested objects or arrays, so the later
	        // keys are still read at the right depth.
	        jsonParser.skipChildren();
	      }
	    }
	  }
	  
	  @Override
	  public String toString() {
	    return "BingMapsResult [imageUrl=" + imageUrl + ", imageUrlSubdomains="+Arrays.toString(imageUrlSubdomains)+", imageWidth="+imageWidth+", imageHeight="+imageHeight+", vintageEnd="+vintageEnd+", vintageStart="+vintageStart+", zoomMin="+zoomMin+", zoomMax="+zoomMax+"]";
	}
}
