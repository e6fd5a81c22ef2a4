/*
 * Reads renderers and symbols from JSON strings and checks which symbol each renderer gives a
 * graphic built from attributes. The JSON constants supply the symbols that unique value, class
 * breaks and simple renderers pick from, so the class of the symbol returned shows which rule
 * matched. Renderers and symbols are also written back with toJson and read again to check they
 * come out equal. The last test covers unknown types, missing types and broken JSON, some of which
 * give null and some of which throw.
 */
package com.esri.core.renderer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.esri.core.geometry.Geometry;
import com.esri.core.internal.model.LayerInfo;
import com.esri.core.internal.util.JsonUtils;
import com.esri.core.io.EsriServiceException;
import com.esri.core.map.Graphic;
import com.esri.core.symbol.PictureMarkerSymbol;
import com.esri.core.symbol.SimpleFillSymbol;
import com.esri.core.symbol.SimpleLineSymbol;
import com.esri.core.symbol.SimpleMarkerSymbol;
import com.esri.core.symbol.Symbol;
import com.esri.core.symbol.SymbolHelper;
import com.esri.core.symbol.TextSymbol;

import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.JsonParseException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Renderers and symbols read from JSON the way the map layers read them: a feature layer from its
 * layer definition (LayerInfo, drawingInfo), a graphics layer from the renderer and symbol JSON
 * of its graphics store.
 */
@RunWith(RobolectricTestRunner.class)
public class RendererJsonTest {

	/**
	 * A red circle marker of size 8 with a black outline at alpha 128.
	 */
	private static final String RED_SMS = "{\"type\":\"esriSMS\",\"style\":\"esriSMSCircle\",\"color\":[255,0,0,255],\"size\":8,"
			+ "\"outline\":{\"type\":\"esriSLS\",\"style\":\"esriSLSSolid\",\"color\":[0,0,0,128],\"width\":1}}";

	/**
	 * A blue fill at alpha 64 with an opaque blue outline of width 2.
	 */
	private static final String BLUE_SFS = "{\"type\":\"esriSFS\",\"style\":\"esriSFSSolid\",\"color\":[0,0,255,64],"
			+ "\"outline\":{\"type\":\"esriSLS\",\"style\":\"esriSLSSolid\",\"color\":[0,0,255,255],\"width\":2}}";

	/**
	 * A dashed green line of width 3; as the default symbol it marks the no-match case.
	 */
	private static final String GREEN_SLS = "{\"type\":\"esriSLS\",\"style\":\"esriSLSDash\",\"color\":[0,255,0,255],\"width\":3}";

	/**
	 * Takes alternating names and values; an odd count would throw on the missing last value.
	 */
	private static Graphic graphic(Object... keyValues) {
		Map<String, Object> attributes = new HashMap<String, Object>();
		for (int i = 0; i < keyValues.length; i += 2)
			attributes.put((String) keyValues[i], keyValues[i + 1]);
		return new Graphic(null, null, attributes, null);
	}

	/**
	 * Renderers are parsed from UTF-8 bytes, while symbols are parsed from a string through
	 * SymbolHelper.
	 */
	private static Renderer<?> renderer(String json) throws Exception {
		return JsonUtils.parseRenderer(JsonUtils.createJsonParserFromBytes(json.getBytes("UTF-8")));
	}

	private static Symbol symbol(String json) throws Exception {
		return SymbolHelper.createSymbol(JsonUtils.createJsonParserFromString(json));
	}

	@Test
	public void featureLayerDefinitionGivesItsUniqueValueRenderer() throws Exception {
		String layer = "{\"id\":3,\"name\":\"Trees\",\"type\":\"Feature Layer\",\"geometryType\":\"esriGeometryPoint\","
				+ "\"objectIdField\":\"OBJECTID\",\"typeIdField\":null,\"capabilities\":\"Query,Editing\",\"hasAttachments\":true,"
				+ "\"minScale\":50000,\"maxScale\":0,\"relationships\":[{\"id\":1}],"
				+ "\"fields\":[{\"name\":\"OBJECTID\",\"type\":\"esriFieldTypeOID\",\"alias\":\"OBJECTID\"},"
				+ "{\"name\":\"KIND\",\"type\":\"esriFieldTypeString\",\"alias\":\"Kind\",\"length\":20}],"
				+ "\"drawingInfo\":{\"renderer\":{\"type\":\"uniqueValue\",\"field1\":\"KIND\",\"defaultSymbol\":" + GREEN_SLS + ","
				+ "\"uniqueValueInfos\":[{\"value\":\"oak\",\"label\":\"Oak\",\"symbol\":" + RED_SMS + "},"
				+ "{\"value\":\"pine\",\"label\":\"Pine\",\"symbol\":" + BLUE_SFS + "}]},\"transparency\":0}}";

		// The whole layer definition, including its drawingInfo renderer, is read in a single
		// pass.
		LayerInfo info = LayerInfo.fromJson(JsonUtils.createJsonParserFromString(layer));

		assertEquals("Trees", info.getName());
		assertEquals(Geometry.Type.Point, info.getGeometryType());
		assertEquals("OBJECTID", info.getObjectIdField());
		assertNull(info.getTypeIdField());
		assertTrue(info.hasAttachments());
		assertEquals(50000, info.getMinScale(), 0);
		assertEquals("Kind", info.getField("KIND").getAlias());
		// Field lookup is case-sensitive: "kind" does not find KIND.
		assertNull(info.getField("kind"));

		@SuppressWarnings("unchecked")
		Renderer<Graphic> renderer = (Renderer<Graphic>) info.getDrawingInfo().getRenderer();
		SimpleMarkerSymbol oak = (SimpleMarkerSymbol) renderer.getSymbol(graphic("KIND", "oak"));
		// Colors are packed as ARGB ints, with alpha first: [255,0,0,255] becomes 0xFFFF0000.
		assertEquals(0xFFFF0000, oak.getColor());
		assertEquals(8, oak.getSize(), 0);
		assertEquals(SimpleMarkerSymbol.STYLE.CIRCLE, oak.getStyle());
		// The outline [0,0,0,128] has alpha 128 (0x80), which gives 0x80000000.
		assertEquals(0x80000000, oak.getOutline().getColor());
		// A fill symbol is returned for a point layer, so the renderer does not check the symbol
		// against the geometry type.
		assertTrue(renderer.getSymbol(graphic("KIND", "pine")) instanceof SimpleFillSymbol);
		// no match, and no attribute at all, give the default symbol
		assertEquals(symbol(GREEN_SLS), renderer.getSymbol(graphic("KIND", "elm")));
		assertEquals(symbol(GREEN_SLS), renderer.getSymbol(graphic()));
	}

	@Test
	public void uniqueValueRendererMatchesEveryFieldAndWritesItBack() throws Exception {
		// Two fields are joined by "|" to form each value, so A=1 and B=open give "1|open".
		Renderer<?> parsed = renderer("{\"type\":\"uniqueValue\",\"field1\":\"A\",\"field2\":\"B\",\"fieldDelimiter\":\"|\","
				+ "\"uniqueValueInfos\":[{\"value\":\"1|open\",\"symbol\":" + RED_SMS + "},{\"value\":\"2|closed\",\"symbol\":"
				+ BLUE_SFS + "}],\"defaultSymbol\":" + GREEN_SLS + "}");
		@SuppressWarnings("unchecked")
		Renderer<Graphic> renderer = (Renderer<Graphic>) parsed;

		// The Integer 1 turns into the text "1" when the key is built, so it matches the string
		// value.
		assertTrue(renderer.getSymbol(graphic("A", Integer.valueOf(1), "B", "open")) instanceof SimpleMarkerSymbol);
		assertTrue(renderer.getSymbol(graphic("A", Integer.valueOf(2), "B", "closed")) instanceof SimpleFillSymbol);
		// the second field alone matching is not enough
		assertTrue(renderer.getSymbol(graphic("A", Integer.valueOf(2), "B", "open")) instanceof SimpleLineSymbol);
		// "1|o" does not match "1|open"; only whole values match, so the default symbol comes
		// back.
		assertTrue(renderer.getSymbol(graphic("A", Integer.valueOf(1), "B", "o")) instanceof SimpleLineSymbol);

		// written back, with its own delimiter or with none given, it reads back matching the same way
		@SuppressWarnings("unchecked")
		Renderer<Graphic> again = (Renderer<Graphic>) renderer(renderer.toJson());
		assertTrue(again.getSymbol(graphic("A", Integer.valueOf(2), "B", "closed")) instanceof SimpleFillSymbol);
		((UniqueValueRenderer) parsed).setFieldDelimiter(null);
		@SuppressWarnings("unchecked")
		Renderer<Graphic> noDelimiter = (Renderer<Graphic>) renderer(renderer.toJson());
		assertTrue(noDelimiter.getSymbol(graphic("A", Integer.valueOf(1), "B", "open")) instanceof SimpleMarkerSymbol);

		// a value written as a JSON number matches too
		@SuppressWarnings("unchecked")
		Renderer<Graphic> numbers = (Renderer<Graphic>) renderer("{\"type\":\"uniqueValue\",\"field1\":\"A\","
				+ "\"uniqueValueInfos\":[{\"value\":1,\"symbol\":" + RED_SMS + "}],\"defaultSymbol\":" + GREEN_SLS + "}");
		// The number 1 in the JSON matches the Integer attribute 1.
		assertTrue(numbers.getSymbol(graphic("A", Integer.valueOf(1))) instanceof SimpleMarkerSymbol);
	}

	@Test
	public void classBreaksRendererTakesTheSmallestUpperBound() throws Exception {
		// The breaks are listed out of order, 20 before 10, so the match must come from the bound
		// value and not from list position.
		Renderer<?> parsed = renderer("{\"type\":\"classBreaks\",\"field\":\"POP\",\"minValue\":0,\"classBreakInfos\":["
				+ "{\"classMaxValue\":20,\"symbol\":" + BLUE_SFS + "},"
				+ "{\"classMaxValue\":10,\"symbol\":" + RED_SMS + "}]}");
		@SuppressWarnings("unchecked")
		Renderer<Graphic> renderer = (Renderer<Graphic>) parsed;

		// 5 and 10 both fall under the smallest bound, 10, which is inclusive and gives the
		// marker; 10.5 falls to the next bound, 20, and gives the fill; 21 is above every bound
		// and gives null.
		assertTrue(renderer.getSymbol(graphic("POP", Integer.valueOf(5))) instanceof SimpleMarkerSymbol);
		assertTrue(renderer.getSymbol(graphic("POP", Integer.valueOf(10))) instanceof SimpleMarkerSymbol);
		assertTrue(renderer.getSymbol(graphic("POP", Double.valueOf(10.5))) instanceof SimpleFillSymbol);
		assertNull(renderer.getSymbol(graphic("POP", Integer.valueOf(21))));
		// a feature without the field, such as a new one from a template, falls in no break
		assertNull(renderer.getSymbol(graphic()));
	}

	@Test
	public void simpleRendererGivesOneSymbolAndWritesItBack() throws Exception {
		Renderer<?> parsed = renderer("{\"type\":\"simple\",\"label\":\"All\",\"symbol\":" + BLUE_SFS + "}");
		@SuppressWarnings("unchecked")
		Renderer<Graphic> renderer = (Renderer<Graphic>) parsed;

		Symbol first = renderer.getSymbol(graphic("A", "1"));
		// A simple renderer returns the same symbol instance whatever the attributes.
		assertSame(first, renderer.getSymbol(graphic()));
		// the JSON written for the map engine reads back as the same renderer
		@SuppressWarnings("unchecked")
		Renderer<Graphic> again = (Renderer<Graphic>) renderer(renderer.toJson());
		assertEquals(first, again.getSymbol(graphic()));
	}

	@Test
	public void symbolsReadFromJsonAndWriteBackTheSame() throws Exception {
		SimpleMarkerSymbol marker = (SimpleMarkerSymbol) symbol(RED_SMS);
		assertEquals(0xFFFF0000, marker.getColor());
		// The outline width comes from the nested esriSLS object.
		assertEquals(1, marker.getOutline().getWidth());
		// copy gives a symbol equal to the original.
		assertEquals(marker, marker.copy());

		SimpleLineSymbol line = (SimpleLineSymbol) symbol(GREEN_SLS);
		assertEquals(0xFF00FF00, line.getColor());
		assertEquals(3, line.getWidth());

		SimpleFillSymbol fill = (SimpleFillSymbol) symbol(BLUE_SFS);
		// [0,0,255,64] packs to 0x400000FF.
		assertEquals(0x400000FF, fill.getColor());
		assertEquals(2, fill.getOutline().getWidth());

		// the image itself is left out: the test runtime's bitmap decoding cannot read a base64 stream
		PictureMarkerSymbol picture = (PictureMarkerSymbol) symbol("{\"type\":\"esriPMS\",\"contentType\":\"image/png\","
				+ "\"width\":20,\"height\":24,\"xoffset\":2,\"angle\":90}");
		assertEquals(24, picture.getHeight(), 0);
		assertEquals(2, picture.getOffsetX(), 0);

		TextSymbol text = (TextSymbol) symbol("{\"type\":\"esriTS\",\"color\":[0,0,255,255],\"text\":\"Hi\","
				+ "\"font\":{\"size\":12},\"horizontalAlignment\":\"center\",\"verticalAlignment\":\"top\"}");
		assertEquals("Hi", text.getText());
		assertEquals(12, text.getSize(), 0);
		assertEquals(TextSymbol.HorizontalAlignment.center, text.getHorizontalAlignment());
		assertEquals(TextSymbol.VerticalAlignment.top, text.getVerticalAlignment());

		// what toJson hands to the map engine is read back by the selection symbol path
		Symbol[] all = { marker, line, fill, picture, text };
		for (Symbol s : all) {
			// The symbol's JSON doubles as the failure message, so a failed round trip shows the
			// text that did not read back.
			assertEquals(s.toJson(), s, JsonUtils.parseSymbol(JsonUtils.createJsonParserFromString(s.toJson())));
		}
	}

	@Test
	public void unknownOrMissingTypesAndBadJson() throws Exception {
		// An unknown renderer type, or one with no type at all, gives null rather than an
		// exception.
		assertNull(renderer("{\"type\":\"heatmap\",\"field\":\"A\"}"));
		assertNull(renderer("{\"field1\":\"A\"}"));
		// An unknown symbol type gives null, both through parseSymbol and through SymbolHelper.
		assertNull(JsonUtils.parseSymbol(JsonUtils.createJsonParserFromString("{\"type\":\"esriCLS\"}")));
		assertNull(symbol("{\"color\":[1,2,3,4]}"));
		// a symbol the graphics store cannot read leaves the graphic without one
		assertNull(symbol("{\"type\":\"esriSMS\",\"color\":[1,2"));
		// inside a renderer an unknown symbol type gives no symbol
		@SuppressWarnings("unchecked")
		Renderer<Graphic> noSymbol = (Renderer<Graphic>) renderer("{\"type\":\"simple\",\"symbol\":{\"type\":\"esriXYZ\"}}");
		assertNull(noSymbol.getSymbol(graphic()));
		try {
			// A truncated renderer throws JsonParseException, unlike the truncated symbol above,
			// which gives null.
			renderer("{\"type\":\"simple\",");
			fail("truncated renderer JSON must not parse");
		} catch (JsonParseException expected) {
		}
		try {
			// A layer definition that is a JSON array instead of an object is rejected with
			// EsriServiceException.
			LayerInfo.fromJson(JsonUtils.createJsonParserFromString("[1,2]"));
			fail("a layer definition must be an object");
		} catch (EsriServiceException expected) {
		}
	}

}
