package com.esri.core.map;

import com.esri.core.internal.util.JsonUtils;

import java.io.Serializable;
import java.util.Map;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * Feature Template class can be used to initialize the default attributes and the symbology representing the feature being drawn.
 */

public class FeatureTemplate implements Serializable
{

    /**
	 * Serial version identifier
	 */
	private static final long serialVersionUID = 1L;
	private String name; //Name of the feature template.
	private String description; //Description of the feature template.
	private Map<String,Object> prototype; //Represents the initial values for attributes.
	
	/**
	 * The constant names are matched exactly against the JSON "drawingTool" text by valueOf.
	 * Renaming a constant stops that text from parsing.
	 */
	public enum DRAWING_TOOL { //The type of tool associated with the feature template
		esriFeatureEditToolNone,
		esriFeatureEditToolPoint,
		esriFeatureEditToolLine,
		esriFeatureEditToolPolygon,
		esriFeatureEditToolAutoCompletePolygon,
		esriFeatureEditToolCircle,
		esriFeatureEditToolEllipse,
		esriFeatureEditToolRectangle,
		esriFeatureEditToolFreehand,
		esriFeatureEditToolTriangle,
		esriFeatureEditToolLeftArrow,
		esriFeatureEditToolRightArrow,
		esriFeatureEditToolUpArrow,
		esriFeatureEditToolDownArrow,
		esriFeatureEditToolText
	};
	
	private DRAWING_TOOL drawingTool;

	/**
	 * get the name of a feature template.
	 * @return
	 */
	public String getName() {
		return name;
	}
	
	/**
	 * get the description of a feature template.
	 * @return
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * get the prototype of the template
	 * @return
	 */
	public Map<String,Object> getPrototype() {
		return prototype;
	}

	/**
	 * get the drawing tool type of the template
	 * @return
	 */
	public DRAWING_TOOL getDrawingTool() {
		return drawingTool;
	}

	
	/**
	 * fromJson parses FeatureTemplate information from a JSON response.
	 * @param parser The JsonParser parser used for the parser.
	 * @return The FeatureTemplate information.
	 */
	public static FeatureTemplate fromJson(JsonParser parser) throws Exception {
		FeatureTemplate featureTemplate = null;
		

		// The caller must already have moved the parser onto the object. Any other token gives
		// null, and nothing is consumed.
		if (parser.getCurrentToken() != JsonToken.START_OBJECT)
			return null;
		
		featureTemplate = new FeatureTemplate();

		while (parser.nextToken() != JsonToken.END_OBJECT) {
			final String fieldName = parser.getCurrentName();
			parser.nextToken();

			if ("name".equals(fieldName))
				featureTemplate.name = parser.getText();

			else if ("description".equals(fieldName))
				featureTemplate.description = parser.getText();

			else if ("drawingTool".equals(fieldName)) {
				// valueOf throws IllegalArgumentException for text that is not a constant name in
				// the same case.
				String drawTool = parser.getText();
				if (parser.getCurrentToken() != JsonToken.VALUE_NULL && drawTool != null)
					featureTemplate.drawingTool = DRAWING_TOOL.valueOf(drawTool);

			} else if ("prototype".equals(fieldName)) {
				// The prototype is read as a graphic, and only its attributes are kept. Its
				// geometry and symbol are dropped.
				Graphic proto = JsonUtils.parseGraphic(parser);
				if (proto != null)
					featureTemplate.prototype = proto.getAttributes();

			} else
				parser.skipChildren();
		}

		return featureTemplate;
	}


	
}
