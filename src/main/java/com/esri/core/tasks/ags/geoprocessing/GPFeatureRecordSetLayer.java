/*
 * Holds a feature set parameter, made of one geometry type, one spatial reference and a list of
 * graphics, in the JSON shape a geoprocessing request sends and a response returns.
 * generateValueParams writes the type name, the wkid of the spatial reference when one is set, and
 * each graphic as raw JSON from JsonUtils.graphicToJson. fromJson walks an object's keys, maps the
 * type name back, reads the spatial reference and appends each feature to graphics.
 */
package com.esri.core.tasks.ags.geoprocessing;

import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.internal.util.JsonUtils;
import com.esri.core.io.EsriServiceException;
import com.esri.core.map.Graphic;

import java.io.StringWriter;
import java.util.ArrayList;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * A set of features of one geometry type in one spatial reference.
 */
public class GPFeatureRecordSetLayer extends GPParameter {

	private static final long serialVersionUID = 1L;

	private Geometry.Type geometryType;

	private SpatialReference spatialReference;

	/**
	 * fromJson appends to this list without clearing it, so parsing twice into one instance keeps
	 * the features of both responses.
	 */
	private ArrayList<Graphic> graphics = new ArrayList<Graphic>();

	public GPFeatureRecordSetLayer(String paramName) {
		this.setParamName(paramName);
		this.dataType = DATATYPE_GPFEATURERECORDSETLAYER;
	}

	/**
	 * The value is {"geometryType":..,"spatialReference":{"wkid":..},"features":[..]}, each
	 * geometry written in the set's spatial reference.
	 */
	@Override
	public String generateValueParams() throws Exception {
		StringWriter writer = new StringWriter();
		JsonGenerator generator = JsonUtils.createJsonGeneratorForWriter(writer);
		generator.writeStartObject();
		JsonUtils.writeStringField(generator, "geometryType", JsonUtils.geometryTypeToName(geometryType));
		// Without a spatial reference the key is left out and graphicToJson is given null.
		if (spatialReference != null) {
			generator.writeObjectFieldStart("spatialReference");
			generator.writeNumberField("wkid", spatialReference.getID());
			generator.writeEndObject();
		}
		generator.writeArrayFieldStart("features");
		for (Graphic graphic : graphics) {
			// writeRawValue inserts the graphic's JSON text as it is, so it must already be a
			// complete JSON value.
			generator.writeRawValue(JsonUtils.graphicToJson(graphic, spatialReference));
		}
		generator.writeEndArray();
		generator.writeEndObject();
		generator.close();
		return writer.toString();
	}

	@Override
	public void fromJson(JsonParser jp) throws Exception {
		if (!JsonUtils.isObjectStart(jp))
			throw new EsriServiceException(
					"Unable to parse the Response for this GPFeatureRecordSetLayer.");
		while (jp.nextToken() != JsonToken.END_OBJECT) {
			String property = jp.getCurrentName();
			jp.nextToken();
			if ("geometryType".equals(property)) {
				geometryType = JsonUtils.geometryTypeFromName(jp.getText());
			} else if ("spatialReference".equals(property)) {
				spatialReference = SpatialReference.fromJson(jp);
			} else if ("features".equals(property) && jp.getCurrentToken() == JsonToken.START_ARRAY) {
				// Each element is parsed with the parser on its own start token; a features value
				// that is not an array falls to skipChildren instead.
				while (jp.nextToken() != JsonToken.END_ARRAY) {
					graphics.add(JsonUtils.parseGraphic(jp));
				}
			} else {
				jp.skipChildren();
			}
		}
	}

}
