package com.esri.core.map;

import com.esri.core.internal.util.JsonUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * Feature type represents a unique type of feature a configured in a feature
 * layer
 */

public class FeatureType implements Serializable {

	/**
	 * Serial version identifier
	 */
	private static final long serialVersionUID = 1L;
	private String id;
	private String name;
	/**
	 * Keyed by the names under the JSON "domains" object. The map passed to the constructor is
	 * stored and returned as is, not copied.
	 */
	private HashMap<String, Domain> domains;

	private List<FeatureTemplate> templates;

	/**
	 * Constructor with required parameters
	 * @param id Feature Type Id
	 * @param name Feature Type Name
	 * @param domains The domain names associated with the feature types
	 * 					for the attribute field values. 
	 */
	public FeatureType(String id, String name,
			HashMap<String, Domain> domains) {
		this.id = id;
		this.name = name;
		this.domains = domains;
	}

	/**
	 * empty constructor
	 */
	public FeatureType() {
	}

	

	/**
	 * get domains
	 * @return
	 */
	public HashMap<String, Domain> getDomains() {
		return domains;
	}

	/**
	 * get feature type id
	 * @return
	 */
	public String getId() {
		return this.id;
	}

	/**
	 * get name
	 * @return
	 */
	public String getName() {
		return this.name;
	}

	/**
	 * get templates.
	 * @return
	 */
	public FeatureTemplate[] getTemplates() {
		// Returns a new array each call, but the FeatureTemplate objects are shared.
		return templates == null ? null : templates
				.toArray(new FeatureTemplate[0]);
	}

	private void setTemplates(List<FeatureTemplate> templates) {
		this.templates = templates;
	}

	/*
	 * print out some info about the FeatureType.
	 * 
	 */
	@Override
	public String toString() {
		return "Type: [ id: " + this.id + ", name: " + this.name
				+ ", domains: " + this.domains + "]";
	}

	/**
	 * fromJson parses FeatureType information from a JSON response.
	 * 
	 * @param parser
	 *            The JSON reader to read the stream as a FeatureType
	 * @return A FeatureType
	 */
	public static FeatureType fromJson(final JsonParser parser) throws Exception {

		FeatureType featuretype = null;

		if (!JsonUtils.isObjectStart(parser))
			return null;

		featuretype = new FeatureType();

		while (parser.nextToken() != JsonToken.END_OBJECT) {
			final String fieldName = parser.getCurrentName();
			parser.nextToken();
			if ("id".equals(fieldName)) {
				featuretype.id = parser.getText();
			}

			else if ("name".equals(fieldName)) {
				featuretype.name = parser.getText();
			}

			else if ("domains".equals(fieldName)) {
				featuretype.domains = parseDomains(parser);
			} else if ("templates".equals(fieldName)) {
				// parsing Templates
				if (parser.getCurrentToken() == JsonToken.START_ARRAY) {
					featuretype.templates = new ArrayList<FeatureTemplate>();
					while (parser.nextToken() != JsonToken.END_ARRAY) {
						// FeatureTemplate.fromJson needs a START_OBJECT token. A non-object entry
						// adds null to the list.
						featuretype.templates.add(FeatureTemplate
								.fromJson(parser));
					}
				}
			} else {
				parser.skipChildren();
			}
		}
		return featuretype;
	}

	
	
	/**
	 * Returns null when the value is not an object, for example JSON null. Otherwise each key maps
	 * to its parsed Domain, and a repeated key keeps the later one.
	 */
	private static HashMap<String, Domain> parseDomains( JsonParser parser ) throws Exception
	{
		HashMap<String, Domain> domains = new HashMap<String, Domain>();

			if (!JsonUtils.isObjectStart(parser))
				return null;

	        while (parser.nextToken() != JsonToken.END_OBJECT) 
	        {
	            final String fieldName = parser.getCurrentName();
	            parser.nextToken();
	            domains.put( fieldName, Domain.fromJson( parser ) );
	        }

	        return domains;
	}

}
