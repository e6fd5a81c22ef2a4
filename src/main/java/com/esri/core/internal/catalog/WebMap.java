package com.esri.core.internal.catalog;

import com.esri.core.internal.net.request.JsonRequest;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * <p>
 * Obtains the WebMap definition associated with a given item.
 * </p>
 * 
 */

public class WebMap implements ItemData{
	BaseMap baseMap;
	
	List<WebMapLayer> operationalLayers;
	String version;
	
	Item item;
	Catalog catalog;

	@Override
	public Item getInfo() {
		return item;
	}

	/**
	 * Returns the pre-initialized {@link BaseMap} that accompanies the specific
	 * WebMap instance.
	 * 
	 * @return BaseMap
	 */
	public BaseMap getBaseMap(){
		return  baseMap;
	}
	
	public List<WebMapLayer> getOperationalLayers(){
		return operationalLayers;
	}
	
	public String getVersion(){
		return version;
	}
	
	protected WebMap(){
		
	}
	/**
	 * A WebMap obtained by specifying the item url.
	 * 
	 * @param item_url The URL of the item that contains the JSON object for the WebMap.
	 */
	public WebMap(URL item_url, String username, String password) throws CatalogException{
		try{
			Object[] objs = resolveUrl(item_url, username, password);
			String _url = (String)objs[0];
			String _token = (String)objs[1];
			
			HashMap<String, String> parameters;
			if (_token != null) {
				parameters = new HashMap<String, String>();
				parameters.put("token", _token);
			} else {
				parameters = null;
			}
			
			item = Item.newInstance(item_url, username, password);
			
			JsonParser parser = JsonRequest.getParser(_url + "/data", parameters);

			// A /data response that is not a JSON object yields only a BaseMap built from the
			// item's title and URL. Operational layers and version stay null.
			if (parser.getCurrentToken() != JsonToken.START_OBJECT){
				baseMap = new BaseMap(this.item.getTitle(), this.item.getUrl().toString());
			}else{
				parseJson(parser);
			}
			
		} catch (Exception e) {
			throw new CatalogException("Unable to construct a WebMap", e);
		} 
	}
	
	
	/**
	 * Returns {item URL, token or null, Catalog or null}. The token may come from a "token=" query
	 * parameter or from signing in. The Catalog is set only after a sign-in or for an arcgis.com
	 * URL.
	 */
	static final Object[] resolveUrl(URL itemUrl, String username, String password) throws CatalogException{
		try{
			Catalog _catalog = null;
			String _url = null;
			String _token = null;
			
			_url = itemUrl.toString();
			
			/*
			 * The user manually typed the id and %3D instead of = was entered e.g. http://.tpk?id%3Da8bb407a93424047be1b1ef1e4df4af0
			 */
			if (_url.contains("%3D")){
				_url = _url.replace("%3D", "=");
			}
			else if (_url.contains("%3d")){
				_url = _url.replace("%3d", "=");
			}
			
			/*
			 * The user manually typed the id and %3F instead of ? was entered e.g. http://.tpk%3Fid=a8bb407a93424047be1b1ef1e4df4af0
			 */
			if (_url.contains("%3F")){
				_url = _url.replace("%3F", "?");
			}
			else if (_url.contains("%3f")){
				_url = _url.replace("%3f", "?");
			}
			
			if (_url.contains("token=")){
				/*
				 * get the token and pass it in the parameters
				 */
				_token = getQueryParam (_url, "token=");
			}
			
			// A token already in the URL takes precedence. Sign-in runs only when both username
			// and password are non-empty.
			if (_token == null) {
				if (username != null && !username.equals("") && password != null && !password.equals("")) {
					_catalog = new Catalog (new URL("https://www.arcgis.com"));				
					_catalog.signIn(username, password);
					_token = _catalog.getUserToken();
				}
			}
			
			if (_catalog == null) {
				// create an anonymous catalog if it's an arcgis.com url
				if (_url.contains("arcgis.com")) {
					_catalog = new Catalog (new URL("https://www.arcgis.com")); 
				}
			}
			
			if (_url.contains("?id=")){
				/*
				 * get the id and build the default portal url via that id
				 */
				_url = "https://www.arcgis.com/sharing/content/items/" + getQueryParam(_url, "id=");
				
			}else if(_url.contains("?webmap=")){
				_url = "https://www.arcgis.com/sharing/content/items/" + getQueryParam(_url, "webmap=");
			}
			else if(_url.contains("?services=")){
				_url = "https://www.arcgis.com/sharing/content/items/" + getQueryParam(_url, "services=");
			}
			else if(_url.contains("token=") && _url.indexOf('?') >= 0){
				_url = _url.substring(0, _url.indexOf('?'));
			}
			else{
				_url = itemUrl.toString();
			}
			
			return new Object[]{(String)_url, _token, _catalog};
		}catch(Exception czxc){
			throw new CatalogException("Unable to construct a WebMap",  czxc);
		}
	}
	
	static final String buildItemUrl(String id, Catalog catalog){
		String _catalogUrl = catalog.getUrl().toString();
		return _catalogUrl.contains("/mobile") ? _catalogUrl + "/content/items/" + id : catalog.getUrl() + "/sharing/content/items/" + id;
	}
	
	/**
	 * Returns null unless the URL has exactly one "?". With several "&"-separated pairs, the last
	 * pair that contains name gives the value. With a single pair, the text after its first "=" is
	 * returned whatever its name.
	 */
	private static String getQueryParam(String url, String name){
		StringTokenizer urlTokenizer = new StringTokenizer(url, "?");
		String value = null;
		
		if (urlTokenizer.countTokens() == 2){
			urlTokenizer.nextToken();//get the first token this is the server and path to the REST
			String parameters = urlTokenizer.nextToken();
			// An encoded "&" is decoded first so the split below sees every pair.
			if (parameters.contains("%26")){
				parameters = parameters.replace("%26", "&");
			}
			if (parameters.contains("&")){
				urlTokenizer = new StringTokenizer(parameters, "&");
				while(urlTokenizer.hasMoreTokens()){
					String param = urlTokenizer.nextToken();
					if (param.contains(name)){
						value = param.substring(param.indexOf("=") + 1, param.length());
					}
				}
			}
			else{
				value = parameters.substring(parameters.indexOf("=") + 1, parameters.length());
			}
		}
		return value;
	}
	
	
	/**
	 * A WebMap obtained by specifying the item.
	 * 
	 * @param item A catalog item.
	 * @param catalog A {@link Catalog} object.
	 */
	public WebMap(Item item, Catalog catalog) throws CatalogException {
		this.item = item;
		String _catalogUrl = catalog.getUrl().toString();
		
		String _url = _catalogUrl.contains("/mobile") ? _catalogUrl + "/content/items/" + this.item.getId() + "/data" : catalog.getUrl() + "/sharing/content/items/" + this.item.getId() + "/data";
		HashMap<String, String> parameters = null;
		if (catalog.getUserToken() != null) {
			parameters = new HashMap<String,String> ();
			parameters.put("token", catalog.getUserToken());
		}
		
		// The request adds "/data" to the item URL and sends the token only when the catalog has
		// one. "/mobile" catalogs have no "/sharing" segment, so this uses the same rule as
		// buildItemUrl.
		try{
			JsonParser parser = JsonRequest.getParser(_url, parameters);
			if (parser.getCurrentToken() != JsonToken.START_OBJECT){
				baseMap = new BaseMap(this.item.getTitle(), this.item.getUrl().toString());
			}else{
				parseJson(parser);
			}
			
		} catch (Exception e) {
			throw new CatalogException("Unable to construct a WebMap", e);
		} 
	}
	
	/**
	 * A WebMap obtained by specifying the item id.
	 * 
	 * @param itemUrl The id of a catalog item.
	 * @param catalog A {@link Catalog} object.
	 */
	public WebMap(String itemUrl, Catalog catalog) throws CatalogException {
		String _url = buildItemUrl(itemUrl, catalog);
		
		HashMap<String, String> parameters = null;
		if (catalog.getUserToken() != null) {
			parameters = new HashMap<String,String> ();
			parameters.put("token", catalog.getUserToken());
		}
		
		try{
			this.item = Item.newInstance(itemUrl, catalog); 
			
			JsonParser parser = JsonRequest.getParser(_url + "/data", parameters);

			if (parser.getCurrentToken() != JsonToken.START_OBJECT){
				baseMap = new BaseMap(this.item.getTitle(), this.item.getUrl().toString());
			}else{
				parseJson(parser);
			}
			
		} catch (Exception e) {
			throw new CatalogException("Unable to construct a WebMap", e);
		} 
	}
	
	/**
	 * The parser must sit on the START_OBJECT. Each pass reads one field name and moves to its
	 * value. Unknown fields are skipped whole so the loop stays aligned.
	 */
	private void parseJson(JsonParser parser) throws Exception{
		parser.enable(JsonParser.Feature.ALLOW_BACKSLASH_ESCAPING_ANY_CHARACTER);
		
		while (parser.nextToken() != JsonToken.END_OBJECT){
			String field_name = parser.getCurrentName();
			parser.nextToken();
			if ("operationalLayers".equals(field_name)){
				// A later "operationalLayers" field replaces the list. A value that is not an
				// array leaves it empty.
				operationalLayers = new ArrayList<WebMapLayer>();
				if (parser.getCurrentToken() == JsonToken.START_ARRAY){
					while(parser.nextToken() != JsonToken.END_ARRAY){
						operationalLayers.add (WebMapLayer.fromJson(parser));
					}
				}
			}else if ("baseMap".equals(field_name)){
				baseMap = BaseMap.fromJson(parser);
			}else if ("version".equals(field_name)){
				version = parser.getText();
			}else{
				parser.skipChildren();
			}
		}
	}//end parseJson
	

}
