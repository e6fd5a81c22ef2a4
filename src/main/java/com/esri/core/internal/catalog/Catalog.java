package com.esri.core.internal.catalog;

import com.esri.core.internal.net.request.JsonRequest;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * <p>
 * Connects the application to the backend portal server or the Mobile Content
 * Server. Allows users to sign in/sign out, view user-content, browse groups etc.
 */
public class Catalog {
		
	/**
	 * Seconds, sent as the "expiration" parameter of every generateToken request. It is static, so
	 * one value is shared by all Catalog instances. 1*60*60 = 3600.
	 */
	private static long defaultTokenExpiration = 1 * 60 * 60L; // One hour.
	/**
	 * Upper bound checked by setDefaultTokenExpirationTime: 60*60*24*365 = 31536000 seconds.
	 */
	private static long maxTokenExpiration = 1 * 24 * 60 * 60 * 365L; // One year.

	private URL url = null;
	private URL secureUrl = null;

	private String username = null;
	private String password = null;
	private String token = null;
	
	private Date tokenExpirationDate = null;
	
	private User signedInUser;

	/**
	 * Creates a catalog for the portal or Mobile Content Server at the given URL.
	 * 
	 * @param url
	 *            URL of the portal or content server.
	 */
	public Catalog(URL url) {
		// The URL is used as given; later requests append paths such as "/sharing/search" directly
		// to it.
		this.url = url;

		// Content server URLs end in "mobile" or "mobile/". They get no secureUrl, so secureUrl
		// stays null for them.
		if (this.url.toString().endsWith("mobile") || this.url.toString().endsWith("mobile/")) {
			// this is intended to be made against the content server
			// do nothing
		} else if(url.getProtocol().equalsIgnoreCase("http")){
			//if not using https, always use https on reauth token hit. The path stays; the http
			// port is not the https one, so the default port is used.
			try {
				secureUrl = new URL("https", this.url.getHost(), this.url.getPath());
			} catch (MalformedURLException ex) {
				ex.printStackTrace();
			}
		} else {
			// Any non-http URL, such as https, is used for sign-in as it is.
			secureUrl = url;
		}		
	}
	
	/**
	 * Sets the expiration time for token-authentication in seconds. Each signIn request results in the creation of a token 
	 * on the portal which by default expires in one hour. All requests carried out with the current username before the 
	 * expiration date, are authenticated. This property allows overriding this one-hour default to any value not greater than
	 * one year (=31536000 seconds).
	 * @param milliSeconds the expiration time.
	 */
	public void setDefaultTokenExpirationTime(long milliSeconds) throws CatalogException {
		// Only values above maxTokenExpiration are rejected. Zero and negative values are stored
		// as given, in the same unit as maxTokenExpiration.
		if (milliSeconds > Catalog.maxTokenExpiration)
			throw new CatalogException("Token expiration cannot exceed a maximum of 1 year");
		
		// This is a static field, so it affects sign-ins of every Catalog, including re-sign-ins
		// made by getUserToken.
		Catalog.defaultTokenExpiration = milliSeconds;	
	}
	
	/**
	 * Signs in (authenticates) a user to the server.
	 * 
	 * @throws CatalogException
	 */
	public void signIn(String userName, String password) throws CatalogException {
		HashMap<String, String> parameters = new HashMap<String, String>();

		parameters.put("username", userName);
		parameters.put("password", password);
		parameters.put("referer", url.toString());
		parameters.put("expiration", ""+ Catalog.defaultTokenExpiration);

		try {
			// Credentials go to secureUrl, while "referer" above carries the plain url.
			JsonParser jsonParser = JsonRequest.execute(secureUrl + "/sharing/generateToken", parameters);

			// Walks the top-level object field by field. The nextToken after reading a name moves
			// onto its value. Only "token" and "expires" are kept.
			while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
				String name = jsonParser.getCurrentName();
				jsonParser.nextToken();
				if (name.equals("token"))
					token = jsonParser.getText();
				else if(name.equals("expires")){
					// "expires" is taken as epoch milliseconds, the unit Date(long) expects.
					tokenExpirationDate = new Date(jsonParser.getLongValue());
				}
			}

			// Credentials are stored only after a successful parse, so getUserToken can sign in
			// again with them once the token expires.
			this.username = userName;
			this.password = password;
		} catch (Exception e) {
			throw new CatalogException("Sign in failed", e);
		}
	}

	/**
	 * Gets the current signed in user’s folders and root folder items.
	 * 
	 * @return list of folders and sub-folders.
	 * @throws CatalogException
	 */
	public List<Folder> getMyContents() throws CatalogException {

		// getUserToken may sign in again when the token has expired, so this check can make a
		// network request.
		if (getUserToken() == null) {
			throw new RuntimeException("Access denied. User content is accessible only to signed in users");
		}

		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("token", getUserToken());

		List<Folder> myFolders = new ArrayList<Folder>();
		// The root folder is filled from the top-level fields of the response. Sub-folders come
		// from "folders".
		Folder rootFolder = new Folder(this, true);

		try {

			JsonParser jsonParser = JsonRequest.execute(url + "/sharing/content/users/" + this.username, parameters);

			while (jsonParser.nextToken() != JsonToken.END_OBJECT) {

				String name = jsonParser.getCurrentName();
				jsonParser.nextToken();

				if (name.equals("currentFolder")) {

					// The value is read and discarded. The root folder is always named "root".
					jsonParser.getText();
					rootFolder.setFolderName("root");
				}

				else if (name.equals("username")) {

					rootFolder.setUsername(jsonParser.getText());
				}

				else if (name.equals("items")) {

					if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
						List<Item> rootFolderItems = new ArrayList<Item>();

						// Each element is positioned at its START_OBJECT when handed to
						// Item.fromJson, which has to consume it up to its END_OBJECT for this
						// loop to stay in step.
						while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
							Item rootFolderItem = new Item(url);
							rootFolderItem.fromJson(jsonParser, null, this);
							rootFolderItems.add(rootFolderItem);
						}
						rootFolder.setItems(rootFolderItems);
					}

					else {
						throw new RuntimeException("Invalid Json response..");
					}

				}

				else if (name.equals("folders")) {

					if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
						while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
							
							Folder folder = new Folder(this, false);
							
							// Reads one folder object: a field name, then its value.
							while (jsonParser.nextToken() != JsonToken.END_OBJECT) {

								String folderOptions = jsonParser.getCurrentName();
								jsonParser.nextToken();
								
							   if (folderOptions.equals("username")) {

									String folderOwner = jsonParser.getText();
									folder.setUsername(folderOwner);
								}
								else if (folderOptions.equals("id")) {

									String folderID = jsonParser.getText();
									folder.setId(folderID);
							   }
								else if (folderOptions.equals("title")) {

									String folderTitle = jsonParser.getText();
									folder.setFolderName(folderTitle);
								}

								else if (folderOptions.equals("created")) {

									Date folderCreatedDate = new Date(jsonParser.getLongValue());
									folder.setCreatedDate(folderCreatedDate);
								}
								
							   
						}
						   myFolders.add(folder);
						}
					}

					else {
						throw new RuntimeException("Invalid Json response..");
					}
				}
			}
				
			// The root folder is always first in the list, followed by sub-folders in response
			// order.
			myFolders.add(0,rootFolder);
			return myFolders;

		} catch (Exception e) {
			throw new CatalogException("Unable to retrieve user's content", e);
		}
	}

	/**
	 * Gets a list of groups created or joined by the signed in user.
	 * 
	 * @return list of groups.
	 * @throws CatalogException
	 */
	public List<Group> getMyGroups() throws CatalogException {
		
		if (getUserToken() == null) {

			throw new CatalogException("Access denied. User groups is accessible only to signed in users");
		}
		
		// Groups come from the cached User, so they reflect the state at the time of the first
		// fetch.
		User signedInUser = getSignedInUser();
		return signedInUser.getGroups();

	}
	
	/**
	 * Signs out the current user: Invalidates the token and its expiration date.
	 */
	public void signOut() {
		// The token, its expiry and the cached signedInUser are cleared. The stored credentials
		// remain.
		token = null;
		tokenExpirationDate = null;
		signedInUser = null;
	}
	
	/**
	 * Gets details about the signed in user
	 * @return object of type {@link User} which represents the description of the signed in user
	 * @throws CatalogException when not signed in
	 */
	public User getSignedInUser() throws CatalogException {
		if(getUserToken() == null){
			throw new CatalogException("There is no signed in user at this time");
		}
		// Fetched once per sign-in; signOut clears it.
		if(signedInUser == null){

			HashMap<String, String> parameters = new HashMap<String, String>();
			parameters.put("token", getUserToken());

			try{
				JsonParser jsonParser = JsonRequest.execute(url + "/sharing/community/users/" + this.username, parameters);
				signedInUser = new User();
				signedInUser.fromJson(jsonParser, null, this);
			} catch (Exception e) {
				throw new CatalogException("Unable to get User info for the signed in user", e);
			}
		}
		return signedInUser;
	}
	
	/**
	 * Searches for featured items, which are listed in the featured items group
	 * @param type - Limits the type returned from the search.
	 * @return cursor containing items that are in the featured items group
	 * @throws CatalogException
	 */
	public ResultCursor<Item> searchFeaturedMaps(Item.ItemType type) throws CatalogException{
		String reqUrl = this.url + "/sharing/community/groups";
		
		try{
			//get id of featured items
			HashMap<String, String> parameters = new HashMap<String, String>();
			// Finds the featured content group. The featuredItemsId of the first group returned is
			// used below.
			parameters.put("q", "\"Esri Featured Content\" AND owner:esri");
			
			JsonParser jp = JsonRequest.execute(reqUrl, parameters);
			
			ResultCursor<Group> groups = new ResultCursor<Group>(this, reqUrl, parameters, jp, Group.class, null);
			
			assert(groups.getCount() == 1);
			String fid = groups.nextElement().getFeaturedItemId();
			
			reqUrl = this.url + "/sharing/content/items/" + fid + "/relatedItems";
			parameters.clear();

			parameters.put("q", "type:\"Web Map\"");
			parameters.put("relationshipType", "FeaturedItems2Item");
			parameters.put("direction", "forward");
			// The token is added only when signed in; otherwise the request is anonymous.
			if(getUserToken() != null) parameters.put("token", getUserToken());
												
			jp = JsonRequest.execute(reqUrl, parameters);

			// Filter(type) narrows the results by item type, unlike the other searches, which pass
			// null.
			ResultCursor<Item> fItems = new ResultCursor<Item>(this, reqUrl, parameters, jp, Item.class, new Filter(type));
			return fItems;
		} catch (Exception e) {
			throw new CatalogException("Search for Featured Maps failed." , e);
		}		
	}
	
	/**
	 * Gets Web Maps from the Mobile Content Server
	 * @return list of folders with web maps
	 */
	public List<Folder> getWebMapsFromContentServer() throws CatalogException{
		// The URL must end in "/mobile" or "/mobile/".
		if (!this.url.toString().endsWith("/mobile") && !this.url.toString().endsWith("/mobile/")) {
			throw new CatalogException("The Catalog must be connected to a Mobile Content Server. It is currently connected to " + this.url);
		}
		
		List<Folder> folders = new ArrayList<Folder>();
		try {
			// Builds the request URL, e.g. ".../mobile" becomes ".../mobile/content/allItems".
			String fid = this.url.toString();
			if (!fid.endsWith("/")) {
				fid += "/";
			}
			fid += "content/allItems";
			
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("type", "Web Map");	

			//read response
			JsonParser jsonParser = JsonRequest.execute(fid, params);
			
			while (jsonParser.nextToken() != JsonToken.END_OBJECT) {

				String name = jsonParser.getCurrentName();
				jsonParser.nextToken();

				if (name.equals("itemFolders")) {

					if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {						
						while (jsonParser.nextToken() != JsonToken.END_ARRAY) {

							// Array elements that are not objects are skipped.
							if (jsonParser.getCurrentToken() == JsonToken.START_OBJECT) {
								Folder folder = new Folder(this, false);
								
								while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
									name = jsonParser.getCurrentName();
									jsonParser.nextToken();
									
									if (name.equals("currentFolder")) {
										if (jsonParser.getCurrentToken() == JsonToken.START_OBJECT) {
											while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
												String key = jsonParser.getCurrentName();
												jsonParser.nextToken();
												
												if (key.equals("username")) {
													folder.setUsername(jsonParser.getText());
												} else if (key.equals("title")) {
													folder.setFolderName(jsonParser.getText());
												} else if (key.equals("id")) {
													folder.setId(jsonParser.getText());
												}
											}
										}
									} else if (name.equals("items")) {
										if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
											List<Item> items = new ArrayList<Item>();
											while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
												Item item = new Item();
												item.fromJson(jsonParser, null, this);
												items.add(item);
											}
											folder.setItems(items);
										}
									}
								}
								folders.add(folder);
							}
						}
					} 
				}
			}	
		} catch (Exception ex) {
			throw new CatalogException("Unable to fetch WebMap from the content server ", ex);
		}
		return folders;
	}

	/**
	 * Searches for items in the catalog
	 * @param queryString query string
	 * @param type - Can be used to filter for {@link Item.ItemType#WEB_MAP} or {@link Item.ItemType#FEATURE_COLLECTION}
	 * @return results in a ResultCursor object.
	 * @throws CatalogException
	 */
	public ResultCursor<Item> searchItems(String queryString, Item.ItemType type, Item.SortField sortField, SortOrder sortOrder)
			throws CatalogException {

		try {
			String url = this.url + "/sharing/search";
			HashMap<String, String> parameters = new HashMap<String, String>();
			
			// Builds q from the user query, then the type clause joined by " AND ". For example,
			// "roads" with WEB_MAP gives: roads AND type:"Web Map" NOT "Web Mapping Application".
			// With neither a query nor a type, q is sent as an empty string.
			String fullQuery = "";
			if(queryString != null && !queryString.equals("")){				
				fullQuery += queryString;	
			}
			if(type != null){
				if(!fullQuery.equals(""))fullQuery = fullQuery.concat(" AND ");
				if(type == Item.ItemType.WEB_MAP){
					fullQuery += "type:\"Web Map\" NOT \"Web Mapping Application\"";
				}
				else if(type == Item.ItemType.FEATURE_COLLECTION){
					fullQuery += "type:\"Feature Collection\"";
				}
			}
			parameters.put("q", fullQuery);
			if (sortField != null) {

				parameters.put("sortField", sortField.toString());
			}
			
			if (sortOrder != null) {

				parameters.put("sortOrder", sortOrder.toString());
			}
						
			if(getUserToken() != null) parameters.put("token", getUserToken());
			
			JsonParser jp = JsonRequest.execute(url, parameters);

			ResultCursor<Item> itemList = new ResultCursor<Item>(this, url, parameters, jp, Item.class, null);					
			return itemList;

		} catch (Exception e) {

			e.printStackTrace();
			throw new CatalogException("Search for items failed", e);
		}

	}
	
	/**
	 * Searches for groups by name
	 * @param queryString - query string
	 * @return result in a ResultCursor object
	 * @throws CatalogException
	 */
	public ResultCursor<Group> searchGroups(String queryString, Group.SortField sortField, SortOrder sortOrder)
			throws CatalogException {

		try {
			String reqUrl = this.url + "/sharing/community/groups";
			HashMap<String, String> parameters = new HashMap<String, String>();
			
			// Unlike searchItems, q is left out entirely when the query is null or empty.
			if(queryString != null && !queryString.equals("")){				
				parameters.put("q", queryString);	
			}
			if (sortField != null) {

				parameters.put("sortField", sortField.toString());
			}
			
			if (sortOrder != null) {

				parameters.put("sortOrder", sortOrder.toString());
			}
			
			if(getUserToken() != null) parameters.put("token", getUserToken());
			
			JsonParser jp = JsonRequest.execute(reqUrl, parameters);

			ResultCursor<Group> groupList = new ResultCursor<Group>(this, reqUrl, parameters, jp, Group.class, null);			
			return groupList;

		} catch (Exception e) {
			throw new CatalogException("Search for groups failed", e);
		}

	}
	
	/**
	 * Searches for users by name
	 * @param queryString - query string
	 * @return result in a ResultCursor object
	 * @throws CatalogException
	 */
	public ResultCursor<User> searchUsers(String queryString, User.SortField sortField, SortOrder sortOrder)
			throws CatalogException {

		try {
			String reqUrl = this.url + "/sharing/community/users";
			HashMap<String, String> parameters = new HashMap<String, String>();
			
			if(queryString != null && !queryString.equals("")){				
				parameters.put("q", queryString);	
			}
			if (sortField != null) {

				parameters.put("sortField", sortField.toString());
			}
			
			if (sortOrder != null) {

				parameters.put("sortOrder", sortOrder.toString());
			}
						
			if(getUserToken() != null) parameters.put("token", getUserToken());
			
			JsonParser jp = JsonRequest.execute(reqUrl, parameters);

			ResultCursor<User> userList = new ResultCursor<User>(this, reqUrl, parameters, jp, User.class, null);					
			return userList;

		} catch (Exception e) {
			throw new CatalogException("Search for users failed", e);
		}

	}
	
	/**
	 * Returns null when never signed in or after signOut. An expired token triggers a new sign-in
	 * with the stored credentials, and a failed sign-in surfaces as CatalogException.
	 */
	protected String getUserToken() throws CatalogException{
		if(this.token != null){
			if(new Date().before(this.tokenExpirationDate)){
				return this.token;
			}
			else{
				//try signing in again
				this.signIn(username, password);
				return this.token;
			}
		}
		return null;
	}
	
	protected URL getUrl(){
		return this.url;
	}
	
}
