/*
 * Holds one folder's name, owner, id, creation date and items, filled in through the protected
 * setters by Catalog while it parses the user's content. getItems returns the items already set
 * and otherwise loads them from the server, using the owning catalog's URL and token with this
 * folder's username and id.
 */
package com.esri.core.internal.catalog;

import com.esri.core.internal.net.request.JsonRequest;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * A two-level folder structure. Folders are owned by a user and may contain
 * sub-folders and items stored directly in the folder.
 * 
 */
public class Folder {

	private String folderName;
	private String id;
	private String username;
	private Date createdDate;
	
	private Catalog catalog;
	
	private boolean rootFolder;
	private List<Item> items;
	
   Folder(Catalog catalog, boolean rootFolder) {
		super();
		
	  this.catalog = catalog;
	  this.rootFolder = rootFolder;
	  // Starting with an empty list makes the first getItems call fetch from the server unless
	  // setItems supplies items.
	  this.items = new ArrayList<Item>();
		
	}


	public String getFolderName() {
		return folderName;
	}


	public boolean isRootFolder() {
		return this.rootFolder;
	}


	public Date getCreatedDate() {
		// Root folders never get a creation date from the content response, so asking for one
		// throws instead of returning null.
		if(this.rootFolder)throw new RuntimeException("Created date is only available for sub folders");
		return createdDate;
	}


	protected void setUsername(String username) {
		this.username = username;
	}


	protected void setFolderName(String name) {
		this.folderName = name;
	}
	
	protected void setItems(List<Item> items){
		this.items = items;
	}

	protected void setId(String id) {
		this.id = id;
	}

	public List<Item> getItems() throws CatalogException {
		// An empty list counts as not yet fetched, so a folder with no items is requested again on
		// each call.
		if(this.items != null && this.items.size() > 0) return this.items;
		//items not yet retrieved		
		
		HashMap<String, String> params = null;
		// getUserToken may sign in again when the token has expired; without a token, params stays
		// null.
		if(this.catalog.getUserToken() != null){
			params = new HashMap<String, String>();
			params.put("token", this.catalog.getUserToken());
		}
		
		try{
			// Requires username and id to be set; otherwise the URL contains "null".
			JsonParser jsonParser = JsonRequest.execute(this.catalog.getUrl()+"/sharing/content/users/"+this.username+ "/" + this.id, params);
			while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
				String name = jsonParser.getCurrentName();
				jsonParser.nextToken();

				if (name.equals("username"))
					jsonParser.getText();
				else if(name.equals("currentFolder")){
					jsonParser.skipChildren();
				}
				else if (name.equals("items")) {
					if (jsonParser.getCurrentToken() != JsonToken.START_ARRAY) {
						throw new RuntimeException("Invalid Json response..");
					}
					this.items = new ArrayList<Item>();
					while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
						Item item = new Item(catalog.getUrl());
						item.fromJson(jsonParser, null, this.catalog);
						this.items.add(item);		
					}
				}
			}
			return this.items;
			
		}
		catch(Exception ex){
			// Parse errors, including a non-array items value, surface wrapped in
			// CatalogException.
			throw new CatalogException("Unable to get the Items stored in this folder", ex);
		}
	}

	protected void setCreatedDate(Date createdDate) {
		this.createdDate = createdDate;
	}

}
