/*
 * Holds a reverse-geocode response: the fields of its address object as a string map, plus the
 * matched Point location kept in LocatorResult. Locator.reverseGeocode hands the response parser
 * to the static parse, which walks the top-level object and returns an empty result if that parser
 * is already closed.
 */
package com.esri.core.tasks.ags.geocode;

import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.Point;
import com.esri.core.internal.util.JsonUtils;
import com.esri.core.io.EsriServiceException;

import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * An object representing an address of a rev geocoded point.
 *
 */	
public class LocatorReverseGeocodeResult extends LocatorResult
{

	/**
	 * Keys and values come straight from the response's address object; getAddressFields returns
	 * this map itself.
	 */
	HashMap<String,String> addressFields = new HashMap<String, String>();
	
	/**
	 * Gets the address fields of a matched point.
	 *  
	 * @return Map of the address fields of a matched point.
	 */
	public Map<String, String> getAddressFields()
	{
		return addressFields;
	}

	static LocatorReverseGeocodeResult parse(JsonParser jsonParser) throws Exception {
		LocatorReverseGeocodeResult gr = new LocatorReverseGeocodeResult();
		
		// A closed parser gives a result with no address fields and no location instead of an
		// exception.
		if (jsonParser.isClosed()) {
			return gr;
		}
		
		if (!JsonUtils.isObjectStart(jsonParser)) {
			throw new EsriServiceException("This response cannot be parsed."); 
		}
		
		while(jsonParser.nextToken() != JsonToken.END_OBJECT)
		{
			String name = jsonParser.getCurrentName();
			jsonParser.nextToken();
			
			if ("address".equals(name)) { //$NON-NLS-1$
				// Reads the address object one level deep, storing each value through getText, so
				// {"City": "Redlands"} becomes City -> "Redlands".
				while(jsonParser.nextToken() != JsonToken.END_OBJECT) {
					String key = jsonParser.getCurrentName();
					jsonParser.nextToken();
					gr.addressFields.put(key, jsonParser.getText());
				}
			}
			else if ("location".equals(name)) { //$NON-NLS-1$
				gr.location = (Point) GeometryEngine.jsonToGeometry(jsonParser).getGeometry();
			}
			else
			{
				// Any other key, including nested objects, is skipped whole.
				jsonParser.skipChildren();
			}
		}
		
		return gr;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("LocatorReverseGeocodeResult [addressFields=");
		builder.append(addressFields);
		builder.append(", location=[");
		if(location != null) {
			builder.append(location.getX()+", "+location.getY());
		}
		builder.append("]");
		builder.append("]");
		return builder.toString();
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		// Folds the base-class hash together with addressFields, matching equals, which also
		// checks the base class first.
		int result = super.hashCode();
		result = prime * result
				+ ((addressFields == null) ? 0 : addressFields.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!super.equals(obj)) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		LocatorReverseGeocodeResult other = (LocatorReverseGeocodeResult) obj;
		if (addressFields == null) {
			if (other.addressFields != null) {
				return false;
			}
		} else if (!addressFields.equals(other.addressFields)) {
			return false;
		}
		return true;
	}
	
	
}
