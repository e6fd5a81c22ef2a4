/*
 * Parameter holding a list of graphics plus a flag for whether the transfer limit was exceeded.
 * fromJson appends graphics from a features array and reads the flag. The request parameters add
 * the flag as a separate entry after the inherited name, type and value. Equality is
 * order-independent over the graphics.
 */
package com.esri.core.tasks.ags.geoprocessing;

import com.esri.core.internal.util.JsonUtils;
import com.esri.core.io.EsriServiceException;
import com.esri.core.map.Graphic;

import java.util.ArrayList;
import java.util.Map;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * A set of graphics.
 */
public class GPRecordSet extends GPParameter {

	private static final long serialVersionUID = 1L;

	private static final String EXCEEDED_TRANSFER_LIMIT_KEY = "exceededTransferLimit";

	private boolean exceededTransferLimit;

	/**
	 * Starts empty, but setGraphics can set it to null; addGraphic and the hash and equality
	 * methods handle that case.
	 */
	private ArrayList<Graphic> graphics = new ArrayList<Graphic>();

	public GPRecordSet(String paramName) {
		this.setParamName(paramName);
		this.dataType = DATATYPE_GPRECORDSET;
	}

	public ArrayList<Graphic> getGraphics() {
		return graphics;
	}

	public void setGraphics(ArrayList<Graphic> graphics) {
		this.graphics = graphics;
	}

	public void addGraphic(Graphic graphic) {
		if (this.graphics == null)
			this.graphics = new ArrayList<Graphic>();
		this.graphics.add(graphic);
	}

	@Override
	public Map<String, String> generateRequestParams() {

		// The inherited map is a LinkedHashMap, so the flag lands after paramName, dataType and
		// value.
		Map<String, String> requestParams = super.generateRequestParams();
		requestParams.put(EXCEEDED_TRANSFER_LIMIT_KEY,
				String.valueOf(exceededTransferLimit));
		return requestParams;
	}

	@Override
	public String generateValueParams() throws Exception {

		return JsonUtils.toJson(this);
	}

	@Override
	public void fromJson(JsonParser jp) throws Exception {
		if (!JsonUtils.isObjectStart(jp))
			throw new EsriServiceException(
					"Unable to parse the Response for this GPRecordSet.");

		while (jp.nextToken() != JsonToken.END_OBJECT) {
			String property = jp.getCurrentName();
			jp.nextToken();
			if ("features".equals(property)) {
				// Each element is parsed from its own start token. Graphics are appended to the
				// existing list, so calling fromJson twice accumulates them.
				while (jp.nextToken() != JsonToken.END_ARRAY) {
					Graphic g = JsonUtils.parseGraphic(jp);
					addGraphic(g);
				}
			} else if ("exceededTransferLimit".equals(property)) {
				exceededTransferLimit = jp.getBooleanValue();
			} else {
				jp.skipChildren();
			}
		}

	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// 1231 and 1237 are the values Boolean.hashCode uses for true and false.
		result = prime * result + (exceededTransferLimit ? 1231 : 1237);
		// Only the list size is hashed, so lists that equals treats as the same whatever their
		// order give equal hashes.
		result = prime * result
				+ ((graphics == null) ? 0 : graphics.size());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		GPRecordSet other = (GPRecordSet) obj;
		if (exceededTransferLimit != other.exceededTransferLimit)
			return false;
		// With equal sizes, containsAll checks that each graphic of the other list is present
		// here, so order does not matter.
		if (graphics == null) {
			if (other.graphics != null)
				return false;
		} else if (other.graphics == null
				|| graphics.size() != other.graphics.size())
			return false;
		else if (!graphics.containsAll(other.graphics))
			return false;
		return true;
	}

}
