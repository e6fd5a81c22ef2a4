/*
 * Holds a portal user's profile, filled in by fromJson from one JSON object and ordered by
 * creation time through compare. Parsing also builds the user's Group objects and links each back
 * to this user. It stores the catalog that getThumbnail later uses to build its request URL and
 * token. getDefaultGroup resolves defaultGroupId against those groups lazily.
 */
package com.esri.core.internal.catalog;

import com.esri.core.internal.net.request.ServiceRequest;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class User implements PageableResultType {

	public enum SortField {
		USER_NAME {
			public final String toString() {
				return "username";
			}
		},
		CREATED {
			public final String toString() {
				return "created";
			}
		}
	};

	protected User() {
	}
	
	public String getUserName() {
		return userName;
	}

	public String getFullName() {
		return fullName;
	}

	public String getPreferredView() {
		return preferredView;
	}

	public List<String> getClientApps() {
		return clientApps;
	}

	/**
	 * Scans all groups and keeps the last one whose id equals defaultGroupId, caching it; if none
	 * matches, null is returned and the scan repeats on the next call.
	 */
	public Group getDefaultGroup() {
		if ((defaultGroup == null) && (groups != null) && (groups.size() >0)) {
			for (Group group : groups)
				if (group.getId().equals(defaultGroupId)) {
					defaultGroup = group;
				}
		}
		
		return defaultGroup;
	}

	public String getDescription() {
		return description;
	}

	public String getEmail() {
		return email;
	}

	public String getPrivacy() {
		return privacy;
	}

	public String getOrganization() {
		return organization;
	}

	public Date getCreated() {
		return created;
	}
	
	public List<Group> getGroups() {
		return groups;
	}

	public List<String> getTags() {
		return tags;
	}
	
	public long getStorageUsage() {
		return storageUsage;
	}

	public long getStorageQuota() {
		return storageQuota;
	}

	/**
	 * Fetches the image once from the community users path built from the user name and thumbnail
	 * name, then caches it; errors are printed and the cached value, possibly null, is returned.
	 */
	public byte[] getThumbnail() {
		try {
			if (thumbnailData == null) {
				String thumbnailUrl = catalog.getUrl() +
						"/sharing/community/users/" + userName + "/info/" + thumbnailName;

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

	public Date getModifiedDate() {
		return modified;
	}

	@Override
	public boolean fromJson(JsonParser response, Filter filter, Catalog catalog) {
		this.catalog = catalog;
		try {
			while (response.nextToken() != JsonToken.END_OBJECT) {
				String id = response.getCurrentName();
				response.nextToken();
				
				if (id.equals("username")) {
					userName = response.getText();
				} else if (id.equals("fullName")) {
					fullName = response.getText();
				} else if (id.equals("preferredView")) {
					preferredView = response.getText();
				} else if (id.equals("clientApps")) {
					// The client apps come as one comma-separated string, e.g. "a,b" gives [a, b];
					// StringTokenizer drops empty entries between commas.
					String temp = response.getText();
					clientApps = new ArrayList<String>();
					StringTokenizer tknzr = new StringTokenizer(temp, ",");
					while (tknzr.hasMoreTokens()) {
						clientApps.add(tknzr.nextToken());
					}
				} else if (id.equals("defaultGroupId")) {
					defaultGroupId = response.getText();
				} else if (id.equals("description")) {
					description = response.getText();
				} else if (id.equals("email")) {
					email = response.getText();
				} else if (id.equals("privacy")) {
					privacy = response.getText();
				} else if (id.equals("storageUsage")) {
					storageUsage = response.getLongValue();
				} else if (id.equals("storageQuota")) {
					storageQuota = response.getLongValue();
				} else if (id.equals("organization")) {
					organization = response.getText();
				} else if (id.equals("tags")) {
					tags = new ArrayList<String>();
					while (response.nextToken() != JsonToken.END_ARRAY) {
						tags.add(response.getText());
					}
				} else if (id.equals("thumbnail")) {
					thumbnailName = response.getText();
				} else if (id.equals("created")) {
					// Creation and modification times are read as integer milliseconds, unlike
					// Item, which also accepts strings.
					created = new Date(response.getLongValue());
				}else if (id.equals("modified")) {
					modified = new Date(response.getLongValue());
				} else if (id.equals("groups")) {
					// The list is kept across calls, so parsing twice appends the groups again;
					// each group is parsed without a filter and passed this user through
					// testAndSetOwner.
					if (groups == null)
						groups = new ArrayList<Group>();
					while (response.nextToken() != JsonToken.END_ARRAY) {
						Group group = new Group();
						group.fromJson(response, null, this.catalog);
						group.testAndSetOwner(this);
						groups.add(group);
					}
				} else {
					// Unknown keys are logged and skipped with skipChildren, so nested objects or
					// arrays under them do not derail the loop.
					System.err.println("Skipping " + id);
					response.skipChildren();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	@Override
	public <T extends PageableResultType> int compare(T o2) {
		// Orders by creation time, earlier first; both users need created set.
		return (created.before(((User)o2).created) ? -1 :
			   (created.after(((User)o2).created) ? 1 : 0));
	}
	
	private String userName;
	private String fullName;
	private String preferredView;
	private List<String> clientApps;
	private Group defaultGroup;
	private String description;
	private String email;
	private String privacy;
	private String organization;
	private Date created;
	private List<Group> groups;
	private Catalog catalog;
	private String defaultGroupId;
	private long storageUsage;
	private long storageQuota;
	private String thumbnailName;
	private byte[] thumbnailData;
	private Date modified;
	private List<String> tags;
}
