/*
 * Holds one candidate from a find-address-candidates response: the matched address, an integer
 * score, an attribute map and a Point location kept in the LocatorResult base. Locator.geocode
 * calls the static parse once per element of the candidates array, with the parser on that
 * element's opening brace. Afterwards Locator may assign spatialReference, which toString reads
 * but equals and hashCode ignore.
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
 * An object representing a candidate address returned by the locator task
 *
 */	
public class LocatorGeocodeResult extends LocatorResult
{

	private String address;

	private int score;
	
	/**
	 * Filled only by parse; getAttributes hands back this same map, so changes made through it
	 * also change equals and hashCode.
	 */
	HashMap<String,String> attributes = new HashMap<String, String>();

	/**
	 *  Gets the geocoded address of the result.
	 *  
	 * @return the address of the result.
	 */
	public String getAddress()
	{
		return address;
	}

	/**
	 * Gets the score used to determine if an address can be matched.
	 *  
	 * @return the score of the result.
	 */
	public int getScore()
	{
		return score;
	}

	/**
	 * Gets the attributes of the result.
	 * @return Map of attributes key-value pairs.
	 */
	public Map<String, String> getAttributes()
	{
		return attributes;
	}

	@Override
	public int hashCode()
	{
		// Mixes address, attributes, location and score with multiplier 31, starting from 1, the
		// same four fields equals compares.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((address == null) ? 0 : address.hashCode());
		result = prime * result + ((attributes == null) ? 0 : attributes.hashCode());
		result = prime * result + ((location == null) ? 0 : location.hashCode());
		result = prime * result + score;
		return result;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		
		// Reached only when obj has exactly this class; each field below counts as equal when both
		// are null or equals returns true.
		LocatorGeocodeResult other = (LocatorGeocodeResult) obj;
		if (address == null) {
			if (other.address != null) {
				return false;
			}
		} else if (!address.equals(other.address)) {
			return false;
		}
		if (attributes == null) {
			if (other.attributes != null) {
				return false;
			}
		} else if (!attributes.equals(other.attributes)) {
			return false;
		}
		if (location == null) {
			if (other.location != null) {
				return false;
			}
		} else if (!location.equals(other.location)) {
			return false;
		}
		if (score != other.score) {
			return false;
		}
		return true;
	}
	
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("GeocodeResult [address=");
		builder.append(address);
		builder.append(", location=[");
		// Without a location the brackets stay empty, printing location=[].
		if(location != null)
			builder.append(location.getX()+", "+location.getY());
		builder.append("], score=");
		builder.append(score);
		builder.append(", attributes=");
		builder.append(attributes);
		builder.append(", spatialReference=");
		builder.append("[");
		// parse never sets spatialReference, so a result not passed through Locator.geocode prints
		// spatialReference=[].
		if(spatialReference != null) {
			builder.append(spatialReference.getID());
			builder.append(",");
			builder.append(spatialReference.getText());
		}
		builder.append("]");
		builder.append("]");
		return builder.toString();
	}

	/**
	 * Expects the parser on the candidate's START_OBJECT and leaves it on the matching END_OBJECT,
	 * so the caller's array loop can move to the next candidate.
	 */
	static LocatorGeocodeResult parse(JsonParser jsonParser) throws Exception {
		if (!JsonUtils.isObjectStart(jsonParser)) {
			throw new EsriServiceException("This response cannot be parsed."); 
		}
		
		LocatorGeocodeResult gr = new LocatorGeocodeResult();
		while(jsonParser.nextToken() != JsonToken.END_OBJECT)
		{
			String name = jsonParser.getCurrentName();
			// Steps from the field name to its value; each branch must consume that value fully so
			// the next nextToken lands on a name or the closing brace.
			jsonParser.nextToken();
			
			if ("address".equals(name)) { //$NON-NLS-1$
				gr.address = jsonParser.getText();
			}
			else if ("location".equals(name)) { //$NON-NLS-1$
				gr.location = (Point) GeometryEngine.jsonToGeometry(jsonParser).getGeometry();
			}
			else if ("score".equals(name)) { //$NON-NLS-1$
				gr.score = jsonParser.getIntValue();
			}
			else if ("attributes".equals(name)) { //$NON-NLS-1$
				// Copies each attribute value as text, so {"Score": 100} becomes the entry Score
				// -> "100".
				while (jsonParser.nextToken() != JsonToken.END_OBJECT)
				{
					String key = jsonParser.getCurrentName();
					jsonParser.nextToken();
					gr.attributes.put(key, jsonParser.getText());
				}
			}
			else
			{
				// Unknown keys, scalar or nested, are passed over whole.
				jsonParser.skipChildren();
			}
		}
		
		return gr;
	}

}
