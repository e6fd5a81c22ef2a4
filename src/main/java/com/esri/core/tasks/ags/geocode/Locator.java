package com.esri.core.tasks.ags.geocode;

import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.internal.net.request.JsonRequest;
import com.esri.core.internal.net.request.RequestBase;
import com.esri.core.internal.util.JsonUtils;
import com.esri.core.io.EsriSecurityException;
import com.esri.core.io.EsriServiceException;
import com.esri.core.io.UserCredentials;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
* The Locator object provides access to a geocode service.
* <p>
* Geocoding is the process of assigning a location, usually in the form of 
* coordinates, to an address by comparing the descriptive location elements in 
* the address to those present in the reference data set. An address can be a 
* house number, street name, postal code, or some combination of these items. 
* The reference dataset, also called the address locator, stores address 
* attributes, including the following:
* <ul>
* <li>The name of each street
* <li>The address ranges on both sides of each street
* <li>The postal code for each street
* </ul>
*/
public class Locator
{

	private String url;

	/**
	 * Creates geocoding service from the specified url. 
	 *
	 * @param url of the geocoding service
	 */
	public Locator(String url) 
	{
		this.url = url;
	}

	/**
	 * Creates geocoding service from the specified url. 
	 *
	 * @param url  of the geocoding service
	 * @param credentials  user credentials for the geocoding service
	 * @throws EsriSecurityException
	 */
	public Locator(String url, UserCredentials credentials) throws EsriSecurityException
	{
		this.url = url;
		// Credentials are registered under this url before any request is made.
		RequestBase.registerCredentials(url, credentials);
	}

	/**
	 * The URL of the service.  
	 * @return the url of the service
	 */
	public String getUrl()
	{
		return this.url;
	}
	

	/**
	 * The service provides metadata about its configuration and 
	 * the available operations. 
	 * @return information about the service.
	 * @throws Exception
	 */
	public LocatorServiceInfo getInfo() throws Exception
	{
		// Null params: a plain request to the service root, whose response is parsed as the
		// service info.
		JsonParser jsonParser = JsonRequest.execute(url, (Map<String, String>) null);
		return LocatorServiceInfo.parse(jsonParser); 
	}

	/**
	 * Returns the address candidates that match the given address fields.
	 *
	 * @param address components map.
	 * @param outAttributes additional fields to be included in the result, may be null.
	 * @return a list of geocoded location results.
	 * @throws Exception
	 */
	public List<LocatorGeocodeResult> geocode(Map<String, String> address, List<String> outAttributes) throws Exception 
	{
		// -1 leaves outSR out of the request.
		return geocode(address, outAttributes, -1);

	}

	/**
	 * Returns the address candidates that match the given address fields.
	 *
	 * @param address address components map.
	 * @param outAttributes  additional fields to be included in the result, may be null.
	 * @param outSR spatial reference for the returned geocoded locations, or -1
	 *   to leave it unspecified.
	 * @return geocoded location results.
	 * @throws Exception
	 */
	public List<LocatorGeocodeResult> geocode(Map<String, String> address, List<String> outAttributes, int outSR) throws Exception 
	{
		String url = this.url + "/findAddressCandidates"; //$NON-NLS-1$
		Map<String, String> params = findAddressParams(address, outAttributes, outSR); 

		JsonParser jsonParser = JsonRequest.execute(url, params);

		if (!JsonUtils.isObjectStart(jsonParser)) {
			throw new EsriServiceException("This response cannot be parsed."); 
		}			
		
		List<LocatorGeocodeResult> gr = new ArrayList<LocatorGeocodeResult>();
		SpatialReference spatialReference = null;
		// Top-level keys may arrive in any order. Candidates parsed after spatialReference get it
		// at 543, and earlier ones get it at 550.
		while(jsonParser.nextToken() != JsonToken.END_OBJECT)
		{
			String name = jsonParser.getCurrentName();
			jsonParser.nextToken();
			
			if ("candidates".equals(name)) { //$NON-NLS-1$
				// Each step moves to a candidate's START_OBJECT; LocatorGeocodeResult.parse
				// consumes it through its END_OBJECT.
				while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
					LocatorGeocodeResult result = LocatorGeocodeResult.parse(jsonParser);
					if(spatialReference != null) {
						result.spatialReference = spatialReference;
					}
					gr.add(result);
				}
			} else if ("spatialReference".equals(name)) {
				spatialReference = SpatialReference.fromJson(jsonParser);
				if(!gr.isEmpty()) {
					for(LocatorGeocodeResult g: gr) {
						g.spatialReference = spatialReference;
					}
				}
			} else {
				// Skips the whole value of any other key, nested content included.
				jsonParser.skipChildren();
			}
		}
	
		return gr;
	}

		/**
		 * Returns the address of the street closest to the specified address.
		 * 
		 * @param point
		 *            The location used to find the address.
		 * @param distance
		 *            The distance used to search.
		 * @return an address component map.
		 * @throws Exception
		 *             Exception thrown if the reverse geocoding request fails.
		 */
	public LocatorReverseGeocodeResult reverseGeocode(Point point, double distance) throws Exception {
		return reverseGeocode(point, distance, -1, -1);
	}

	/**
	 * Returns the address of the street closest to the specified address.
	 * 
	 * @param point
	 *            The location used to find the address.
	 * @param distance
	 *            The distance used to search.
	 * @param inSR
	 *            The input spatial reference of the point, or -1 to send
	 *            plain x,y coordinates.
	 * @param outSR
	 *            The output spatial reference for the locator, or -1 to
	 *            leave it unspecified.
	 * @return an address component map.
	 * @throws Exception
	 *             Exception thrown if the reverse geocoding request fails.
	 */
	public LocatorReverseGeocodeResult reverseGeocode(Point point,
			double distance, int inSR, int outSR) throws Exception {
		String url = this.url + "/reverseGeocode";
		Map<String, String> params = reverseGeocodeParams(point, distance, inSR,
				outSR);
		JsonParser jsonParser = JsonRequest.execute(url, params);
		LocatorReverseGeocodeResult geocodeResult = LocatorReverseGeocodeResult
				.parse(jsonParser);
		return geocodeResult;
	}

	private static Map<String, String> reverseGeocodeParams(Point point,
			double distance,
			int inSR,
			int outSR) {

		Map<String, String> params = new LinkedHashMap<String, String>();
		String inPt;
		if (inSR == -1) {
			// -1 sends plain coordinates, e.g. x 10.5 and y 20 give "10.5,20.0".
			inPt = point.getX() + "," + point.getY();
		} else {
			// Otherwise sends geometry JSON that carries the inSR spatial reference.
			inPt = GeometryEngine.geometryToJson(inSR, point);
		}

		params.put("location", inPt); 
		// Double text form, e.g. 100 gives "100.0".
		params.put("distance", String.valueOf(distance));

		if (outSR != -1) {
			params.put("outSR", String.valueOf(outSR));
		}

		return params;
	}

	private static Map<String, String> findAddressParams(
			Map<String, String> address,
			List<String> outFields,
			int outSR
			) {
		Map<String, String> params = new LinkedHashMap<String, String>();
		// Address entries go in first, so outFields or outSR replace any same-named address key. A
		// null address throws NullPointerException.
		params.putAll(address);

		// A null or empty list leaves outFields out entirely.
		if (outFields != null && outFields.size() > 0) {
			StringBuilder val = new StringBuilder();
			for (String field : outFields) {
				val.append(field);
				val.append(",");
			}
			// Drops the trailing comma, e.g. ["Addr", "Score"] gives "Addr,Score".
			val.delete(val.length() - 1, val.length());
			params.put("outFields", val.toString());
		} 
		
		if (outSR != -1) {
			params.put("outSR", String.valueOf(outSR));
		}
		
		return params;
	}

}
