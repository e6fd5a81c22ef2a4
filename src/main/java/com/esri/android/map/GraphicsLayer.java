package com.esri.android.map;

import android.graphics.Bitmap;
import android.util.Log;

import com.esri.android.map.event.OnStatusChangedListener;
import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.internal.util.JsonUtils;
import com.esri.core.map.Graphic;
import com.esri.core.renderer.Renderer;
import com.esri.core.symbol.Symbol;
import com.esri.core.symbol.SymbolHelper;

import java.io.IOException;
import java.io.StringWriter;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonProcessingException;
import org.codehaus.jackson.JsonToken;

public class GraphicsLayer extends Layer {

	/**
	 * These type codes are written into the "t" field by attributesToJson and read back by
	 * parseAttributes. Renumbering them changes how attribute JSON already held by the native
	 * layer is decoded.
	 */
	private static final int TYPE_STRING = 0;
	private static final int TYPE_INTEGER = 1;
	private static final int TYPE_DOUBLE = 2;
	private static final int TYPE_LONG = 3;
	private static final int TYPE_BOOLEAN = 4;
	private static final int TYPE_FLOAT = 5;
	private static final int TYPE_DATE = 6;
	private static final int TYPE_CALENDAR = 7;

	/**
	 * Creates a new {@link GraphicsLayer} with {@code null} values for {@link SpatialReference} and {@link Envelope}
	 */
	public GraphicsLayer() {
		super();
		initLayer();
	}

	/**
	 * Creates a new {@link GraphicsLayer} using {@link SpatialReference} and {@link Envelope}
	 * 
	 * @param spatialReference
	 * @param envelope
	 */
	public GraphicsLayer(SpatialReference spatialReference, Envelope envelope) {
		// The spatial reference and extent must be set before initLayer, because initLayer reads
		// them and passes them to the native layer.
		super();
		setDefaultSpatialReference(spatialReference);
		setFullExtent(envelope);
		initLayer();
	}

	/**
	 * Creates a new {@link GraphicsLayer} which will not initialize, if the value passed is false. A developer may use
	 * this to create a subclass and perform initialization at the end of its creation.
	 * 
	 * @param init
	 */
	protected GraphicsLayer(boolean init) {
		// When init is false, the subclass must call initLayer itself once it is ready. Until then
		// the layer has no native handle and most methods do nothing or return a default.
		if (init) {
			initLayer();
		}
	}

	@Override
	protected long create() {
		// Create native layer
		long handle = nativeCreateLayer(MapView.EXTERNAL_RESOURCES_DIR);
		return handle;
	}

	@Override
	protected void initLayer() {

		// The native layer is created here only if no handle exists yet.
		if (nativeHandle == 0) {
			nativeHandle = create();
		}

		if (nativeHandle != 0) {

			boolean isNullSpatialReference = (getDefaultSpatialReference() == null);
			Envelope envelope = getFullExtent();
			// A null or empty envelope is passed to the native layer as all-zero bounds.
			boolean isEmptyEnvelope = (envelope == null || envelope.isEmpty());
			double xMin = isEmptyEnvelope ? 0 : envelope.getXMin();
			double yMin = isEmptyEnvelope ? 0 : envelope.getYMin();
			double xMax = isEmptyEnvelope ? 0 : envelope.getXMax();
			double yMax = isEmptyEnvelope ? 0 : envelope.getYMax();
			
			
			// A null spatial reference is passed as null text with ID -1.
			nativeInitialize(nativeHandle, isNullSpatialReference ? null : getDefaultSpatialReference().getText(),
					isNullSpatialReference ? -1 : getDefaultSpatialReference().getID(), xMin, yMin, xMax, yMax);

			changeStatus(OnStatusChangedListener.STATUS.INITIALIZED);
		} else {
			// If there is still no native handle, the status reports failure instead of
			// INITIALIZED.
			changeStatus(OnStatusChangedListener.STATUS.fromInt(-1006));
		}
	}

	/**
	 * Moves all {@link Graphic}s in the layer by the difference between a given initial point and final point. Each
	 * Graphic is moved the same distance and in the same direction.
	 * 
	 * @param from
	 *            - The point to move from.
	 * @param to
	 *            - The point to which to move the Graphic.
	 */

	public void moveAllGraphics(Point from, Point to) {
		// Null or empty points make this a no-op. Otherwise every graphic is shifted by (to -
		// from); for example, from (1,1) to (4,5) moves each graphic by (3,4).
		if (nativeHandle == 0 || from == null || from.isEmpty() || to == null || to.isEmpty()) {
			return;
		}
		nativeMoveAllGraphics(nativeHandle, from.getX(), from.getY(), to.getX(), to.getY());
	}

	/**
	 * Moves a graphic the given graphic ID to a given point.
	 * 
	 * @param gid
	 *            - The graphic ID of the graphic to be moved.
	 * @param movePt
	 *            - The point to which to move the Graphic.
	 */

	final void moveGraphic(int gid, Point movePt) {
		// A null or empty target point is ignored.
		if (nativeHandle == 0 || movePt == null || movePt.isEmpty()) {
			return;
		}
		nativeMoveGraphic(nativeHandle, gid, movePt.getX(), movePt.getY());
	}

	/**
	 * Removes all graphics from the layer.
	 */

	public void removeAll() {
		if (nativeHandle != 0) {
			nativeRemoveAll(nativeHandle);
		}
	}

	/**
	 * Adds a graphic to the layer
	 *
	 * @param graphic
	 *            The graphic to be added to the layer
	 * @return The graphic ID of the graphic added to the layer
	 */
	public int addGraphic(Graphic graphic) {
		try {
			// This returns -1 when the layer has no native handle or the graphic is null.
			int result = -1;

			if (nativeHandle != 0 && graphic != null) {
				Symbol symbol = graphic.getSymbol();
				Geometry geometry = graphic.getGeometry();
				String symbolJson = (symbol != null) ? symbol.toJson() : null;
				byte[] buffer = (geometry != null) ? GeometryEngine.geometryToEsriShape(geometry) : null;

				InfoTemplate infoTemplate = graphic.getInfoTemplate();
				String infoTemplateJSON = infoTemplateToJson(infoTemplate);
				Map<String, Object> attr = graphic.getAttributes();
				String attrJSON = attributesToJson(attr);
				result = nativeAddGraphic(nativeHandle, symbolJson, buffer, infoTemplateJSON, attrJSON);
			}

			return result;
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
	}

	/**
	 * Adds an array of {@link Graphic}s to the layer
	 * 
	 * @param graphics
	 * @return array of graphic IDs that were added to the layer
	 */
	public int[] addGraphics(Graphic[] graphics) {
		// The result stays null when the array is null or the layer has no native handle.
		int[] graphicIDs = null;

		if (graphics != null && nativeHandle != 0) {

			ByteBuffer[] symbols = new ByteBuffer[graphics.length];
			byte[][] buffers = new byte[graphics.length][];
			ByteBuffer[] infoTemplates = new ByteBuffer[graphics.length];
			ByteBuffer[] attrs = new ByteBuffer[graphics.length];

			try {
				int length = graphics.length;
				int iCounter = 0;
				// Null entries are skipped and the remaining graphics are packed to the front.
				// When any entry is null, the last slots of each array stay null, and the result
				// holds IDs for the packed entries.
				for (int i = 0; i < length; i++) {

					Graphic graphic = graphics[i];
					if (graphic == null) {
						continue;
					}

					ByteBuffer bb = null;
					Symbol symbol = graphic.getSymbol();
					if (symbol != null) {
						String symbolJson = symbol.toJson();
						if (symbolJson != null) {
							byte[] b = symbolJson.getBytes();
							// Each JSON string is copied into a direct buffer in native byte
							// order, which is the form the native call receives.
							bb = ByteBuffer.allocateDirect(b.length);
							bb.order(ByteOrder.nativeOrder());
							bb.put(b);
						}
					}
					symbols[iCounter] = bb;

					Geometry geometry = graphic.getGeometry();
					byte[] buffer = geometry != null ? GeometryEngine.geometryToEsriShape(geometry) : null;
					buffers[iCounter] = buffer;

					bb = null;
					Map<String, Object> attr = graphic.getAttributes();
					// An empty attribute map leaves a null buffer, the same as a missing one.
					if (attr != null && !attr.isEmpty()) {
						String attrJson = attributesToJson(graphic.getAttributes());
						if (attrJson != null) {
							byte[] b = attrJson.getBytes();
							bb = ByteBuffer.allocateDirect(b.length);
							bb.order(ByteOrder.nativeOrder());
							bb.put(b);
						}
					}
					attrs[iCounter] = bb;

					bb = null;
					InfoTemplate infoTemplate = graphic.getInfoTemplate();
					if (infoTemplate != null) {
						String infoTemplateJSON = infoTemplateToJson(infoTemplate);
						if (infoTemplateJSON != null) {
							byte[] b = infoTemplateJSON.getBytes();
							bb = ByteBuffer.allocateDirect(b.length);
							bb.order(ByteOrder.nativeOrder());
							bb.put(b);
						}
					}
					infoTemplates[iCounter] = bb;

					iCounter++;
				}

				graphicIDs = nativeAddGraphics(nativeHandle, symbols, buffers, infoTemplates, attrs);
			} catch (Exception e) {
				Log.e("ArcGIS", "Failed to add graphics.", e);
				throw new RuntimeException(e);
			}
		}

		return graphicIDs;
	}

	/**
	 * Returns the {@link Graphic} associated with the given graphic ID.
	 * 
	 * @param gid
	 * @return graphic
	 */

	public Graphic getGraphic(int gid) {

		Graphic graphic = null;

		byte[] geometryBuffer = nativeGetGeometry(nativeHandle, gid);

		// A graphic ID unknown to the native layer gives no geometry, and that is taken to mean
		// the graphic does not exist.
		if (geometryBuffer == null) {
			Log.w("ArcGIS", "The UID provided does not map to an existing Graphic.");
			return null;
		}

		Geometry geom = GeometryEngine.geometryFromEsriShape(geometryBuffer, Geometry.Type.Unknown);

		String symbolJson = nativeGetSymbol(nativeHandle, gid);

		Symbol symbol = null;

		JsonParser symbolParser = null;

		if (symbolJson != null) {
			try {
				symbolParser = JsonUtils.createJsonParserFromString(symbolJson);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (symbolParser != null) {
			symbol = SymbolHelper.createSymbol(symbolParser);
		}

		HashMap<String, Object> attributes = null;
		String attributeJson = nativeGetAttributes(nativeHandle, gid);
		JsonParser attrParser = null;
		if (attributeJson != null) {
			try {
				attrParser = JsonUtils.createJsonParserFromString(attributeJson);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// An empty map is used only when there is no attribute JSON or no parser could be built.
		// parseAttributes itself can still return null.
		if (attrParser != null) {
			attributes = parseAttributes(attrParser);
		} else {
			attributes = new HashMap<String, Object>();
		}

		InfoTemplate infoTemplate = null;
		String infoTemplateJSON = nativeGetInfoTemplate(nativeHandle, gid);
		JsonParser infoTemplateParser = null;
		if (infoTemplateJSON != null) {
			try {
				infoTemplateParser = JsonUtils.createJsonParserFromString(infoTemplateJSON);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (infoTemplateParser != null) {
			infoTemplate = parseInfoTemplate(infoTemplateParser);
		}

		// The returned Graphic is rebuilt from the native data, so changing it does not change the
		// layer. Use updateGraphic for that.
		graphic = new Graphic(gid, geom, symbol, attributes, infoTemplate);
		return graphic;
	}

	/**
	 * Returns an array of all the graphic IDs of {@link Graphic}s in the layer.
	 * 
	 * @return array of graphicIDs
	 */

	public int[] getGraphicIDs() {
		// With no native handle this returns null, not an empty array.
		if (nativeHandle == 0) {
			return null;
		}
		return nativeGetGraphics(nativeHandle);
	}

	/**
	 * Returns the maximum scale threshold value, which helps to determine whether the layer should be drawn based on
	 * the visible extent of the map.
	 * 
	 * @return maxScale
	 */
	public double getMaxScale() {
		// With no native handle, 0 is returned.
		if (nativeHandle == 0) {
			return 0;
		}
		return nativeGetMaxScale(nativeHandle);
	}

	/**
	 * Returns the minimum scale threshold value, which helps to determine whether the layer should be drawn based on
	 * the visible extent of the map.
	 * 
	 * @return minScale
	 */

	public double getMinScale() {
		if (nativeHandle == 0) {
			return 0;
		}
		return nativeGetMinScale(nativeHandle);
	}

	/**
	 * Sets the maximum scale threshold value, which helps to determine whether the layer should be drawn based on the
	 * visible extent of the map.
	 * 
	 * @param maxScale
	 */

	public void setMaxScale(double maxScale) {
		nativeSetMaxScale(nativeHandle, maxScale);
	}

	/**
	 * Sets the minimum scale threshold value, which helps to determine whether the layer should be drawn based on the
	 * visible extent of the map.
	 * 
	 * @param minScale
	 */

	public void setMinScale(double minScale) {
		nativeSetMinScale(nativeHandle, minScale);
	}

	/**
	 * Returns the number of graphics contained in the GraphicsLayer.
	 * 
	 * @return number of graphics in the layer.
	 */

	public int getNumberOfGraphics() {
		if (nativeHandle == 0) {
			return 0;
		}

		return nativeGetNumberOfGraphics(nativeHandle);
	}

	/**
	 * Removes the graphic with the specified graphic ID from the layer.
	 * 
	 * @param id
	 *            The ID of the graphic to remove from the layer.
	 */

	public void removeGraphic(int id) {
		if (nativeHandle != 0) {
			nativeRemoveGraphicById(nativeHandle, id);
		}
	}

	/**
	 * Updates the graphic associated with the id
	 * 
	 * @param id
	 * @param graphic
	 */
	public void updateGraphic(int id, Graphic graphic) {
		try {
			if (nativeHandle != 0) {
				// A null graphic fails here, and the catch rethrows it as
				// IllegalArgumentException.
				Symbol symbol = graphic.getSymbol();
				Geometry geometry = graphic.getGeometry();
				String symbolJson = (symbol != null) ? symbol.toJson() : null;
				byte[] buffer = (geometry != null) ? GeometryEngine.geometryToEsriShape(geometry) : null;
				InfoTemplate infoTemplate = graphic.getInfoTemplate();
				String infoTemplateJSON = infoTemplateToJson(infoTemplate);
				Map<String, Object> attr = graphic.getAttributes();
				String attrJSON = attributesToJson(attr);
				nativeUpdateGraphic(nativeHandle, id, symbolJson, buffer, infoTemplateJSON, attrJSON);
			}
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
	}

	/**
	 * Updates the Geometry associated with the graphic
	 * 
	 * @param id
	 * @param geometry
	 */
	public void updateGraphic(int id, Geometry geometry) {
		// A null geometry is passed to the native layer as a null shape buffer.
		byte[] buffer = (geometry != null) ? GeometryEngine.geometryToEsriShape(geometry) : null;
		nativeUpdateGraphicGeometry(nativeHandle, id, buffer);
	}

	/**
	 * Updates the Symbol associated with the graphic
	 * 
	 * @param id
	 * @param symbol
	 */
	public void updateGraphic(int id, Symbol symbol) {
		try {
			// A null symbol is passed as null JSON. Serialization failures are rethrown as
			// IllegalArgumentException.
			String symbolJson = (symbol != null) ? symbol.toJson() : null;
			nativeUpdateGraphicSymbol(nativeHandle, id, symbolJson);
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
	}

	/**
	 * Updates the InfoTemplate associated with the graphic
	 * 
	 * @param id
	 * @param infoTemplate
	 * @throws Exception
	 */
	public void updateGraphic(int id, InfoTemplate infoTemplate) throws Exception {
		if (nativeHandle != 0) {
			// A null template is sent as null JSON.
			String infoTemplateJSON = infoTemplateToJson(infoTemplate);
			nativeUpdateGraphicInfoTemplate(nativeHandle, id, infoTemplateJSON);
		}
	}

	/**
	 * Updates the attributes associated with the graphic
	 * 
	 * @param id
	 * @param attr
	 */
	public void updateGraphic(int id, Map<String, Object> attr) {
		if (nativeHandle != 0) {
			// A null or empty map is sent as null JSON.
			String attrJSON = attributesToJson(attr);
			nativeUpdateGraphicAttributes(nativeHandle, id, attrJSON);
		}
	}

	/**
	 * Sets the visibility for the specified graphic.
	 * 
	 * @param id
	 * @param visible
	 *            true to set the graphic visible, otherwise false.
	 */
	public void setGraphicVisible(int id, boolean visible) {
		if (nativeHandle != 0) {
			nativeSetGraphicVisible(nativeHandle, id, visible);
		}
	}

	/**
	 * Creates a JSON representation of an InfoTemplate instance
	 * 
	 * @param infoTemplate
	 * @return String JSON representation of the InfoTemplate instance
	 */
	private static String infoTemplateToJson(InfoTemplate infoTemplate) {

		String infoTemplateJSON = null;

		StringWriter writer = null;
		JsonGenerator jsonGenerator = null;

		if (infoTemplate != null) {
			try {
				// The output has the form {"title":...,"content":...}. parseInfoTemplate reads
				// exactly these two field names.
				writer = new StringWriter();
				jsonGenerator = JsonUtils.createJsonGeneratorForWriter(writer);
				jsonGenerator.writeStartObject();
				jsonGenerator.writeFieldName("title");
				jsonGenerator.writeString(infoTemplate.getTitleTemplate());
				jsonGenerator.writeFieldName("content");
				jsonGenerator.writeString(infoTemplate.getContentTemplate());
				jsonGenerator.writeEndObject();
				jsonGenerator.close();
			} catch (JsonGenerationException ex1) {
				ex1.printStackTrace();
				// On a generation error the method returns null, not partial JSON.
				writer = null;
			} catch (JsonProcessingException ex2) {
				ex2.printStackTrace();
				writer = null;
			} catch (IOException ex3) {
				ex3.printStackTrace();
				writer = null;
			} finally {
				if (jsonGenerator != null) {
					try {
						jsonGenerator.close();
					} catch (IOException ex) {
						ex.printStackTrace();
					}
				}
			}

			if (writer != null) {
				infoTemplateJSON = writer.getBuffer().toString();
			}
		}

		return infoTemplateJSON;
	}

	/**
	 * Parses a JSON object to reconstruct a Map attributes
	 * 
	 * @param attrParser
	 *            JSON parser with JSON object
	 * @return Map corresponding to the JSON object
	 */
	private static HashMap<String, Object> parseAttributes(JsonParser attrParser) {

		HashMap<String, Object> attributes = new HashMap<String, Object>();

		try {

			JsonToken currentToken = null;

			// no current, check first
			if (attrParser.getCurrentToken() == null) {
				// get the first token
				currentToken = attrParser.nextToken();
			} else {
				currentToken = attrParser.getCurrentToken();
			}

			// See if we were passed an array of attributes
			if (currentToken == JsonToken.START_ARRAY) {

				// parse attributes
				while (attrParser.nextToken() != JsonToken.END_ARRAY) {

					String key = null;
					String value = null;
					int type = -1;
					boolean hasValue = false;

					while (attrParser.nextToken() != JsonToken.END_OBJECT) {

						String currentField = attrParser.getCurrentName();

						attrParser.nextToken();

						if ("n".equals(currentField)) {
							key = attrParser.getText();
						} else if ("v".equals(currentField)) {
							value = (attrParser.getCurrentToken() == JsonToken.VALUE_NULL) ? null : attrParser.getText();
							hasValue = true;
						} else if ("t".equals(currentField)) {
							type = attrParser.getIntValue();
						} else {
							attrParser.skipChildren();
						}

						if (key != null && hasValue && type != -1) {
							// This decodes the string value with the type code written by
							// attributesToJson. For example, {"n":"count","v":"42","t":1} becomes
							// count -> Integer 42. An unknown code keeps the raw string. A value
							// that fails to parse throws, and the catch below returns the entries
							// read so far.
							switch (type) {
								case TYPE_STRING :
									attributes.put(key, value);
									break;
								case TYPE_INTEGER :
									attributes.put(key, new Integer(Integer.parseInt(value)));
									break;
								case TYPE_DOUBLE :
									attributes.put(key, new Double(Double.parseDouble(value)));
									break;
								case TYPE_LONG :
									attributes.put(key, new Long(Long.parseLong(value)));
									break;
								case TYPE_BOOLEAN :
									attributes.put(key, new Boolean(value));
									break;
								case TYPE_FLOAT :
									attributes.put(key, new Float(Float.parseFloat(value)));
									break;
								case TYPE_DATE :
									Date date = new Date(Long.parseLong(value));
									attributes.put(key, date);
									break;
								case TYPE_CALENDAR :
									// A Calendar is rebuilt from the stored millis using
									// Calendar.getInstance(), so it carries the default time zone,
									// not the one it had when written.
									Calendar calendar = Calendar.getInstance();
									calendar.setTimeInMillis(Long.parseLong(value));
									attributes.put(key, calendar);
									break;
								default :
									attributes.put(key, value);
							}
						}
					}
				}
			} else {
				// Attributes are only understood as an array of entries. Any other top-level token
				// gives null, not an empty map.
				attributes = null;
			}
		} catch (JsonParseException e) {
			e.printStackTrace();
		} catch (JsonProcessingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return attributes;
	}

	/**
	 * Parses a JSON object to reconstruct an InfoTemplate instance
	 * 
	 * @param infoTemplateParser
	 * @return InfoTemplate corresponding to the JSON object
	 */
	private static InfoTemplate parseInfoTemplate(JsonParser infoTemplateParser) {

		InfoTemplate infoTemplate = null;

		String key = null;
		String value = null;

		try {
			// Anything other than a JSON object yields null. Unknown fields are skipped, and a
			// missing field leaves that template unset.
			if (JsonUtils.isObjectStart(infoTemplateParser)) {

				infoTemplate = new InfoTemplate();

				// parse attributes
				while (infoTemplateParser.nextToken() != JsonToken.END_OBJECT) {

					String currentField = infoTemplateParser.getCurrentName();
					infoTemplateParser.nextToken();

					if ("title".equals(currentField)) {
						key = (infoTemplateParser.getCurrentToken() == JsonToken.VALUE_NULL) ? null : infoTemplateParser.getText();
						infoTemplate.setTitleTemplate(key);
					} else if ("content".equals(currentField)) {
						value = (infoTemplateParser.getCurrentToken() == JsonToken.VALUE_NULL) ? null : infoTemplateParser.getText();
						infoTemplate.setContentTemplate(value);
					} else {
						infoTemplateParser.skipChildren();
					}
				}
			}

		} catch (JsonParseException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return infoTemplate;
	}

	/**
	 * Creates a JSON representation of an attribute collection
	 * 
	 * @param attr
	 * @return String JSON representation of the collection
	 */
	protected String attributesToJson(Map<String, Object> attr) {

		String attrJSON = null;

		// A null or empty map yields null rather than "[]".
		if (attr != null && !attr.isEmpty()) {

			StringWriter writer = new StringWriter();
			JsonGenerator jsonGenerator = null;

			try {
				jsonGenerator = JsonUtils.createJsonGeneratorForWriter(writer);
				jsonGenerator.writeStartArray();
				// Every value is written as a string together with its type code. For example,
				// Integer 42 under key "count" becomes {"n":"count","v":"42","t":1}. Date and
				// Calendar are written as epoch milliseconds. Unrecognized types are written with
				// String.valueOf under TYPE_STRING, so they come back as String.
				for (String key : attr.keySet()) {
					jsonGenerator.writeStartObject();
					Object ooo = attr.get(key);
					jsonGenerator.writeFieldName("n");
					jsonGenerator.writeString(key);
					jsonGenerator.writeFieldName("v");
					if (ooo != null) {
						if (ooo instanceof Double) {
							jsonGenerator.writeString(((Double) ooo).toString());
							jsonGenerator.writeFieldName("t");
							jsonGenerator.writeObject(new Integer(TYPE_DOUBLE));
						} else if (ooo instanceof Float) {
							jsonGenerator.writeString(((Float) ooo).toString());
							jsonGenerator.writeFieldName("t");
							jsonGenerator.writeObject(new Integer(TYPE_FLOAT));
						} else if (ooo instanceof Integer) {
							jsonGenerator.writeString(((Integer) ooo).toString());
							jsonGenerator.writeFieldName("t");
							jsonGenerator.writeObject(new Integer(TYPE_INTEGER));
						} else if (ooo instanceof Long) {
							jsonGenerator.writeString(((Long) ooo).toString());
							jsonGenerator.writeFieldName("t");
							jsonGenerator.writeObject(new Integer(TYPE_LONG));
						} else if (ooo instanceof Boolean) {
							// Booleans are written as "true" or "false". The reader passes them to
							// the Boolean constructor, which yields true only for "true" in any
							// case.
							jsonGenerator.writeString(ooo.equals(Boolean.TRUE) ? "true" : "false");
							jsonGenerator.writeFieldName("t");
							jsonGenerator.writeObject(new Integer(TYPE_BOOLEAN));
						} else if (ooo instanceof String) {
							jsonGenerator.writeString(String.valueOf(ooo));
							jsonGenerator.writeFieldName("t");
							jsonGenerator.writeObject(new Integer(TYPE_STRING));
						} else if (ooo instanceof Date) {
							jsonGenerator.writeString(String.valueOf(((Date) ooo).getTime()));
							jsonGenerator.writeFieldName("t");
							jsonGenerator.writeObject(new Integer(TYPE_DATE));
						} else if (ooo instanceof Calendar) {
							jsonGenerator.writeString(String.valueOf(((Calendar) ooo).getTimeInMillis()));
							jsonGenerator.writeFieldName("t");
							jsonGenerator.writeObject(new Integer(TYPE_CALENDAR));
						} else {
							jsonGenerator.writeString(String.valueOf(ooo));
							jsonGenerator.writeFieldName("t");
							jsonGenerator.writeObject(new Integer(TYPE_STRING));
						}
					} else {
						// A null value is written as JSON null, tagged as a string.
						jsonGenerator.writeString((String) null);
						jsonGenerator.writeFieldName("t");
						jsonGenerator.writeObject(new Integer(TYPE_STRING));
					}
					jsonGenerator.writeEndObject();
				}
				jsonGenerator.writeEndArray();

			} catch (JsonGenerationException ex1) {
				ex1.printStackTrace();
				// Clearing the writer makes the method return null instead of partial JSON.
				writer = null;
			} catch (JsonProcessingException ex2) {
				ex2.printStackTrace();
				writer = null;
			} catch (IOException ex3) {
				ex3.printStackTrace();
				writer = null;
			} finally {
				if (jsonGenerator != null) {
					try {
						jsonGenerator.close();
					} catch (IOException ex) {
						ex.printStackTrace();
					}
				}
			}

			if (writer != null) {
				attrJSON = writer.getBuffer().toString();
			}
		}

		return attrJSON;
	}

	/**
	 * Returns the renderer assigned to the layer.
	 * 
	 * @return Renderer
	 */

	public Renderer<Graphic> getRenderer() {
		Renderer<Graphic> renderer = null;
		try {
			if (nativeHandle != 0) {
				byte[] rendererBuffer = nativeGetRenderer(nativeHandle);
				// The native renderer is returned as JSON bytes and parsed into a Renderer. Any
				// failure is rethrown unchecked.
				JsonParser rendererParser = JsonUtils.createJsonParserFromBytes(rendererBuffer);
				if (rendererParser != null)
					renderer = (Renderer<Graphic>) JsonUtils.parseRenderer(rendererParser);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}

		return renderer;
	}

	/**
	 * Sets the renderer to draw the {@link Graphic}s in the layer.
	 * 
	 * @param renderer
	 */

	public void setRenderer(Renderer<Graphic> renderer) {
		try {
			if (nativeHandle != 0) {
				// A null renderer is passed to the native layer as null JSON.
				String rendererJSON = (renderer != null) ? renderer.toJson() : null;
				nativeSetRenderer(this.nativeHandle, rendererJSON);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * 
	 * Gets all of the graphics available at the specified point location within the given tolerance.
	 * 
	 * 
	 * @param x
	 * @param y
	 * @param tolerancePixel
	 * @return array of graphicIDs
	 */

	public int[] getGraphicIDs(float x, float y, int tolerancePixel) {
		if (nativeHandle == 0) {
			return null;
		}

		// x and y are given together with a tolerance in pixels. With no native handle this
		// returns null.
		return nativeGetGraphics(nativeHandle, x, y, tolerancePixel);
	}

	/**
	 * Returns a bitmap, sized by the specified width and height in pixels, of the symbol for the graphic with the given
	 * geometry.
	 * 
	 * @param symbol
	 *            Symbol
	 * @param geometry
	 *            Geometry object.
	 * @param width
	 *            The width of the symbol image in pixels.
	 * @param height
	 *            The height of the symbol image in pixels.
	 * @param color
	 */

	public Bitmap createSymbolImage(Symbol symbol, Geometry geometry, int width, int height, int color) {
		// mapSurface is only present once the layer belongs to a MapView, so a detached layer
		// throws here.
		if (mapSurface == null) {
			throw new UnsupportedOperationException("The method is only supported on layers added to MapView.");
		}
		return mapSurface.createSymbolSwatch(symbol, geometry, width, height, color);
	}

	/**
	 * Returns bitmaps, sized by the specified width and height in pixels, of the given symbols and geometries.
	 * 
	 * @param symbol
	 *            Symbol
	 * @param geometry
	 *            Geometry object.
	 * @param width
	 *            The width of the symbol image in pixels.
	 * @param height
	 *            The height of the symbol image in pixels.
	 * @param color
	 */
	public Bitmap[] createSymbolImages(Symbol[] symbol, Geometry[] geometry, int width, int height, int color) {
		// mapSurface is only present once the layer belongs to a MapView, so a detached layer
		// throws here.
		if (mapSurface == null) {
			throw new UnsupportedOperationException("The method is only supported on layers added to MapView.");
		}
		return mapSurface.createSymbolSwatches(symbol, geometry, width, height, color);
	}

	native long nativeCreateLayer(String reourcesDir);

	native void nativeInitialize(long nativeHandle, String wkt, int wkid, double left, double bottom,
			double right, double top);

	native void nativeMoveAllGraphics(long nativeHandle, double beginX, double beginY, double endX, double endY);

	native void nativeMoveGraphic(long nativeHandle, int gid, double endX, double endY);

	native void nativeRemoveAll(long nativeHandle);

	native int nativeAddGraphic(long nativeHandle, String symbolJson, byte[] geometryBuffer,
			String infoTemplateJSON, String attrJSON);

	native int[] nativeAddGraphics(long nativeHandle, ByteBuffer[] symbols, byte[][] geometryBuffers,
			ByteBuffer[] infoTemplates, ByteBuffer[] attr);

	native byte[] nativeGetGeometry(long nativeHandle, int gid);

	native int[] nativeGetGraphics(long nativeHandle);

	native double nativeGetMaxScale(long nativeHandle);

	native double nativeGetMinScale(long nativeHandle);

	native void nativeSetMaxScale(long nativeHandle, double maxScale);

	native void nativeSetMinScale(long nativeHandle, double minScale);

	native String nativeGetSymbol(long nativeHandle, int gid);

	native String nativeGetAttributes(long nativeHandle, int gid);

	native String nativeGetInfoTemplate(long nativeHandle, int gid);

	native int nativeGetNumberOfGraphics(long nativeHandle);

	native void nativeRemoveGraphicById(long nativeHandle, int gid);

	native byte[] nativeGetRenderer(long nativeHandle);

	native boolean nativeSetRenderer(long nativeHandle, String rendererJSON);

	native int[] nativeGetGraphics(long nativeHandle, double x, double y, int tolerance);

	native void nativeUpdateGraphic(long nativeHandle, int gid, String symbolJson, byte[] geometryBuffer,
			String infoTemplateJSON, String attrJSON);

	native void nativeUpdateGraphicAttributes(long nativeHandle, int gid, String attrJSON);

	native void nativeUpdateGraphicGeometry(long nativeHandle, int gid, byte[] geometryBuffer);

	native void nativeUpdateGraphicSymbol(long nativeHandle, int gid, String symbolJson);

	native void nativeUpdateGraphicInfoTemplate(long nativeHandle, int gid, String infoTemplateJSON);

	native void nativeSetGraphicVisible(long nativeHandle, int gid, boolean visible);

}
