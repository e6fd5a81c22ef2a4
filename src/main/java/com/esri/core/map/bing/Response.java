/*
 * Parses one JSON response object from the Bing REST service into its top-level status fields and
 * a single typed list of results. The caller builds the response with the result class, may call
 * setOutSR, and then calls fromJson; the spatial reference is handed to each result while it is
 * parsed, so it must be set first. Each result is created by reflection and then reads its own
 * JSON object. Keys the parser does not know are skipped with all their children.
 */
package com.esri.core.map.bing;

import com.esri.core.internal.util.JsonUtils;
import com.esri.core.io.EsriServiceException;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * The response from the Bing REST service.
 * 
 * @param <V>
 *            The kind of result this response contains.
 */
public class Response<V extends Result> {

	private String authenticationResultCode;
	private URL brandLogoUri;
	private String copyright;

	private int statusCode;
	private String statusDescription;
	private String traceId;

	private List<V> results;
	private Class<V> resultClass;

	/**
	 * -1 is passed unchanged to every result unless setOutSR runs before fromJson.
	 */
	private int outSR = -1;
	
	public String getAuthenticationResultCode() {
		return authenticationResultCode;
	}

	public URL getBrandLogoUri() {
		return brandLogoUri;
	}

	public String getCopyright() {
		return copyright;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public String getStatusDescription() {
		return statusDescription;
	}

	public String getTraceId() {
		return traceId;
	}

	public List<V> getResults() {
		return results;
	}

	public int getOutSR() {
		return outSR;
	}	
	
	/**
	 * Sets the spatial reference passed to each result when it is parsed.
	 * 
	 * @param value
	 *            spatial reference wkid
	 */
	public void setOutSR(int value) {
		// Only results parsed after this call receive the new value.
		outSR = value;
	}	

	public Response(Class<V> resultClass) {
		this.resultClass = resultClass;
	}

	/**
	 * Fills the Response object from a JSON parser.
	 * 
	 * @param parser
	 *            JsonParser
	 * @throws Exception
	 */
	public void fromJson(JsonParser parser) throws Exception {
		if (!JsonUtils.isObjectStart(parser))
			throw new EsriServiceException("This response cannot be parsed.");
		// Each pass reads a key and then advances to its value, and every branch consumes the
		// whole value, so the next token is either the next key or the closing brace.
		while (parser.nextToken() != JsonToken.END_OBJECT) {

			String name = parser.getCurrentName();
			parser.nextToken();
			if ("authenticationResultCode".equals(name))
				authenticationResultCode = parser.getText();
			else if ("brandLogoUri".equals(name))
				brandLogoUri = new URL(parser.getText());
			else if ("copyright".equals(name))
				copyright = parser.getText();
			else if ("statusCode".equals(name))
				statusCode = parser.getIntValue();
			else if ("statusDescription".equals(name))
				statusDescription = parser.getText();
			else if ("traceId".equals(name))
				traceId = parser.getText();
			else if ("resourceSets".equals(name)) {
				// A new list replaces the old one, so a repeated resourceSets key keeps only the
				// last; if the key is absent, results stays null.
				results = new ArrayList<V>();
				while (parser.nextToken() != JsonToken.END_ARRAY) {
					while (parser.nextToken() != JsonToken.END_OBJECT) {
						String name2 = parser.getCurrentName();
						parser.nextToken();
						// Results from every resource set are flattened into one list in order;
						// for example, sets with 2 and 3 resources give 5 results.
						if ("resources".equals(name2))
							while (parser.nextToken() != JsonToken.END_ARRAY) {
								// newInstance needs an accessible no-argument constructor; any
								// failure propagates out of fromJson.
								V result = resultClass.newInstance();
								// The parser sits on the resource's start token, and
								// result.fromJson must consume it through its end token for this
								// loop to stay aligned.
								result.fromJson(parser, outSR);
								results.add(result);
							}
						else
							parser.skipChildren();
					}
				}
			} else
				parser.skipChildren();
		}
	}	
}
