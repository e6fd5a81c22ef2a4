/*
 * Builds a symbol from the next JSON object in a parser, choosing the class by the value of the
 * object's type key.
 */
package com.esri.core.symbol;

import com.esri.core.internal.util.JsonUtils;
import com.esri.core.io.EsriServiceException;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParser;

public class SymbolHelper {
	public static Symbol createSymbol(JsonParser jsonParser) {
		Symbol symbol = null;
		try {
			if (!JsonUtils.isObjectStart(jsonParser)) {
				throw new EsriServiceException("This symbol cannot be parsed.");
			}
			
			JsonNode node = JsonUtils.readTree(jsonParser);
			JsonNode typeNode = node.get("type");
			
			if (typeNode != null) {
				String type = typeNode.getTextValue();
				if (type != null) {
					if (PictureMarkerSymbol.TYPE.equals(type)) {
						symbol = new PictureMarkerSymbol(node);
					} else if (SimpleFillSymbol.TYPE.equals(type)) {
						symbol = new SimpleFillSymbol(node);
					} else if (SimpleLineSymbol.TYPE.equals(type)) {
						symbol = new SimpleLineSymbol(node);
					} else if (SimpleMarkerSymbol.TYPE.equals(type)) {
						symbol = new SimpleMarkerSymbol(node);
					} else if ("esriTS".equals(type)) {
						symbol = new TextSymbol(node);
					}
				}
			}
		} catch(Exception e) {
			// Each failure is printed and swallowed: input that is not an object, a missing or
			// unknown type, or a constructor that throws all give null, so callers must check the
			// result.
			e.printStackTrace();
		}
		return symbol;
	}
}
