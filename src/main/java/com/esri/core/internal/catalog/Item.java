/*
 * Holds the metadata of one catalog item, filled in by fromJson as it walks one JSON object field
 * by field. The two newInstance factories fetch that JSON, adding a token parameter when one is
 * known, and pass the parser to fromJson together with the catalog, which later calls such as
 * getThumbnail and getData rely on. ResultCursor also builds items through itemClass.newInstance,
 * calls fromJson once per array entry, and keeps only those for which it returns true. The compare
 * method orders items by upload time.
 */
package com.esri.core.internal.catalog;

import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.internal.net.request.JsonRequest;
import com.esri.core.internal.net.request.ServiceRequest;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * A class that encapsulates properties of an item
 *
 */

public class Item implements PageableResultType {

	/**
	 * Only the type strings Web Map and Feature Collection map to a constant; fromJson leaves type
	 * null for any other value.
	 */
	public enum ItemType {
		WEB_MAP,
		FEATURE_COLLECTION
	}
	
	/**
	 * Each constant's toString returns a lowercase key rather than the constant name, e.g.
	 * NUM_VIEWS gives numviews and AVG_RATING gives avgrating.
	 */
	public enum SortField {
		TITLE {
			public final String toString() {
				return "title";
			}
		},
		UPLOADED {
			public final String toString() {
				return "uploaded";
			}
		},
		TYPE {
			public final String toString() {
				return "type";
			}
		},
		OWNER {
			public final String toString() {
				return "owner";
			}
		},
		AVG_RATING {
			public final String toString() {
				return "avgrating";
			}
		},
		NUM_RATINGS {
			public final String toString() {
				return "numratings";
			}
		},
		NUM_COMMENTS {
			public final String toString() {
				return "numcomments";
			}
		},
		NUM_VIEWS {
			public final String toString() {
				return "numviews";
			}
		};
	};

	private static ItemType parseItemType(String token) {
		return token.equals("Web Map") ? ItemType.WEB_MAP :
			 (token.equals("Feature Collection") ? ItemType.FEATURE_COLLECTION : null);
	}

	// opaqe members
	Catalog catalog;
	
	protected Item(URL url) {
	}

	/**
	 * Resolves the given item address through WebMap.resolveUrl, whose result array holds the JSON
	 * URL, a user token or null, and the catalog, in that order. Any failure while resolving,
	 * fetching or parsing is wrapped in a CatalogException.
	 */
	public final static Item newInstance (URL itemIdURL, String username, String password) throws CatalogException {
		try {
			Object[] result = WebMap.resolveUrl(itemIdURL, username, password);
			String webMapUrl = (String)result[0];
			String userToken = (String)result[1];
			Catalog catalog = (Catalog)result[2];

			// fetch the url as a JsonParser
			HashMap<String,String> jsonParams = null;
			// The token parameter is sent only when resolution produced one; otherwise the request
			// goes out with null parameters.
			if (userToken != null) {
				jsonParams = new HashMap<String,String>();
				jsonParams.put("token", userToken);
			}

			JsonParser parser = JsonRequest.fetchJson(webMapUrl, jsonParams);

			Item item = new Item();
			item.fromJson(parser, null, catalog);

			return item;
		} catch (Exception e) {
			throw new CatalogException("Unable to construct an Item", e);
		}
	}

	/**
	 * Builds the item URL from the id and catalog; this step sits outside the try block, so only
	 * fetch and parse failures are wrapped in CatalogException here.
	 */
	public final static Item newInstance (String itemId, Catalog catalog) throws CatalogException {
		String webMapUrl = WebMap.buildItemUrl(itemId, catalog);

		// fetch the url as a JsonParser
		HashMap<String,String> jsonParams = null;
		if (catalog.getUserToken() != null) {
			jsonParams = new HashMap<String,String>();
			jsonParams.put("token", catalog.getUserToken());
		}

		try {
			JsonParser parser = JsonRequest.fetchJson(webMapUrl, jsonParams);

			Item item = new Item();
			item.fromJson(parser, null, catalog);

			return item;
		} catch (Exception e) {
			throw new CatalogException("Unable to construct an Item", e);
		}
	}

	
	protected Item() {
		// Nothing to do
	}
	
	/**
	 * Only web map items have data; any other type, including an unrecognised one, yields null. A
	 * new WebMap is built on each call.
	 */
	public ItemData getData() throws CatalogException {
		return type == ItemType.WEB_MAP ? new WebMap(this, catalog) : null;
	}
	
	@Override
	public boolean fromJson(JsonParser response, Filter filter, Catalog catalog) throws Exception {
		this.catalog = catalog;
		while (response.nextToken() != JsonToken.END_OBJECT) {
			String id = response.getCurrentName();
			response.nextToken();

			if (id.equals("id")) {
				itemId = response.getText();
			} else if (id.equals("item")) {
				itemRef = response.getText();
			} else if (id.equals("itemType")) {
				this.itemTypeName = response.getText();
			} else if (id.equals("owner")) {
				ownerName = response.getText();
			} else if (id.equals("uploaded")) {
				// The upload time arrives either as a string of milliseconds or as an integer;
				// both become a Date, e.g. "1000" and 1000 give the same value. Other token kinds
				// leave the field unchanged.
				if (response.getCurrentToken() == JsonToken.VALUE_STRING)
					uploaded = new Date(new Long(response.getText()));
				else if (response.getCurrentToken() == JsonToken.VALUE_NUMBER_INT)
					uploaded = new Date(response.getLongValue());
			} else if (id.equals("modified")) {
				if (response.getCurrentToken() == JsonToken.VALUE_STRING)
					modified = new Date(new Long(response.getText()));
				else if (response.getCurrentToken() == JsonToken.VALUE_NUMBER_INT)
					modified = new Date(response.getLongValue());
			} else if (id.equals("guid")) {
				guid = response.getText();
			} else if (id.equals("name")) {
				name = response.getText();
			} else if (id.equals("title")) {
				title = response.getText();
			} else if (id.equals("type")) {
				String val = response.getText();
				type = (val.equals("Web Map")) ? ItemType.WEB_MAP :
					 	(val.equals("Feature Collection") ? ItemType.FEATURE_COLLECTION : null);
			} else if (id.equals("typeKeywords")) {
				// Reads each array entry up to the closing bracket; the list is replaced, not
				// appended to, if the key appears again.
				keywords = new ArrayList<String>();
				while (response.nextToken() != JsonToken.END_ARRAY) {
					keywords.add(response.getText());
				}
			} else if (id.equals("description")) {
				description = response.getText();
			} else if (id.equals("tags")) {
				tags = new ArrayList<String>();
				while (response.nextToken() != JsonToken.END_ARRAY) {
					tags.add(response.getText());
				}
			} else if (id.equals("snippet")) {
				snippet = response.getText();
			} else if (id.equals("thumbnail")) {
				thumbnail = response.getText();
			} else if (id.equals("documentation")) {
				documentation = response.getText();
			} else if (id.equals(("extent"))) {
				// A JSON null reads as the text null and clears the extent. Otherwise the value is
				// expected as two coordinate pairs, e.g. [[-10,20],[30,40]], which gives
				// Envelope(-10, 20, 30, 40).
				if (!response.getText().equals("null")) {
					response.nextToken();
					try {
						if (response.getCurrentToken() == JsonToken.START_ARRAY) {
							response.nextToken();
							double xmin = response.getDoubleValue();
							response.nextToken();
							double ymin = response.getDoubleValue();
							// Steps over the end of the first pair and the start of the second.
							response.nextToken(); response.nextToken();
							response.nextToken();
							double xmax = response.getDoubleValue();
							response.nextToken();
							double ymax = response.getDoubleValue();
							// Steps over the closing brackets of the second pair and of the outer
							// array, so the main loop resumes at the next field name.
							response.nextToken(); response.nextToken();
							extent = new Envelope(xmin, ymin, xmax, ymax);
						}
					} catch (JsonParseException e) {
						System.err.println("Error occurred while parsing the extent field of this Item : " + itemId);
					}
				} else
					extent = null;
			} else if (id.equals("spatialReference")) {
				String rs = response.getText();
				// A value that parses as an integer, e.g. 4326, is used as a well-known id; any
				// other text is tried as a WKT definition, and a failure there is only printed.
				if (!rs.equals("null") && rs != null)
					try {
						spRef = SpatialReference.create(Integer.parseInt(rs));
					} catch (NumberFormatException e) {
						// parse the wkt spatial reference string to build the spatial reference object
						try {
							spRef = SpatialReference.create(response.getText());
						} catch (Exception ex) {
							System.err.println("Unable to construct spatial reference from " + response.getText());
						}
					}
				else
					spRef = null;
			} else if (id.equals("accessInformation")) {
				access = response.getText();
			} else if (id.equals("licenseInfo")) {
				licenseInfoHtml = response.getText();
			} else if (id.equals("url")) {
				url = response.getText();
			} else if (id.equals("access")) {
				// Both accessInformation and access write this field, so whichever comes later in
				// the JSON wins.
				this.access = response.getText();
			} else if (id.equals("size")) {
				size = response.getIntValue();
			} else if (id.equals("numComments")) {
				numComments = response.getIntValue();
			} else if (id.equals("numRatings")) {
				numRatings = response.getIntValue();
			} else if (id.equals("avgRating")) {
				avgRating = response.getFloatValue();
			} else if (id.equals("numViews")) {
				numViews = response.getIntValue();
			}
		}

		return (filter == null || this.type == filter.type) ? true : false;
	}

	public String getId() {
		return itemId;
	}

	public User getOwner() throws CatalogException {
		throw new CatalogException("Not implemeted yet");
	}

	public String getOwnerName() throws CatalogException {
		return ownerName;
	}

	public Date getUploaded() {
		return uploaded;
	}

	public Date getModifiedDate() {
		return modified;
	}

	public String getGuid() {
		return guid;
	}

	public String getName() {
		return name;
	}

	/**
	 * Converts the stored string on each call; returns null when no url was read, or when the
	 * string is not a valid URL, after printing the error.
	 */
	public URL getUrl() {
		try {
			if (url != null) {
				return new URL(url);
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}

		return null;
	}

	public String getTitle() {
		return title;
	}

	public List<String> getKeywords() {
		return keywords;
	}

	public String getDescription() {
		return description;
	}

	public List<String> getTags() {
		return tags;
	}

	public String getSnippet() {
		return snippet;
	}

	/**
	 * Fetches the image once from the catalog's sharing path built from the item id and thumbnail
	 * name, then caches the bytes. Needs the catalog set by fromJson; on failure the trace is
	 * printed and the cached value, null if never fetched, is returned.
	 */
	public byte[] getThumbnail() {
		try {
			if (thumbnailData == null) {
				String thumbnailUrl = catalog.getUrl() +
						"/sharing/content/items/" + itemId + "/info/" + thumbnail;

				HashMap<String,String> jsonParams = new HashMap<String,String>();
				if (catalog.getUserToken() != null) {
					jsonParams = new HashMap<String,String>();
					jsonParams.put("token", catalog.getUserToken());
				}

				thumbnailData = ServiceRequest.fetchBytes(thumbnailUrl, jsonParams);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return thumbnailData;
	}

	/**
	 * Never touches the network; returns only what getThumbnail has already cached.
	 */
	public byte[] getThumbnailIfExists() {
		return thumbnailData == null ? null : thumbnailData;
	}

	/**
	 * Drops references to all parsed and cached data and to the catalog; the numeric counts and
	 * the rating keep their values. getThumbnail needs a fresh fromJson afterwards, since catalog
	 * is then null.
	 */
	public void clear() {
		thumbnailData = null;
		licenseInfoHtml = null;
		// clear all probable references
		itemId = itemRef = itemTypeName = ownerName = null;
		owner = null;
		uploaded = modified = null;
		guid = name = title = description = snippet = thumbnail = documentation = null;
		thumbnailData = null;
		extent = null;
		spRef = null;
		licenseInfoHtml = url = access = null;
        type = null;
        keywords = tags = null;
		catalog = null;
	}

	public String getDocumentation() {
		return documentation;
	}

	public Envelope getExtent() {
		return extent;
	}

	public SpatialReference getSpRef() {
		return spRef;
	}

	public String getLicenseInfoHtml() {
		return licenseInfoHtml;
	}

	public String getAccess() {
		return access;
	}

	public int getNumComments() {
		return numComments;
	}

	public int getNumRatings() {
		return numRatings;
	}

	public int getSize() {
		return size;
	}

	public float getAvgRating() {
		return avgRating;
	}

	public int getNumViews() {
		return numViews;
	}

	public ItemType getType() {
		return type;
	}

	@Override
	public <T extends PageableResultType> int compare(T o2) {
		// Orders by upload time, earlier first; both items must have uploaded set, and the
		// argument must be an Item.
		return (uploaded.before(((Item)o2).uploaded) ? -1 :
				(uploaded.after(((Item)o2).uploaded) ? 1 : 0));
	}

	// struct raw item members
	String itemId;
	String itemRef;
	/**
	 * The raw itemType text, kept as given; the ItemType enum comes from the separate type key.
	 */
	String itemTypeName;
	String ownerName;
	User owner;
	Date uploaded;
	Date modified;
	String guid;
	String name;
	String title;
	List<String> keywords;
	String description;
	List<String> tags;
	String snippet;
	String thumbnail;
	/**
	 * Cache filled by getThumbnail and reset by clear.
	 */
	byte[] thumbnailData;
	String documentation;
	Envelope extent;
	SpatialReference spRef;
	String licenseInfoHtml;
	String url;
	String access;
	int numComments;
	int numRatings;
	int size;
	float avgRating;
	int numViews;
	/**
	 * Null when the type key was missing or named an unrecognised type.
	 */
	ItemType type;

}
