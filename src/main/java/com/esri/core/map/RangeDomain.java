package com.esri.core.map;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * Class that represents a RangeDomain. This is a subclass of Domain and is
 * returned in the domains array of the Field.
 */

public class RangeDomain extends Domain {

	private static final long serialVersionUID = 1L;

	private double minValue;
	private double maxValue;

	/**
	 * Constructs a RangeDomain using the parameters provided.
	 * 
	 * @param domainName
	 *            The name of the domain
	 * @param minValue
	 *            The min value of the range
	 * @param maxValue
	 *            The max value of the range
	 */
	public RangeDomain(String domainName, double minValue, double maxValue) {

		// domainName is inherited from Domain and assigned directly.
		super();

		this.domainName = domainName;
		this.minValue = minValue;
		this.maxValue = maxValue;

	}

	/**
	 * minValue and maxValue stay at 0.0 until set by fromJson.
	 */
	public RangeDomain() {
		super();
	}

	/**
	 * Gets the minimum value of the RangeDomain
	 * 
	 * @return The minimum value of the RangeDomain
	 */
	public double getMinValue() {
		return this.minValue;
	}

	/**
	 * Gets the maximum value of the RangeDomain
	 * 
	 * @return The maximum value of the RangeDomain
	 */
	public double getMaxValue() {
		return this.maxValue;
	}

	@Override
	public String toString() {
		return "RangeDomain: [ domainName:" + this.domainName + ", minValue:"
				+ this.minValue + ", maxValue:" + this.maxValue + " ]";
	}

	/**
	 * Deserialize the aov (Array of values) JSON as RangeDomain object.
	 * 
	 * @param parser
	 *            The parser positioned on the start of the array
	 * @return The RangeDomain, or null if the current token is not the start
	 *         of an array
	 * @throws Exception
	 */
	public static RangeDomain fromJson(JsonParser parser) throws Exception {

		// Create a RangeDomain to return with default min and max set to 0
		RangeDomain domain = new RangeDomain();

		// Get the current token value
		JsonToken currentToken = parser.getCurrentToken();

		// Returns null without advancing the parser, so the caller can try another reader on the
		// same token.
		if (currentToken != JsonToken.START_ARRAY) {

			return null;
		}

		// Reads numbers in pairs and overwrites min and max on each pass. For example, [1, 5]
		// gives min 1 and max 5, while [] returns 0 and 0. The parser is left on END_ARRAY.
		do {

			// Get the current token value
			currentToken = parser.nextToken();

			if (currentToken == JsonToken.END_ARRAY)
				return domain;

			// Read the current (possible min value)
			domain.minValue = parser.getDoubleValue();

			// Steps to the second number of the pair.
			parser.nextToken();

			// Read the current (possible max value)
			domain.maxValue = parser.getDoubleValue();

		} while (true);
	}
}
