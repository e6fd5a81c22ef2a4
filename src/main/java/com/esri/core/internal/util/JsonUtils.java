/*
 * Static helpers that convert map data between Jackson JSON, Java objects and serialization
 * streams, shared across the core classes. Parsing entry points take a JsonParser positioned by
 * the caller, usually on START_OBJECT, and either stream through tokens or read a whole tree with
 * the shared objectMapper. Renderer and symbol parsing read a tree, look at its "type" text and
 * build the matching class through its JsonNode constructor. Paired get/write field helpers read
 * from a JsonNode and write through a JsonGenerator in matching layouts, and the shared
 * jsonFactory backs the parser and generator factories.
 */
package com.esri.core.internal.util;

import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.MapGeometry;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.map.Graphic;
import com.esri.core.renderer.Renderer;
import com.esri.core.symbol.Symbol;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.StringWriter;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;
import org.codehaus.jackson.map.MappingJsonFactory;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ArrayNode;

public final class JsonUtils implements Serializable {
	private static final String POINT_TYPE = "esriGeometryPoint";
	private static final String MULTIPOINT_TYPE = "esriGeometryMultipoint";
	private static final String POLYLINE_TYPE = "esriGeometryPolyline";
	private static final String POLYGON_TYPE = "esriGeometryPolygon";
	private static final String ENVELOPE_TYPE = "esriGeometryEnvelope";
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Shared across all calls; readTree, parseRenderer and parseSymbol all read through this one
	 * mapper.
	 */
	static final ObjectMapper objectMapper = new ObjectMapper();
	
	/**
	 * Backs createJsonGeneratorForWriter, createJsonParserFromString and
	 * createJsonParserFromBytes.
	 */
	static final JsonFactory jsonFactory = new JsonFactory();
	
    /**
     * Same instance or both null gives true, and exactly one null gives false. If both IDs are
     * positive, equal IDs match, and so do any two of the four IDs accepted by isWebMercatorWkid.
     * For example, 3857 and 102100 match. Otherwise, including positive but different IDs such as
     * 4326 and 3857, the result falls to a text comparison, which is false when either text is
     * null.
     */
    public static final boolean isSameSpatialReference(SpatialReference sRef1, SpatialReference sRef2) {
        boolean result = false;
        
        if(sRef1 == sRef2) return true;
        if(sRef1 == null || sRef2 == null) return false;
        
        if((sRef1.getID() > 0) && (sRef2.getID() > 0)) {
            if(sRef1.getID() == sRef2.getID()) {
                return true;
            }
            else if(isWebMercatorWkid(sRef1.getID()) && 
		    		isWebMercatorWkid(sRef2.getID())) {
		    	return true;
		    }
        }
        
        // fall back to comparing the well-known text
        if(sRef1.getText() != null && sRef2.getText() != null) {
        	result = sRef1.getText().equals(sRef2.getText());
        }
        
        return result;
    }

    private static final boolean isWebMercatorWkid(int wkid) {
    	return (wkid == 102113) || (wkid == 3785) || (wkid == 102100) || (wkid == 3857);
    }
    
    /**
     * Returns at once unless the parser sits on START_OBJECT. Each pass reads the field name, then
     * advances to its value and stores it by token type. Integers become Integer, floats become
     * Double and booleans become Boolean, while null is stored under its key. Any other token is
     * stored as its text. The parser is left on the closing END_OBJECT.
     */
    public static final void parseJsonMap(JsonParser parser, Map<String, Object> map) throws IOException {
    	if(parser.getCurrentToken() != JsonToken.START_OBJECT) return;
    	
		while(parser.nextToken() != JsonToken.END_OBJECT)
    	{
    		String fieldName = parser.getCurrentName();
    		
    		parser.nextToken();
    		
    		try {
    			if(parser.getCurrentToken() == JsonToken.VALUE_NUMBER_INT) {
    				map.put(fieldName, parser.getIntValue());
    			} else if(parser.getCurrentToken() == JsonToken.VALUE_NUMBER_FLOAT) {
    				map.put(fieldName, parser.getDoubleValue());
    			} else if(parser.getCurrentToken() == JsonToken.VALUE_FALSE || parser.getCurrentToken() == JsonToken.VALUE_TRUE) {
    				map.put(fieldName, parser.getBooleanValue());
    			} else if(parser.getCurrentToken() == JsonToken.VALUE_NULL) {
    				map.put(fieldName, null);
    			} else {
    				map.put(fieldName, parser.getText());
    			}
    		} catch (JsonParseException xJParse) {
    			if(parser.getCurrentToken() == JsonToken.VALUE_NUMBER_INT)	{
    				map.put(fieldName, parser.getLongValue());
    			} else {
    				map.put(fieldName, parser.getText());
    			}
    		}
    	}

    }
    
    /**
     * Writes a count followed by alternating key and value objects. A null map is written as count
     * 0, so readSerializedMap must be called in the same stream position to read it back.
     */
    public static final void writeSerializedMap(ObjectOutputStream out, Map<String, Object> map) throws IOException {
    	if(map == null) {
    		out.writeInt(0);
    	} else {
	    	out.writeInt(map.size());
			for(Map.Entry<String, Object> entry : map.entrySet()) {
				out.writeObject(entry.getKey());
				out.writeObject(entry.getValue());
			}
    	}
    }
    
    /**
     * Reads the layout written by writeSerializedMap. A count of 0, including one written for a
     * null map, returns an empty map rather than null. LinkedHashMap keeps the entries in the
     * order they were written.
     */
    public static final Map<String, Object> readSerializedMap(ObjectInputStream in) throws IOException, ClassNotFoundException {
    	Map<String, Object> result = new LinkedHashMap<String, Object>();
    	int count = in.readInt();
    	if(count <= 0) return result;
    	
    	for(int i = 0; i < count; i++) {
    		String key = (String)in.readObject();
    		Object value = in.readObject();
    		result.put(key, value);
    	}
    	
    	return result;
    }
    
	/**
	 * A null parser gives null instead of an exception.
	 */
	public static final JsonNode readTree(JsonParser parser)	throws Exception {
		return parser == null ? null : objectMapper.readTree(parser);
	}
	
	/**
	 * When the parser has not read any token yet, this advances it one token as a side effect.
	 * Callers then continue from START_OBJECT without calling nextToken again.
	 */
	public static final boolean isObjectStart(JsonParser parser) throws Exception {
		if(parser.getCurrentToken() == null) {
			return parser.nextToken() == JsonToken.START_OBJECT;
		}
		
		return parser.getCurrentToken() == JsonToken.START_OBJECT;
	}
		
	/**
	 * Closing the generator flushes its output into the StringWriter, so the buffer is only
	 * complete after close.
	 */
	public static final String toJson(Object object) throws Exception {
		StringWriter writer = new StringWriter();
		
		JsonGenerator generator = new MappingJsonFactory().createJsonGenerator(writer);
		
		generator.writeObject(object);
		generator.close();
		writer.close();
		
		return writer.getBuffer().toString();
	}
	
	private static String toJsonWithMapper(Object object) throws Exception {
		StringWriter writer = new StringWriter();
		
		ObjectMapper objMapper = new ObjectMapper();
		JsonGenerator generator = new MappingJsonFactory().createJsonGenerator(writer);
		
		objMapper.writeValue(generator, object);
		generator.close();
		writer.close();
		
		return writer.getBuffer().toString();
	}
	
	/**
	 * A null array gives null, an empty array gives "", and a null separator falls back to a
	 * single space. For example, {1, "a", null} joined with "," gives "1,a,null", since each
	 * element is appended through its string form.
	 */
	public static final String join(Object[] array, String separator) throws Exception {
		StringBuilder builder = null;
		
		if(array != null) {
			builder = new StringBuilder();
			boolean firstIter = true;
			
			for(Object object : array) {
				if(!firstIter) {
					builder.append(separator == null ? " " : separator);
				} else {
					firstIter = false;
				}
				
				builder.append(object);
			}
		}
		
		return builder == null ? null : builder.toString();
	}
	
	/**
	 * Drops the spatial reference that GeometryEngine parsed alongside the geometry. Use
	 * parseMapGeometry when that reference is needed.
	 */
	public static final Geometry parseGeometry(JsonParser parser) {
		MapGeometry mapGeometry = GeometryEngine.jsonToGeometry(parser);
		return mapGeometry == null ? null : mapGeometry.getGeometry();
	}

	public static final MapGeometry parseMapGeometry(JsonParser parser) {
		return GeometryEngine.jsonToGeometry(parser);
	}
	
	/**
	 * Inverse of geometryTypeToName over the same five names. Any other name, including null,
	 * gives null.
	 */
	public static final Geometry.Type geometryTypeFromName(String name) {
		return POINT_TYPE.equals(name) ? Geometry.Type.Point :
			MULTIPOINT_TYPE.equals(name) ? Geometry.Type.MultiPoint :
				POLYLINE_TYPE.equals(name) ? Geometry.Type.Polyline :
					POLYGON_TYPE.equals(name) ? Geometry.Type.Polygon :
						ENVELOPE_TYPE.equals(name) ? Geometry.Type.Envelope :
							null;
	}
	
	public static final String geometryTypeToName(Geometry.Type type) {
		String result = null;
		
		if(Geometry.Type.Point.equals(type)) {
			result = POINT_TYPE;
		} else if(Geometry.Type.MultiPoint.equals(type)) {
			result = MULTIPOINT_TYPE;
		} else if(Geometry.Type.Polyline.equals(type)) {
			result = POLYLINE_TYPE;
		} else if(Geometry.Type.Polygon.equals(type)) {
			result = POLYGON_TYPE;
		} else if(Geometry.Type.Envelope.equals(type)) {
			result = ENVELOPE_TYPE;
		}
		
		return result;
	}
	
	/**
	 * Reads the whole current value as a tree, then picks the renderer class from its "type" text
	 * and calls that class's public constructor taking a JsonNode. A missing node, a missing
	 * "type" or an unlisted type gives null. Constructor failures propagate as exceptions from
	 * newInstance.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static final Renderer<?> parseRenderer(JsonParser parser) throws Exception {
		JsonNode node = objectMapper.readTree(parser);
		
		JsonNode typeNode = node == null ? null : node.get("type");
		
		if(typeNode != null) {
			String type = typeNode.getTextValue();
			
			if("simple".equals(type)) {
				Class clazz = Class.forName("com.esri.core.renderer.SimpleRenderer");
				Constructor ci = clazz.getConstructor(JsonNode.class);
				return (Renderer)ci.newInstance(node);
			}
			
			if("uniqueValue".equals(type)) {
				Class clazz = Class.forName("com.esri.core.renderer.UniqueValueRenderer");
				Constructor ci = clazz.getConstructor(JsonNode.class);
				return (Renderer)ci.newInstance(node);
			}
			
			if("classBreaks".equals(type)) {
				Class clazz = Class.forName("com.esri.core.renderer.ClassBreaksRenderer");
				Constructor ci = clazz.getConstructor(JsonNode.class);
				return (Renderer)ci.newInstance(node);
			}
		}
		
		return null;
	}

	/**
	 * Same dispatch as parseRenderer, over the five symbol type codes listed below. Any other code
	 * gives null, and the parser is consumed through the end of the read value either way.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static final Symbol parseSymbol(JsonParser parser) throws Exception {
		JsonNode node = objectMapper.readTree(parser);
		
		JsonNode typeNode = node == null ? null : node.get("type");
		
		if(typeNode != null) {
			String type = typeNode.getTextValue();
			
			if("esriTS".equals(type)) {
				Class clazz = Class.forName("com.esri.core.symbol.TextSymbol");
				Constructor ci = clazz.getConstructor(JsonNode.class);
				return (Symbol)ci.newInstance(node);
			}
			
			if("esriSMS".equals(type)) {
				Class clazz = Class.forName("com.esri.core.symbol.SimpleMarkerSymbol");
				Constructor ci = clazz.getConstructor(JsonNode.class);
				return (Symbol)ci.newInstance(node);
			}
			
			if("esriSLS".equals(type)) {
				Class clazz = Class.forName("com.esri.core.symbol.SimpleLineSymbol");
				Constructor ci = clazz.getConstructor(JsonNode.class);
				return (Symbol)ci.newInstance(node);
			}
			
			if("esriSFS".equals(type)) {
				Class clazz = Class.forName("com.esri.core.symbol.SimpleFillSymbol");
				Constructor ci = clazz.getConstructor(JsonNode.class);
				return (Symbol)ci.newInstance(node);
			}
			
			if("esriPMS".equals(type)) {
				Class clazz = Class.forName("com.esri.core.symbol.PictureMarkerSymbol");
				Constructor ci = clazz.getConstructor(JsonNode.class);
				return (Symbol)ci.newInstance(node);
			}

		}
		
		return null;
	}

    /**
     * Builds a symbol from an already-read node, with the same type codes and the same null
     * results as parseSymbol.
     */
    @SuppressWarnings({ "rawtypes", "unchecked" })
	private static final Symbol symbolFromNode(JsonNode node) throws Exception {
		JsonNode typeNode = node == null ? null : node.get("type");
		
		if(typeNode != null) {
			String type = typeNode.getTextValue();
			
			if("esriTS".equals(type)) {
				Class clazz = Class.forName("com.esri.core.symbol.TextSymbol");
				Constructor ci = clazz.getConstructor(JsonNode.class);
				return (Symbol)ci.newInstance(node);
			}
			
			if("esriSMS".equals(type)) {
				Class clazz = Class.forName("com.esri.core.symbol.SimpleMarkerSymbol");
				Constructor ci = clazz.getConstructor(JsonNode.class);
				return (Symbol)ci.newInstance(node);
			}
			
			if("esriSLS".equals(type)) {
				Class clazz = Class.forName("com.esri.core.symbol.SimpleLineSymbol");
				Constructor ci = clazz.getConstructor(JsonNode.class);
				return (Symbol)ci.newInstance(node);
			}
			
			if("esriSFS".equals(type)) {
				Class clazz = Class.forName("com.esri.core.symbol.SimpleFillSymbol");
				Constructor ci = clazz.getConstructor(JsonNode.class);
				return (Symbol)ci.newInstance(node);
			}
			
			if("esriPMS".equals(type)) {
				Class clazz = Class.forName("com.esri.core.symbol.PictureMarkerSymbol");
				Constructor ci = clazz.getConstructor(JsonNode.class);
				return (Symbol)ci.newInstance(node);
			}

		}
		
		return null;
	}
    
    /**
     * The "attributes" field is written only when the map is non-empty. A null geometry leaves out
     * the "geometry" field.
     */
    public static String graphicToJson(Graphic object, SpatialReference sref) throws Exception
    {
		StringWriter writer = new StringWriter();
		
		JsonGenerator generator = new MappingJsonFactory().createJsonGenerator(writer);
		
		generator.writeStartObject();
		
		if(!object.getAttributes().isEmpty()) {
			Map<String, Object> attributes = object.getAttributes();
			generator.writeFieldName("attributes");
			generator.writeObject(attributes);
		}
		
		if(object.getGeometry() != null) {
			generator.writeFieldName("geometry");
			// GeometryEngine already returns a JSON string, so it is spliced in raw rather than
			// quoted as a string value.
			generator.writeRawValue(GeometryEngine.geometryToJson(sref, object.getGeometry()));
		}
		
		generator.writeEndObject();
		
		generator.close();
		
		return writer.getBuffer().toString();    	
    }

    /**
     * The parser must sit on START_OBJECT, or the result is null. The loop ends on the matching
     * END_OBJECT. A missing "geometry" or "attributes" field leaves that argument null in the new
     * Graphic.
     */
    public static Graphic parseGraphic(JsonParser parser) throws Exception
    {
		if(parser.getCurrentToken() != JsonToken.START_OBJECT) return null;
		
		Geometry geometry = null;
		Map<String, Object> attributes = null;
				
    	while(parser.nextToken() != JsonToken.END_OBJECT)
    	{
    		String fieldName = parser.getCurrentName();
    		
    		parser.nextToken();
    		
    		if("geometry".equals(fieldName)) {
    			geometry = parseGeometry(parser);
    		}
    		else if("attributes".equals(fieldName)) {
    			attributes = new HashMap<String, Object>();
    			JsonUtils.parseJsonMap(parser, attributes);
    		} else {
    			// Skips a nested object or array in full so the loop resumes at the next field
    			// name of this object. On a scalar value it does nothing.
    			parser.skipChildren();
    		}
    	}

		Graphic result = new Graphic(geometry, null, attributes, null);
		
		return result;
    }
    
    public static final JsonGenerator createJsonGeneratorForWriter(StringWriter writer) throws IOException {
    	return jsonFactory.createJsonGenerator(writer);
    }

    public static final JsonParser createJsonParserFromString(String jsonText) throws IOException
    {
    	return jsonFactory.createJsonParser(jsonText);
    }
    
    /**
     * A missing field gives null.
     */
    public static final String getStringField(JsonNode node, String name) {
    	JsonNode value = node.get(name);
    	return value != null ? value.getTextValue() : null;
    }
    
    public static final void writeStringField(JsonGenerator generator, String name, String value) throws Exception {
    	if(value != null) generator.writeStringField(name, value);
    }
    
    /**
     * Converts the field's text with the platform default charset. A missing or non-text field
     * gives null.
     */
    public static final byte[] getBytesField(JsonNode node, String name) throws Exception {
    	byte[] result = null;
    	
    	JsonNode child = node.get(name);
    	if(child != null) {
	    	String inputText = child.getTextValue();
	    	if(inputText != null) {
	        	result = inputText.getBytes();
	    	}
    	}

    	return result;
    }
    
    /**
     * Jackson writes the bytes as a base64 string.
     */
    public static final void writeBytesField(JsonGenerator generator, String name, byte[] value) throws Exception {
    	if(value != null) generator.writeBinaryField(name, value);
    }
    
    public static final int getIntField(JsonNode node, String name, int defaultValue) {
    	JsonNode value = node.get(name);
    	return value != null ? value.getIntValue() : defaultValue;
    }
    
    public static final void writeIntField(JsonGenerator generator, String name, int value) throws Exception {
    	generator.writeNumberField(name, value);
    }
    
    public static final float getFloatField(JsonNode node, String name, float defaultValue) {
    	JsonNode value = node.get(name);
    	// Reads the value as a double and narrows it to float, so precision beyond float is lost.
    	return (float)(value != null ? value.getDoubleValue() : defaultValue);
    }
    
    public static final void writeFloatField(JsonGenerator generator, String name, float value) throws Exception {
     	generator.writeNumberField(name, value);
    }
    
    /**
     * The array must hold at least four entries in r, g, b, a order. For [255, 0, 0, 128] the
     * result is 0x80FF0000. A missing field, or one that is not an array, gives defaultValue.
     */
    public static final int getColorField(JsonNode node, String name, int defaultValue) {
    	int result = defaultValue;
    	JsonNode child = node.get(name);
    	
    	// JSON colors are stored as [r, g, b, a]
    	if(child != null && child instanceof ArrayNode) {
    		ArrayNode array = (ArrayNode)child;
    		int r = array.get(0).getIntValue();
    		int g = array.get(1).getIntValue();
    		int b = array.get(2).getIntValue();
    		int a = array.get(3).getIntValue();
    		result = packArgb(a, r, g, b);
    	}
    	
    	return result;
    }
    
    /**
     * Each component is expected in 0 to 255. Larger values would spill into the neighbouring
     * byte, because components are only shifted and OR-ed. An alpha of 128 or more sets the sign
     * bit, so the int is negative.
     */
    private static final int packArgb(int a, int r, int g, int b) {
    	return (a << 24) | (r << 16) | (g << 8) | b;
    }
    
    /**
     * Inverse of getColorField, writing in r, g, b, a order. 0x80FF0000 gives [255, 0, 0, 128],
     * because each byte is masked after shifting, which also removes sign extension.
     */
    public static final void writeColorField(JsonGenerator generator, String name, int value) throws Exception {
    	generator.writeArrayFieldStart(name);
    	
    	generator.writeNumber((value >> 16) & 0xFF);
    	generator.writeNumber((value >> 8) & 0xFF);
    	generator.writeNumber(value & 0xFF);
    	generator.writeNumber((value >> 24) & 0xFF);
    	
    	generator.writeEndArray();
    }
    
    /**
     * Expects a nested object under the field, as in {"name": {"size": 12}}. A missing field or a
     * missing "size" key gives defaultValue.
     */
    public static final float getSizeField(JsonNode node, String name, float defaultValue) {
    	double result = defaultValue;
    	
    	JsonNode child = node.get(name);
    	if(child != null) {
    		JsonNode sizeNode = child.get("size");
    		if(sizeNode != null) {
    			result = sizeNode.getDoubleValue();
    		}
    	}
    	
    	return (float)result;
    }
    
    /**
     * A size of zero or less writes nothing at all. Otherwise the size is cut to an int, so 2.7 is
     * written as 2.
     */
    public static final void writeSizeField(JsonGenerator generator, String name, float value) throws Exception {
    	if(value > 0) {
	    	generator.writeObjectFieldStart(name);
	    	generator.writeNumberField("size", (int)value);
	    	generator.writeEndObject();
    	}
    }
    
    /**
     * Needs the parser on START_ARRAY, or the result is null. Each element is read with
     * getDoubleValue, and the parser ends on END_ARRAY. An empty array also gives null, not a
     * zero-length array.
     */
    public static final double[] parseDoubleArray(JsonParser parser) throws IOException, JsonParseException
    {
    	double[] result = null;
    	
    	if(parser.getCurrentToken() == JsonToken.START_ARRAY) {
    		List<Double> v = new ArrayList<Double>();
    		
			while(parser.nextToken() != JsonToken.END_ARRAY)
	    	{
				v.add(parser.getDoubleValue());
	    	}
		
			if(!v.isEmpty()) {
				result = new double[v.size()];
				
				int cnt = 0;
				for(Double d : v) {
					result[cnt] = d;
					cnt++;
				}
			}
    	}

    	return result;
    }
    
    /**
     * A null byte array gives null rather than a parser.
     */
    public static final JsonParser createJsonParserFromBytes(byte[] data) throws JsonParseException, IOException {
		if(data == null) return null;
		return jsonFactory.createJsonParser(data);
	}
}
