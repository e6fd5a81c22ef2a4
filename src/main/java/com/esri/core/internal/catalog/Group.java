package com.esri.core.internal.catalog;

import com.esri.core.internal.net.request.JsonRequest;
import com.esri.core.internal.net.request.ServiceRequest;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * Represents a group in portal available to the user. Can be used to retrieve
 * the group description, tags, thumbnail, etc.
 */
public class Group implements PageableResultType {

	private String id;
	private String title;
	private boolean organization;
	private boolean publicGroup;
	private boolean invitationOnly;
	private String description;
	private String snippet;
	private List<String> tags;
	private String phone;
	private String featuredItemId;
	private String thumbnailName;
	private byte[] thumbnail;
	private Date createdDate;
	private Date modifiedDate;
	
	private Catalog catalog;
	private String ownerName; //temp holder..will resolve to ref to User object
	private User owner;
	private List<User> admins;
	private List<User> members;

	protected Group() {

	}

	/**
	 * Sets owner only when the names match; otherwise owner is left unchanged.
	 */
	protected void testAndSetOwner(User user) {
		if (user.getUserName().equals(ownerName)) {
			owner = user;
		}
	}

		/**
	 * Gets the "owner" of the group - the user that created it
	 * @return User
	 */
	public User getOwner() {
		// fetchUser returns null on failure, so a failed lookup is retried on the next call.
		if (owner == null) {
			owner = fetchUser(ownerName);
		}
		return owner;
	}

		/**
	 * Gets list of "admin" users of the group
	 * @return list of Users
	 */
	public List<User> getAdmins() {
		// A single request loads both admins and members, so either getter fills both lists.
		if (admins == null) {
			loadMembership();
		}
		return admins;
	}

	/**
	 * Gets list of users who are "members" of the group
	 * @return list of Users
	 */
	public List<User> getMembers() {
		if (members == null) {
			loadMembership();
		}
		return members;
	}

	/**
	 * Any failure yields null instead of an exception.
	 */
	private User fetchUser(String userName) {
		User owner = null;
		try {
			HashMap<String, String> parameters = null;
			if (catalog.getUserToken() != null) {
				parameters = new HashMap<String, String>();
				parameters.put("token", catalog.getUserToken());
			}
			JsonParser jsonParser = JsonRequest.execute(catalog.getUrl() + "/sharing/community/users/" + userName, parameters);
			owner = new User();
			owner.fromJson(jsonParser, null, catalog);
		} catch (Exception e) {
			owner = null;
		}
		return owner;
	}

	/**
	 * Errors are printed, not thrown. If the failure occurs before the lists are created, admins
	 * and members stay null, and the next getter call retries.
	 */
	private void loadMembership() {
		try {
			HashMap<String, String> parameters = null;
			if (catalog.getUserToken() != null) {
				parameters = new HashMap<String, String>();
				parameters.put("token", catalog.getUserToken());
			}
			JsonParser jsonParser = JsonRequest.execute(catalog.getUrl() + "/sharing/community/groups/" + id + "/users", parameters);
			List<String> adminNames = new ArrayList<String>();
			List<String> memberNames = new ArrayList<String>();
			while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
				String name = jsonParser.getCurrentName();
				jsonParser.nextToken();
				// The owner name from this response replaces the one read by fromJson.
				if (name.equals("owner"))
					ownerName = jsonParser.getText();
				else if (name.equals("admins")) {
					// The current token is the START_ARRAY, and each nextToken yields one name
					// until END_ARRAY.
					while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
						adminNames.add(jsonParser.getText());
					}
				} else if (name.equals("users")) {
					while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
						memberNames.add(jsonParser.getText());
					}
				}
			}
			admins = new ArrayList<User>();
			members = new ArrayList<User>();
			// One request is made per name. Users that fail to load are left out, so the lists can
			// be shorter than the names returned.
			for (String str : adminNames) {
				User adminUser = fetchUser(str);
				if (adminUser != null) {
					admins.add(adminUser);
				}
			}
			for (String str : memberNames) {
				User memberUser = fetchUser(str);
				if (memberUser != null) {
					members.add(memberUser);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * @return the groupId
	 */
	public String getId() {
		return id;
	}

	/**
	 * @return the title
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * @return the organization
	 */
	public boolean isOrganization() {
		return organization;
	}

	/**
	 * @return the publicGroup
	 */
	public boolean isPublic() {
		return publicGroup;
	}

	/**
	 * @return the invitationOnly
	 */
	public boolean isInvitationOnly() {
		return invitationOnly;
	}

	/**
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * @return the snippet
	 */
	public String getSnippet() {
		return snippet;
	}

	/**
	 * @return the tags
	 */
	public List<String> getTags() {
		return tags;
	}

	/**
	 * @return the phone
	 */
	public String getPhone() {
		return phone;
	}

	/**
	 * @return the featuredItemId
	 */
	public String getFeaturedItemId() {
		return featuredItemId;
	}

	/**
	 * @return the thumbnail
	 */
	public byte[] getThumbnail() {
		try {
			// Fetched once and cached afterwards. On failure the error is printed, null is
			// returned, and the next call tries again.
			if (thumbnail == null) {
				String thumnailUrl = catalog.getUrl() + "/sharing/community/groups/" + id + "/info/" + thumbnailName;
				HashMap<String, String> params = new HashMap<String, String>();
				if (catalog.getUserToken() != null) {
					params = new HashMap<String, String>();
					params.put("token", catalog.getUserToken());
				}
				thumbnail = ServiceRequest.fetchBytes(thumnailUrl, params);
			}

		} catch (Exception ex) {

			ex.printStackTrace();
		}
		return thumbnail;
	}

	/**
	 * @return the createdDate
	 */
	public Date getCreatedDate() {
		return createdDate;
	}

	/**
	 * Gets the items stored in this group.
	 * @param type - Can be used to filter for web maps or feature collections
	 * @return cursor over the items of the group
	 * @throws CatalogException
	 */

	public ResultCursor<Item> getItems(Item.ItemType type) throws CatalogException {

		String url = catalog.getUrl() + "/sharing/search";
		List<Item> item = new ArrayList<Item>();
		HashMap<String, String> parameters = new HashMap<String, String>();

		try {
			if (catalog.getUserToken() != null)
				parameters.put("token", catalog.getUserToken());

			// Limits the search to this group. For example, id "abc" with WEB_MAP gives: group:abc
			// AND itemtype:"text" AND type:(+"web map" -"feature collection" -"web mapping
			// application" ... -"Symbol Set").
			String queryString = "group:" + this.id + " AND itemtype:\"text\"";
			
			if (type != null) {
				if (type == Item.ItemType.WEB_MAP) {
					queryString += " AND type:(+\"web map\" -\"feature collection\"";
				} else if (type == Item.ItemType.FEATURE_COLLECTION) {
					queryString += " AND type:(+\"feature collection\" -\"web map\"";
				}
				queryString += " -\"web mapping application\" -\"mobile application\" -\"code attachment\" -\"featured items\" -\"feature collection template\" -\"Symbol Set\")";
			}
			parameters.put("q", queryString);

			JsonParser jp = JsonRequest.execute(url, parameters);

			ResultCursor<Item> itemList = new ResultCursor<Item>(catalog, url, parameters, jp, Item.class, null);			
			return itemList;

		} catch (Exception e) {

			throw new CatalogException("Error occurred in obtaining items stored in the Group " + e.getCause());
		}
	}

	/**
	 * @return the modifiedDate
	 */
	public Date getModifiedDate() {
		return modifiedDate;
	}

	@Override
	public boolean fromJson(JsonParser jsonParser, Filter filter, Catalog catalog) throws Exception {
		// Reads nothing and returns false unless the parser is positioned at a START_OBJECT.
		if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
			return false;
		}
		this.catalog = catalog;
		// Parse errors are passed on to the caller.
		try {
			while (jsonParser.nextToken() != JsonToken.END_OBJECT) {

				String name = jsonParser.getCurrentName();
				jsonParser.nextToken();
				if (name.equals("id")) {
					this.id = jsonParser.getText();
				} else if (name.equals("title")) {
					this.title = jsonParser.getText();
				} else if (name.equals("isOrganization")) {
					this.organization = jsonParser.getBooleanValue();
				} else if (name.equals("isPublic")) {
					this.publicGroup = jsonParser.getBooleanValue();
				} else if (name.equals("isInvitationOnly")) {
					this.invitationOnly = jsonParser.getBooleanValue();
				} else if (name.equals("owner")) {
					this.ownerName = jsonParser.getText();
				} else if (name.equals("description")) {
					this.description = jsonParser.getText();
				} else if (name.equals("snippet")) {
					this.snippet = jsonParser.getText();
				} else if (name.equals("tags")) {
					this.tags = new ArrayList<String>();
					while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
						this.tags.add(jsonParser.getText());
					}
				} else if (name.equals("phone")) {
					this.phone = jsonParser.getText();
				} else if (name.equals("featuredItemsId")) {
					// The response key is "featuredItemsId".
					this.featuredItemId = jsonParser.getText();
				} else if (name.equals("thumbnail")) {
					this.thumbnailName = jsonParser.getText();
				} else if (name.equals("created")) {
					// Epoch milliseconds.
					this.createdDate = new Date(jsonParser.getLongValue());
				} else if (name.equals("modified")) {
					this.modifiedDate = new Date(jsonParser.getLongValue());
				} else if (name.equals("userMembership")) {
					// The whole "userMembership" value is skipped.
					jsonParser.skipChildren();
				}
			}
		} catch (Exception ex) {
			throw ex;
		}
		return true;
	}

	@Override
	public <T extends PageableResultType> int compare(T rhs) {
		// Orders by creation date, earliest first. Both groups need a non-null createdDate, and
		// rhs has to be a Group.
		return createdDate.before(((Group) rhs).createdDate) ? -1 : (createdDate.after(((Group) rhs).createdDate) ? 1 : 0);
	}

	/**
	 * Specifies the field names on which to sort the search results.
	 * <ul>
	 * <li>The OWNER field name sorts the search results based on the name of the owner of the group.
	 * <li>The TITLE field name sorts the search results based on the title of the group.
	 * <li>The CREATED field name sorts the search results based on the creation date of the group.
	 * </ul>
	 */
	public enum SortField {

		/**
		 * toString gives the value sent as the "sortField" request parameter.
		 */
		TITLE {
			@Override
			public final String toString() {
				return "title";
			}
		},
		OWNER {
			@Override
			public final String toString() {
				return "owner";
			}
		},
		CREATED {
			@Override
			public final String toString() {
				return "created";
			}
		}
	}

}
