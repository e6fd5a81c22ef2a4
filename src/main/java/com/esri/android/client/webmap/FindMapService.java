/*
 * An IntentService that runs map catalog requests on its worker thread, picked by the integer
 * "ACTION" extra, and reports each step to the caller through the ResultReceiver in
 * "RESULTRECEIVER" using integer result codes. Found web maps become rows in
 * CatalogContentProvider (groupid, subgroupid, title, snippet, item). Thumbnails are then streamed
 * into each inserted row's URI, with code 4 sent after each one. Static fields hold state shared
 * between the worker and the static accessors: sign-in results, stored search cursors, group
 * search results, cached favorites and the mobile server list, which is kept in SharedPreferences.
 * Some actions depend on earlier ones: actions 1 to 3 need a sign-in to have filled myGroups or
 * myContents, actions 7 and 8 need a plain query search to have set groupResults, and paging needs
 * a cursor stored by a new search.
 */
package com.esri.android.client.webmap;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;
import android.widget.Toast;

import com.esri.android.client.ArcGISApp;
import com.esri.android.client.MapUtils;
import com.esri.android.client.R;
import com.esri.core.internal.catalog.Catalog;
import com.esri.core.internal.catalog.CatalogException;
import com.esri.core.internal.catalog.Folder;
import com.esri.core.internal.catalog.Group;
import com.esri.core.internal.catalog.Item;
import com.esri.core.internal.catalog.ResultCursor;
import com.esri.core.internal.catalog.SortOrder;
import com.esri.core.internal.catalog.User;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class FindMapService extends IntentService {
	/**
	 * Read and changed only through the synchronized methods below, so a request made on the UI
	 * thread is seen by the worker; each request is used up by one consumeCancel check.
	 */
	private static boolean cancelRequested = false;
	/**
	 * Keyed by the GROUP extra; a new search stores its cursor here and later intents with
	 * NEWSEARCH false page through it.
	 */
	private static HashMap<Integer, ResultCursor> searchCursors = new HashMap<Integer, ResultCursor>();
	/**
	 * Marks the catalog ids whose group maps action 8 has inserted; emptied by clearLoadedGroups.
	 */
	private static HashMap<Integer, Boolean> loadedGroups = new HashMap<Integer, Boolean>();
	private static HashMap<Integer, ResultCursor> itemCursors = new HashMap<Integer, ResultCursor>();
	/**
	 * Web maps of a signed-in user's folder, keyed by the folder index action 2 was given; read
	 * through getListForGroup and getFolderItems.
	 */
	private static HashMap<Integer, List> groupLists = new HashMap<Integer, List>();
	/**
	 * Folders from sign-in; index 0 is read as the root folder (action 3), and folder index n is
	 * stored at n+1 (action 2).
	 */
	private static List myContents;
	private static List myGroups;
	private static List myFavorites;
	/**
	 * Group search cursor set only by the plain query search; every new search resets it to null
	 * first.
	 */
	private static ResultCursor groupResults;
	private static SharedPreferences mobileServerPrefs;
	private static User signedInUser;
	/**
	 * Positions in this list are the SERVERID extra of actions 4 and 5; MobileServer.equals
	 * compares only addresses, so contains finds a server by address.
	 */
	private static ArrayList mobileServers = new ArrayList();
	/**
	 * Reset by each new featured search (catalog id 4) and raised once per featured web map
	 * inserted.
	 */
	private static int featuredMapCount = 0;

	public FindMapService() {
		super("FindMapService");
	}

	/*
	 * IntentService methods
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		// Static, so the preferences are opened once per process and reused by later service
		// instances.
		if (mobileServerPrefs == null)
			mobileServerPrefs = getSharedPreferences("ArcGISApp_MobileServers",
					Context.MODE_PRIVATE);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * UI pull actions: hits Web resources on a background thread
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		Bitmap thumb;
		List<Item> itemList;
		ResultCursor<Item> cursor;
		byte[] thumbnail;
		Uri[] uris;
		String user;
		String pass;
		List<Item> elements;

		// Every branch reports through this receiver, so callers must supply it.
		ResultReceiver receiver = (ResultReceiver) intent
				.getParcelableExtra("RESULTRECEIVER");

		// Defaults to -1; its meaning depends on the action: search category for searches,
		// position in group results for 8, folder index for 2 and 5, group index for 1.
		int catalogID = intent.getIntExtra("GROUP", -1);
		boolean isNewSearch = intent.getBooleanExtra("NEWSEARCH", true);
		String query = intent.getStringExtra("QUERY");
		user = intent.getStringExtra ("USERNAME");
		pass = intent.getStringExtra ("PASSWORD");
		int action = intent.getIntExtra("ACTION", -1);
		
		String hit = "onHandleIntent: " + "Action: " + action + ", Query: "
				+ query + ", User/Pass null? " + (user != null && pass != null)
				+ ", GroupID: " + catalogID + ", New search? " + isNewSearch;
		
		try {
			ContentValues[] values = null;
			cursor = null;
			
			// Action 8 takes the one group at position catalogID from group results already
			// loaded, fetches all its web maps in one range, and stores them under groupid -1;
			// code 10 is sent before thumbnails so rows can show while images are written.
			if (action == 8) {
				// list the web maps of one group from the group search results
				Group g = (Group) groupResults.getElements(catalogID,catalogID).get(0);
				if (g == null) {
					return;
				}
				cursor = g.getItems(Item.ItemType.WEB_MAP);
				elements = cursor.getElements(0, cursor.getCount()-1);
				uris = insertCatalogItems(elements, -1, catalogID);
				loadedGroups.put(catalogID,true);
				Bundle info = new Bundle();
				info.putInt("GROUP", catalogID);
				receiver.send(10, info);
				// insertCatalogItems returns one URI per element in list order, so this index
				// stays in step with elements.
				int i = 0;
				for(Item p : elements)
				{
					writeThumbnail(p,uris[i++]);						
				}
				return;
			} else if (action == 7) {
				// next page of group search results
				if (groupResults != null) {
					// Loads the next page of groups into groupResults for getPublicGroups; only
					// the page size goes back with code 9, and nothing is sent when no pages
					// remain.
					if (groupResults.hasMoreElements()) {
						List<Group> nextPage = groupResults.nextTenElements();
						Bundle info = new Bundle();
						info.putInt("QUERYRESULTCOUNT",
								nextPage.size());
						receiver.send(9,
								info);
					} 
				}
				return;
			} else if (action == 4) {
				// add a mobile content server
				int serverID = intent.getIntExtra("SERVERID", 0);
				MobileServer server = (MobileServer) mobileServers.get(serverID);
				String url = server.getAddress();
				if (!url.startsWith("http://") && !url.startsWith("https://"))
					url = "http://" + url;
				
				hit = "onHandleIntent - ACTION_ADD_ARCGIS_SERVER " + url;
				Catalog arcgisServer = new Catalog(new URL(url));
				try {
					// The server is added and persisted only after its web maps are fetched; then
					// code 7 carries SERVERID, while any failure sends code 8 instead.
					server.setWebMaps(arcgisServer.getWebMapsFromContentServer());
					addMobileServer(server);
					Bundle bundle = new Bundle();
					bundle.putInt("SERVERID", serverID);
					receiver.send(7, bundle);
				} catch (Exception e) {
					receiver.send(8,
							Bundle.EMPTY);
				}
				// Runs after either outcome, dropping all mobile server folder rows so they are
				// listed anew.
				getContentResolver().delete(CatalogContentProvider.CONTENT_URI,
						"groupid = 10", null);
				return;
			} else if (action == 5) {
				// load the maps of one folder of a mobile content server
				getContentResolver().delete(CatalogContentProvider.CONTENT_URI,
					      "groupid = 10 AND subgroupid = " + catalogID, null);
				int serverID = intent.getIntExtra("SERVERID", 0);
				// Its web maps list was set by action 4; catalogID picks a Folder in it. The
				// delete above clears this folder's old rows so a reload does not duplicate them.
				MobileServer server = (MobileServer) mobileServers.get(serverID);

				hit = "onHandleIntent - ACTION_LOAD_ARCGIS_SERVER_MAPS " + server.getAddress()
				+ ", Group = " + catalogID;
				Folder folder = (Folder) server.getWebMaps().get(catalogID);
				itemList = null;
				try {
					itemList = folder.getItems();					
				} catch (CatalogException e) { throw e; }
				// An empty folder sends 12 (no more results) then 3 (done) and inserts nothing.
				if (itemList == null || itemList.isEmpty()) {
					receiver.send(12,
							Bundle.EMPTY);
					receiver.send(3,
							Bundle.EMPTY);
					return;  
				}
				uris = insertCatalogItems(itemList,10,catalogID);
				Bundle info2 = new Bundle();
				info2.putInt("GROUP", catalogID);
				receiver.send(1, info2);
				int i = 0;
				for(Item p : itemList) {
					writeThumbnail(p,uris[i++]);
					receiver.send(4,
							Bundle.EMPTY);						
				}
				// A null cursor makes the paging step below return at once, so this action sends
				// no final code 3.
				cursor = null;
			} else if (action == 1) {
				// load the maps of one of the signed in user's groups
				getContentResolver().delete(CatalogContentProvider.CONTENT_URI,
						"groupid = 0"
							+ " AND " + "subgroupid = " + catalogID
							, null);
				// Needs myGroups from a prior sign-in. Pages come ten at a time; each page is
				// inserted and announced with code 1 before its thumbnails, so rows grow page by
				// page.
				cursor = ((Group) myGroups.get(catalogID)).getItems(Item.ItemType.WEB_MAP);
				while (cursor.hasMoreElements()) {
			        itemList = cursor.nextTenElements();
			        uris = insertCatalogItems(itemList, 0, catalogID);
					Bundle info = new Bundle();
					info.putInt("GROUP", catalogID);
					receiver.send(1, info);
					int i = 0;
					for(Item p : itemList) {
						writeThumbnail(p,uris[i++]);
						receiver.send(4,
								Bundle.EMPTY);						
					}						
				}
				return;
			} else if (action == 2) {
				// load the maps of one of the signed in user's content folders
				Folder content = (Folder) myContents.get(catalogID+1);
				List<Item> items = null;
				try {
					items = content.getItems();
				} catch (CatalogException e) { throw e; }
				if (items == null || items.isEmpty()) {
					receiver.send(12,
							Bundle.EMPTY);
					receiver.send(3,
							Bundle.EMPTY);
					return;
				}
				
				// Items that are not web maps are cleared and dropped; the kept web maps are
				// stored in groupLists for getFolderItems.
				List<Item> webMaps = new ArrayList<Item>();
				for (Item i: items) {
					if (i.getType() == Item.ItemType.WEB_MAP) {
						webMaps.add(i);
					} else {
						i.clear();
					}
				}
				items = null;
				groupLists.put(catalogID, webMaps);
				
				Uri[] urisFolder = insertCatalogItems(webMaps, 11, catalogID);
				Bundle info = new Bundle();
				info.putInt("GROUP", catalogID);
				// Code 14 tells the caller the folder rows are in place before thumbnails follow.
				receiver.send(14, info);
				
				int i = 0;
				for (Item item : webMaps) {
					writeThumbnail(item,urisFolder[i++]);
					receiver.send(4,Bundle.EMPTY);
				}
				return;
			} else if (action == 3) {
				// load the maps of the signed in user's root folder
				hit = "onHandleIntent - ACTION_LOAD_MYMAP_IMAGE for user: "
					+ signedInUser.getUserName();
				// With no contents the cursor stays null and the paging step returns without
				// sending anything.
				if (myContents == null || myContents.size() <= 0) {
					cursor = null;
				} else {		
					Folder rootFolder = (Folder) myContents.get(0);
					// Root folder rows use groupid 1 and subgroupid 0, and old ones are removed
					// before reinsertion.
					getContentResolver().delete(CatalogContentProvider.CONTENT_URI,
					      "groupid = 1", null);
					try {
						itemList = rootFolder.getItems();
						List<Item> webMaps2 = new ArrayList<Item>();
						for (Item i: itemList) {
							if (i.getType() == Item.ItemType.WEB_MAP) {
								webMaps2.add(i);
							} else {
								i.clear();
							}
						}
						itemList = null;
						uris = insertCatalogItems(webMaps2, 1, 0);
						// Codes 1 and 3 go out before thumbnails, so the list is reported complete
						// while images are still being written.
						receiver.send(1, Bundle.EMPTY);
						receiver.send(3,
								Bundle.EMPTY);
						
						int i = 0;
						for (Item item : webMaps2) {
							writeThumbnail(item,uris[i++]);
							receiver.send(4,Bundle.EMPTY);
						}
						return;
					} catch (CatalogException e) {
						throw e;
						}
				}
			} else if (6 == action) {
				// load the user's favorite maps
				ArrayList<String> favoriteWebMapIds = intent.getStringArrayListExtra("FAVORITES");
				// Holds pairs: entry i is an item id and entry i+1 its server address; an odd
				// length makes get(i+1) throw, which the outer handler reports with code 2.
				ArrayList<String> favoriteMobileIds = intent.getStringArrayListExtra("FAVORITES_MOBILE_SERVER");
				if ((favoriteWebMapIds != null) && (favoriteWebMapIds.size() > 0)) {	
					// myFavorites is a process-wide cache; ids already in it are not fetched
					// again, and entries leave it only through pruneFromMyFavorites2.
					if (myFavorites == null) {
						myFavorites = new ArrayList(favoriteWebMapIds.size());
					}
					// Signs in only when both credentials are given; otherwise items are looked up
					// anonymously.
					Catalog catalog = new Catalog(new URL("https://www.arcgis.com"));
					if ((user != null) && (pass != null))
						catalog.signIn(user,pass);
					for (String id : favoriteWebMapIds) {
						boolean foundInMyFavorites = false;
						hit = "Searching for item cached in myFavorites: " + id;
						// Linear scan of the cache for each id, so n ids against m cached items
						// take up to n times m comparisons.
						for (Item item : (List<Item>) myFavorites) {
							if (item.getId().equals(id)) {
								hit = "Item was found in myFavorites: " + id;  
								foundInMyFavorites = true;
								break;
							}
						}
						if (!foundInMyFavorites) {
							try {
								Item item = Item.newInstance(id, catalog);
								hit = "Item was not cached in myFavorites: " + item.getId();
								myFavorites.add(item);								
							} catch (CatalogException e) {
								Toast.makeText(this.getApplicationContext(),
										this.getResources().getString(R.string.cannot_load_map_from_favorites) + 
										" WebMap ID: " + id, Toast.LENGTH_LONG).show();
								Log.e("FindMapService", e.getMessage() + ", removing itemID from favorites= " + id);
								//Remove the map from the user's favorites
								ArcGISApp.removeFavorite2(id);
							}
						}
					}
				}
				if ((favoriteMobileIds != null) && (favoriteMobileIds.size() > 0)) {	
					if (myFavorites == null) {
						myFavorites = new ArrayList(favoriteMobileIds.size());
					}
					boolean foundInMyFavorites = false;
					// the list holds pairs of item id and server address
					for (int i = 0; i < favoriteMobileIds.size(); i+=2) {
						String id = favoriteMobileIds.get(i);
						String server = favoriteMobileIds.get(i+1);
						Catalog catalog = new Catalog(new URL(server));
						hit = "Searching for item cached in myFavorites: " + id;
						foundInMyFavorites = false;
						for (Item item : (List<Item>) myFavorites) {
							if (item.getId().equals(id)) {
								hit = "Item was found in myFavorites: " + id;  
								foundInMyFavorites = true;
								break;
							}
						}
						if (!foundInMyFavorites) {
							Item item = Item.newInstance(id, catalog);
							hit = "Item was not cached in myFavorites: " + item.getId();
							myFavorites.add(item);								
						}
					}
				}
				// After code 1, the thumbnail of each cached favorite whose id is not in the
				// mobile list is fetched and code 4 sent; these bytes are not written to the
				// provider.
				receiver.send(1,
						Bundle.EMPTY);
				if (myFavorites != null)
				for (Item item : (List<Item>) myFavorites) {
					if (favoriteMobileIds != null && 
							favoriteMobileIds.contains(item.getId())) {
						continue;
					}
					thumbnail = item.getThumbnail();
					receiver.send(4,Bundle.EMPTY);
				}
				cursor = null;
				return;
			} else if (action == 9) {
				// Rebuilds the server list from preferences, then code 15.
				loadMobileServers();
				receiver.send(15, Bundle.EMPTY);
				cursor = null;
				return;
			} else if ((user != null) && (pass != null)) {
				hit = "onHandleIntent - Logging in as user: " + user;
				Catalog catalog = new Catalog(new URL("https://www.arcgis.com"));
				try {
					catalog.signIn(user,pass);
					myContents = catalog.getMyContents();
					myGroups = catalog.getMyGroups();
					signedInUser = catalog.getSignedInUser();
					receiver.send(5, Bundle.EMPTY);
				} catch (CatalogException e) {
					receiver.send(6, Bundle.EMPTY);
				}
				return;
			} else if (isNewSearch) {
				// A pending cancel is used up here and the search ends silently.
				if (consumeCancel()) {
					return;
				}
				hit = "0: " + Calendar.getInstance().getTimeInMillis();
				Catalog catalog = new Catalog(
						new URL("http://www.arcgis.com"));
				// Cleared so group results from an earlier query never outlive a new search.
				groupResults = null;
				// The category picks the search: 4 featured, 8 and 9 newest uploads, 5 most
				// viewed, 6 highest rated, 7 most commented; any other id runs the plain query
				// plus a group search.
				if (catalogID == 4) {
					featuredMapCount = 0;
					cursor = catalog.searchFeaturedMaps(Item.ItemType.WEB_MAP);
				} else if (catalogID == 9) {
					cursor = catalog.searchItems(query, Item.ItemType.WEB_MAP,
							Item.SortField.UPLOADED, SortOrder.DESCENDING);
				} else if (catalogID == 8) {
					cursor = catalog.searchItems(query, Item.ItemType.WEB_MAP,
							Item.SortField.UPLOADED, SortOrder.DESCENDING);
				} else if (catalogID == 5) {
					cursor = catalog.searchItems(query, Item.ItemType.WEB_MAP,
							Item.SortField.NUM_VIEWS, SortOrder.DESCENDING);
				} else if (catalogID == 6) {
					cursor = catalog.searchItems(query, Item.ItemType.WEB_MAP,
							Item.SortField.AVG_RATING, SortOrder.DESCENDING);
				} else if (catalogID == 7) {
					cursor = catalog.searchItems(query, Item.ItemType.WEB_MAP,
							Item.SortField.NUM_COMMENTS, SortOrder.DESCENDING);
				} else {
					cursor = catalog.searchItems(query, Item.ItemType.WEB_MAP, null,
							SortOrder.DESCENDING);
					groupResults = catalog.searchGroups(query, null,
							SortOrder.DESCENDING);
					// Preloads the first page of groups so getPublicGroups has elements; code 9
					// announces them.
					if (groupResults.hasMoreElements()) {
						groupResults.nextTenElements();
					}
					receiver.send(9, Bundle.EMPTY);
				} 
				// Stores the cursor for later paging and removes this category's old rows before
				// the first page is inserted.
				searchCursors.put(catalogID,cursor);

				getContentResolver().delete(CatalogContentProvider.CONTENT_URI,
						"groupid=" + catalogID,
						null);
			} else {
				// Paging request: continue the stored cursor; with none stored it is null and the
				// method returns.
				cursor = searchCursors.get(catalogID);
			}
			if (cursor == null)
				return;
			// Each intent inserts one page of up to ten items.
			if (cursor.hasMoreElements()) {
				if (consumeCancel()) {
					return;
				}
				itemList = cursor.nextTenElements();
				// Code 12 goes out as soon as the last page is fetched, before its rows are
				// inserted.
				if (!cursor.hasMoreElements()) {
					receiver.send(12,
							Bundle.EMPTY);
				}
				uris = new Uri[itemList.size()];
				values = new ContentValues[itemList.size()];
				int i = 0;
				for (Item item : itemList) {
					if (consumeCancel()) {
						return;
					}
					// Skipped items do not advance i, so non-map items leave null slots at the
					// end: a page of 10 with 2 other items fills uris[0..7]. The second loop also
					// advances i only for web maps, keeping the URIs aligned.
					if (item.getType() != Item.ItemType.WEB_MAP) {
						continue;
					}
					if (catalogID == 4) {
						featuredMapCount++;
					}
					values[i] = new ContentValues();
					values[i].put("groupid", catalogID);
					values[i].put("title",
							item.getTitle());
					values[i].put("snippet",
							item.getSnippet());
					values[i].put("item",
							item.getId());
					uris[i] = getContentResolver().insert(
							CatalogContentProvider.CONTENT_URI,
							values[i]);
					i++;
				}
				Bundle info = new Bundle();
				info.putInt("GROUP", catalogID);
				// The count is the page size, including items skipped as not web maps.
				info.putInt("QUERYRESULTCOUNT",
						itemList.size());
				receiver.send(1, info);
				
				i = 0;
				for (Item item : itemList) {
					if (consumeCancel()) {
						return;
					}
					if (item.getType() == Item.ItemType.WEB_MAP) {
						thumbnail = item.getThumbnail();
						OutputStream os = getContentResolver()
								.openOutputStream(uris[i]);
						try {
						// Without a thumbnail a single zero byte is written instead of an image.
						if (thumbnail != null && thumbnail.length > 0) {
							long start = System.currentTimeMillis();
							thumb = MapUtils.createRoundedThumbnail(getResources(), item.getThumbnail());
							long endTime = System.currentTimeMillis();
							hit = "download thumbnail took: " + (endTime-start);
							start = System.currentTimeMillis(); 						    		
							thumb.compress(Bitmap.CompressFormat.JPEG, 50, os);
							endTime = System.currentTimeMillis();
							hit = "save thumbnail took: " + (endTime-start);
							thumb.recycle();
							thumb = null;
						} else {
							os.write(new byte[1]);
						}
						} finally {
							os.close();
						}
						info = new Bundle();
						info.putInt("GROUP", catalogID);
						receiver.send(4, info);
						
						i++;
						// Each item is cleared only after its thumbnail is stored.
						item.clear();
					}
				}
			} else {
				// Cursor already exhausted: only 12 is sent, then 3 below.
				receiver.send(12,
						Bundle.EMPTY);
				cursor = null;
			}
		} catch (Exception e) {
			// Any exception is logged with its stack and reported as code 2 with its text under
			// EXCEPTION; the return skips code 3.
			Log.e("FindMapService", "" + e.toString());
			StackTraceElement[] stackTrace = e.getStackTrace();
			for (StackTraceElement elem : stackTrace) {
				Log.e("FindMapService", "" + elem.toString());
			}
			Bundle b = new Bundle();
			b.putString("EXCEPTION", e.toString());
			receiver.send(2, b);
			return;
		}
		// Reached only after the search paging step, whether it inserted a page or found the
		// cursor exhausted.
		receiver.send(3, Bundle.EMPTY);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}
	
    /**
     * Stores the item's thumbnail as a rounded JPEG at quality 50 in the row's stream, or one zero
     * byte when there is none, then clears the item; an IOException goes to the caller's outer
     * handler.
     */
    private void writeThumbnail(Item item, Uri uri) throws IOException {
        byte[] thumbnail = item.getThumbnail();
        OutputStream os = getContentResolver().openOutputStream(uri);
        try {
        if (thumbnail != null && thumbnail.length > 0) {
			Bitmap thumb = MapUtils.createRoundedThumbnail(getResources(), thumbnail);
			thumb.compress(Bitmap.CompressFormat.JPEG, 50, os);
			thumb.recycle();
        } else {
        	os.write(new byte[1]);
        }
        } finally {
            os.close();
        }
        item.clear();
    }
    
    /**
     * Inserts one row per element in list order and returns the URIs in that order; it does not
     * filter by type, so callers remove other items first where needed. catalogId becomes the
     * groupid column.
     */
    private Uri[] insertCatalogItems(List<Item> elements, int catalogId, int subGroupID) {
    	ContentValues[] values = new ContentValues[elements.size()];
		Uri[] uris = new Uri[elements.size()];
		int i = 0;
		
		for(Item item : elements) {
			values[i] = new ContentValues();
			values[i].put("groupid", catalogId);
			values[i].put("subgroupid", subGroupID);
			values[i].put("title", item.getTitle());
			values[i].put("snippet", item.getSnippet());
			values[i].put("item", item.getId());
			uris[i] = getContentResolver().insert(
					CatalogContentProvider.CONTENT_URI, values[i]);
			i++;
		}
		return uris;
    }
    
	public static ArrayList getMobileServers() {
		return mobileServers;
	}

	public static ResultCursor getItemCursor(int catalogID) {
		return itemCursors.get(catalogID);
	}

	public static ResultCursor getSearchCursor(int catalogID) {
		return searchCursors.get(catalogID);
	}

	public static boolean hasMobileServer(MobileServer url) {
		return mobileServers.contains(url);
	}

	/**
	 * Writes address to description into preferences, then adds to the list; an address already
	 * present is rejected with false. Needs mobileServerPrefs opened by onCreate or
	 * loadMobileServers.
	 */
	public static boolean addMobileServer(MobileServer server) {
		if (server == null)
			return false;
		boolean ret = false;
		if (!mobileServers.contains(server)) {
			SharedPreferences.Editor editor = mobileServerPrefs.edit();
			editor.putString(server.getAddress(), server.getDescription());
			editor.commit();
			String hit = "addMobileServer() - Added " 
				+ server.getAddress() + " to mobile server list.";
			ret = mobileServers.add(server);
		}
		return ret;
	}

	/**
	 * Besides the list and preferences, removal drops this server's favorites and clears the saved
	 * map when its URL contains the server address.
	 */
	public static boolean removeMobileServer(MobileServer server, Context ctx) {
		if (server == null)
			return false;
		boolean ret = false;
		if (mobileServers.contains(server)) {
			SharedPreferences.Editor editor = mobileServerPrefs.edit();
			editor.remove(server.getAddress());
			editor.commit();
			String hit = "removeMobileServer() - Removed " 
				+ server.getAddress() + " from mobile server list.";
			ret = mobileServers.remove(server);
			ArcGISApp.removeMobileServerFavorites2(server, ctx);
			if (MapUtils.restoreMapURL(ctx).contains(server.getAddress())) {
				String hit2 = "Saved map was from this mobile content server. Clearing it. URL = " + server.getAddress();
				MapUtils.clearSavedMap(ctx);
			}
		}
		return ret;
	}

	public static List getListForGroup(int i) {
		return groupLists.get(i);
	}

	/**
	 * Web maps of a folder that action 2 has loaded, else null. The position counts the root
	 * folder's items first, then the other folders.
	 */
	public static List getFolderItems(int groupPosition) {
		try {
			// Positions count root folder items first: with 5 root items, position 7 reads
			// groupLists key 2. Returns null if the root folder's items throw a CatalogException.
			return groupLists.get(groupPosition - ((Folder) myContents.get(0)).getItems().size());
		} catch (CatalogException e) {
			return null;
		}
	}

	public static List getMyGroups() {
		return myGroups;
	}

	public static List getMyContents() {
		return myContents;
	}

	public static List getPublicGroups() {
		if (groupResults == null) return null;
		// Only groups already loaded into the cursor are examined, and only public ones are
		// returned.
		List<Group> avail = groupResults.getElements(0, groupResults.available()-1);
		List<Group> publicGroups = new ArrayList<Group>();
		for (Group g: avail) {
			if (g.isPublic()) {
				publicGroups.add(g);
			}
		}
		return publicGroups;
	}
	
	public static boolean hasUnloadedResults() {
		if (groupResults != null) {
			// True when no group search has run, or more groups exist than are loaded: count 25
			// with 10 available gives true.
			return (groupResults.getCount() > groupResults.available())?true:false;	
		} else {
			return true;
		}
	}
	
	public static int getFeaturedCount() {
		return featuredMapCount;
	}
	
	public static List getMyFavorites() {
		return myFavorites;
	}

	/**
	 * Removes the first cached item whose id matches and returns the list's result; false if none
	 * matches.
	 */
	public static boolean pruneFromMyFavorites2(String itemID) {
		String hit = "pruneFromMyFavorites() itemID: " + itemID;
		if (myFavorites != null) {
			for (Item item : (List<Item>) myFavorites) {
				if (item.getId().equals(itemID)) {  
					return myFavorites.remove(item);
				}
			}
		}
		return false;
	}

	public static void clearLoadedGroups() {
		loadedGroups.clear();
	}
	
	public static synchronized void requestCancel() {
		cancelRequested = true;
	}
	
	public static synchronized void clearCancel() {
		cancelRequested = false;
	}

	/**
	 * Returns true at most once per request, resetting the flag, so one cancel stops only the
	 * check that sees it.
	 */
	private static synchronized boolean consumeCancel() {
		if (!cancelRequested)
			return false;
		cancelRequested = false;
		return true;
	}

	/**
	 * Each preference key is a server address and its value the description; addMobileServer skips
	 * addresses already in the list and commits each new entry again.
	 */
	private void loadMobileServers() {
		if (mobileServerPrefs == null) {
    		mobileServerPrefs = getSharedPreferences("ArcGISApp_MobileServers", Context.MODE_PRIVATE);
    	}
        Map<String, ?> prefs = mobileServerPrefs.getAll();
        if (!prefs.isEmpty()) {
            Iterator<?> iterator = (prefs.entrySet()).iterator();
            Map.Entry<?, ?> me;
            while (iterator.hasNext()) {
                me = (Map.Entry) iterator.next();
                String key = (String) me.getKey();
                String description = (String) me.getValue();
                String logMsg = "initArcGISServerList - Adding server: description=" +
        			description + ", address=" + key;
                MobileServer server = new MobileServer();
                server.setAddress(key);
                server.setDescription(description);
                addMobileServer(server);
            }
        }
	}
}
