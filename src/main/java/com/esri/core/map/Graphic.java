package com.esri.core.map;

import com.esri.android.map.InfoTemplate;
import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.MapGeometry;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.internal.util.JsonUtils;
import com.esri.core.symbol.Symbol;
import com.esri.core.symbol.SymbolHelper;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * Defines JSON object attributes of a Graphic. A Graphic is a geometry, a
 * symbol, a set of attribute name-value pairs and optionally an info template.
 * <p>
 * A Graphic in ArcGIS Core SDK is what the Graphics Layer and Feature Layer
 * use to define a record in the layer. Each graphic contains
 * information about the geographic feature (a set of attributes and values) as
 * well as a reference to the symbol used to style the graphic and information
 * template used for defining and displaying the popup content.
 * <p>
 * The geometry of a Graphic can be a:
 * <ul>
 * <li><a href="Point.html"><code>Point</code></a></li>
 * <li><a href="MultiPoint.html"><code>MultiPoint</code></a></li>
 * <li><a href="Polyline.html"><code>Polyline</code></a></li>
 * <li><a href="Polygon.html"><code>Polygon</code></a></li>
 * </ul>
 *
 * @see com.esri.core.geometry.Geometry
 */

public class Graphic implements Serializable
{
	private static final long serialVersionUID = 1L;
	private Symbol symbol = null;
	private InfoTemplate infoTemplate = null;
	SpatialReference spatialReference = null;
	/**
	 * Stays -1 unless the uid constructor is used.
	 */
	private int uid = -1;
	/**
	 * Final and set here, so it is never null. Getters hand out copies, and changes go through
	 * setAttributeValue.
	 */
	final protected Map<String, Object> attributes = Collections
			.synchronizedMap(new HashMap<String, Object>());

	
	private Geometry geometry;

	/**
	 * Constructs an empty graphic.
	 */
	Graphic() {}
	
	public Graphic(Geometry geometry, Symbol symbol) {
		this.geometry = geometry;
		this.symbol = symbol;
	}



	/**
	 * Constructs a graphic with the specified geometry and a symbol to style
	 * the graphic shape.
	 * 
	 * @param geometry
	 *            Geometry object defining the graphic shape
	 * @param symbol
	 *            Symbol object used to style the graphic
	 */
	public Graphic(Geometry geometry, Symbol symbol, Map<String, Object> attributes, InfoTemplate template) 
	{
		this.geometry = geometry;
		this.symbol = symbol;
		replaceAttributes(attributes);
		this.infoTemplate = template;
	}

	/**
	 * 
	 * @return uid
	 */
	  public int getUid()
	  {
	    return uid;
	  }
	
	/**
	 * Constructs a graphic with the specified uid, geometry, symbol, attributes, and a layers info
	 * template.
	 * 
	 * @param uid
	 *            the uid of the graphic
	 * @param geom
	 *            Geometry object defining the graphic shape
	 * @param sym
	 *            Symbol object used to style the graphic
	 * @param attributes 
	 * 			  Attributes (map of Strings for keys, and Object values)
	 * @param infoTemplate 
	 * 			  the infoTemplate associated to the Graphic
	 */
	  
	  public Graphic(int uid, Geometry geom, Symbol sym,
	      Map<String, Object> attributes, InfoTemplate infoTemplate)
	  {
	    // Delegates first, then sets uid, because that constructor leaves uid at -1.
	    this(geom, sym, attributes , infoTemplate);
	    this.uid = uid;
	  }


	/**
	 * get symbol of this Feature.
	 * 
	 */
	public Symbol getSymbol() {		
		// Returns a copy, so changes to it do not reach this graphic unless passed back through
		// setSymbol. If copying fails, the trace is printed and null is returned.
		Symbol sym = null;
		if (this.symbol != null) {				
			try {
				sym = this.symbol.copy();
			} catch (Exception e) {				
				e.printStackTrace();
			}			
		}
		return sym;
	}

    final void setSymbol(Symbol symbol)
    {
      this.symbol = symbol;
    }

	/**
	 * get geometry of this Feature.
	 * 
	 * @return The geometry for this feature, if any. May be null if
	 *         symbol-only.
	 */
	public Geometry getGeometry() {
		if (this.geometry == null) {
			return null;
		} 
		return this.geometry;
	}
	/**
	 * set geometry of this Feature.
	 * 
	 */
	private void setGeometry(Geometry geometry) {
		this.geometry = geometry;
	}

	/**
	 * A non-empty map is added on top of the existing entries with putAll. A null or empty map
	 * clears them all. In fromJson, a second "attributes" key merges with the first.
	 */
	private void replaceAttributes(Map<String, Object> attributes) 
	{
		if (attributes != null && attributes.size() > 0) {
			this.attributes.putAll(attributes);
		}
		else {
			this.attributes.clear();
		}
	}

	private void putAttribute(String attrName, Object attrValue) {
		this.attributes.put(attrName, attrValue);
	}

	@SuppressWarnings("unused")
	private void removeAttribute(String attrName) {
		attributes.remove(attrName);
	}

	/**
	 * To get the array of String attribute names
	 * 
	 */
	public String[] getAttributeNames() {
		return attributes == null ? null
				: attributes.keySet().toArray(new String[0]);
	}

	/**
	 * To get the value of a particular attribute
	 * 
	 */
	public Object getAttributeValue(String attrName) {
		return attributes == null ? null : attributes.get(attrName);
	}

    /**
     * Returns the previous value. Package-private so FeatureSet can convert attribute types in
     * place.
     */
    final Object setAttributeValue(String attrName, Object newValue)
    {
      return this.attributes.put(attrName, newValue);
    }

    private void clearAttributes() {
		this.attributes.clear();
	}
	
	/**
	 * Returns the InfoTemplate set to this Graphic
	 * 
	 * @return infoTemplate the InfoTemplate of the graphic 
	 */
	public InfoTemplate getInfoTemplate() {
		if (this.infoTemplate == null) {
			return null;
		}
		else {
		    // Builds a new InfoTemplate from the title and content templates on every call.
		    return new InfoTemplate(this.infoTemplate.getTitleTemplate(), this.infoTemplate.getContentTemplate());
		}
	}

	private void setInfoTemplate(InfoTemplate template) {
		infoTemplate = template;
	}
	
	/**
	 * Returns a HashMap with the String keys, Object values.
	 * 
	 * @return attributes a HashMap of Attributes 
	 */
	public Map<String, Object> getAttributes() {
		// Returns a snapshot HashMap. Writing to it does not change the graphic.
		return this.attributes == null ? null :  new HashMap<String, Object>(this.attributes);
	}
	
	
	/**
	 * Generate a feature object from a json stream.
	 * 
	 * @param parser
	 *           The JsonParser to use.
	 * @return feature The graphic object created.
	 */
	public static Graphic fromJson(final JsonParser parser) throws Exception {

		Graphic feature = null;

		// Needs the parser already on START_OBJECT, otherwise it returns null.
		if (parser.getCurrentToken() != JsonToken.START_OBJECT)
			return null;

		feature = new Graphic();

		while (parser.nextToken() != JsonToken.END_OBJECT) {
			final String fieldName = parser.getCurrentName();
			parser.nextToken();// value
			if ("geometry".equals(fieldName)) {
				// The geometry's spatial reference is stored on the graphic and exposed to other
				// packages through GraphicsUtil.getSpatialReference.
				MapGeometry mapGeo = JsonUtils.parseMapGeometry(parser);
				feature.spatialReference = mapGeo.getSpatialReference();
				feature.geometry = mapGeo.getGeometry();
			}

			else if ("attributes".equals(fieldName)) {
				HashMap<String, Object> attributes = new HashMap<String, Object>();
				JsonUtils.parseJsonMap(parser, attributes);
				feature.replaceAttributes(attributes);
			}

			else if ("symbol".equals(fieldName)) {				
				feature.symbol = SymbolHelper.createSymbol(parser);
			} 
			
			else {
				parser.skipChildren();
			}
		}		
		return feature;
	}
}
