package com.esri.core.tasks.ags.geocode;

import com.esri.core.geometry.SpatialReference;
import com.esri.core.internal.util.JsonUtils;
import com.esri.core.io.EsriServiceException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * Metadata of geocode service
 *
 */
public class LocatorServiceInfo 
{

	/**
	 * The getters return these live collections, so caller changes alter this object.
	 */
	private List<LocatorFieldInfo> addressFields = new ArrayList<LocatorFieldInfo>();
    private List<LocatorFieldInfo> candidateFields = new ArrayList<LocatorFieldInfo>();
    private List<LocatorFieldInfo> intersectionCandidateFields = new ArrayList<LocatorFieldInfo>();
    private Map<String, String> locatorProperties = new HashMap<String, String>(); 
	private String serviceDescription;
	private SpatialReference spatialReference;
	
	/**
	 * Gets the description of the locator, which can serve as metadata 
	 * information for the Locator.
	 * 
	 * @return the serviceDescription
	 */
	public String getServiceDescription() {
		return serviceDescription;
	}

	/**
	 * Gets a list of the fields that compose the address. The fields define the address 
	 * representation used to geocode the various input address field values.
	 * 
	 * @return the addressFields
	 */
	public List<LocatorFieldInfo> getAddressFields() {
		return addressFields;
	}
	
	/**
	 * Gets a list of the additional fields returned for a single-field geocoding.
	 * 
	 * @return the candidateFields
	 */
	public List<LocatorFieldInfo> getCandidateFields() {
		return candidateFields;
	}
	
    /**
     * Gets a list of the additional fields returned for an intersection address geocoding.
     * 
     * @return the intersectionCandidateFields
     */
    public List<LocatorFieldInfo> getIntersectionCandidateFields() {
		return intersectionCandidateFields;
	}

    /**
     * Returns the spatial reference.
     * 
     * @return spatial reference.
     */

    public SpatialReference getSpatialReference() {
		return spatialReference;
	}
	
    /**
     * Returns the locator properties hash map.
     * 
     * @return locatorProperties
     */
    public Map<String, String> getLocatorProperties() {
		return locatorProperties;
	}

    /**
     * Keys may come in any order, and unknown keys are skipped whole. Lists stay empty and the
     * strings stay null when their keys are absent.
     */
    static LocatorServiceInfo parse(JsonParser jsonParser) throws Exception {

		if (!JsonUtils.isObjectStart(jsonParser)) {
			throw new EsriServiceException("This response cannot be parsed."); 
		}
		
		LocatorServiceInfo result = new LocatorServiceInfo();
		while(jsonParser.nextToken() != JsonToken.END_OBJECT)
		{
			String name = jsonParser.getCurrentName();
			jsonParser.nextToken();

			if ("addressFields".equals(name)) { //$NON-NLS-1$
				// Each step moves to the next element's START_OBJECT. LocatorFieldInfo.parse must
				// leave the parser on that element's end so the END_ARRAY check stays in step.
				while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
					LocatorFieldInfo field = LocatorFieldInfo.parse(jsonParser);
					result.addressFields.add(field);
				}
			}
			else if ("candidateFields".equals(name)) { //$NON-NLS-1$
				while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
					LocatorFieldInfo field = LocatorFieldInfo.parse(jsonParser);
					result.candidateFields.add(field);
				}
			}
			else if ("intersectionCandidateFields".equals(name)) { //$NON-NLS-1$
				while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
                    LocatorFieldInfo field = LocatorFieldInfo.parse(jsonParser);
					result.intersectionCandidateFields.add(field);
				}
			}
			else if ("serviceDescription".equals(name)) { //$NON-NLS-1$
				// Takes the value's text as is.
				result.serviceDescription = jsonParser.getText();
			}
			else if ("spatialReference".equals(name)) { //$NON-NLS-1$
				
				result.spatialReference = SpatialReference.fromJson(jsonParser);
			}
			else if ("locatorProperties".equals(name)) { //$NON-NLS-1$
				// Properties are stored as text, and a later duplicate key overwrites an earlier
				// one.
				while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
					String key = jsonParser.getCurrentName();
					jsonParser.nextToken();
					result.locatorProperties.put(key, jsonParser.getText());
				}
			}
			else
			{
				// skip children
				jsonParser.skipChildren();
			}
		}
		
		return result;
	}

	@Override
	public String toString() {
		return "GeocodeServiceInfo [addressFields=" + addressFields
				+ ", candidateFields=" + candidateFields
				+ ", intersectionCandidateFields="
				+ intersectionCandidateFields + ", locatorProperties="
				+ locatorProperties + ", serviceDescription="
				+ serviceDescription + ", spatialReference="
				+ spatialReference + "]";
	}

}
