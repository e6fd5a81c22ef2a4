package com.esri.core.internal.model;

import com.esri.core.internal.util.JsonUtils;
import com.esri.core.renderer.Renderer;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * The drawing information of a layer: the renderer its features are drawn with.
 */
public class DrawingInfo {

	private Renderer<?> renderer;

	public Renderer<?> getRenderer() {
		return renderer;
	}

	public void setRenderer(Renderer<?> renderer) {
		this.renderer = renderer;
	}

	/**
	 * The parser sits on the START_OBJECT and is left at the end of the object. A renderer of an
	 * unknown type is null.
	 */
	static DrawingInfo fromJson(JsonParser parser) throws Exception {
		DrawingInfo drawingInfo = new DrawingInfo();
		while (parser.nextToken() != JsonToken.END_OBJECT) {
			String name = parser.getCurrentName();
			parser.nextToken();
			if ("renderer".equals(name) && parser.getCurrentToken() == JsonToken.START_OBJECT) {
				drawingInfo.renderer = JsonUtils.parseRenderer(parser);
			} else {
				parser.skipChildren();
			}
		}
		return drawingInfo;
	}

}
