/*
 * Feeds the find-map expandable list: group titles come from three string-array resources, and
 * children come from the activity's items and from FindMapService's lists and search cursors. The
 * activity maps each list position to a row type, and every data method branches on that type.
 * mode picks the default or gallery title list, and signedIn adds two sign-in groups and shifts
 * later positions by two. A searchable subgroup can show one child past its available results;
 * binding that child makes getChild start the next fetch and return null, so a loading row is
 * drawn.
 */
package com.esri.android.client;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.esri.android.client.webmap.FindMapService;
import com.esri.android.client.webmap.MobileServer;
import com.esri.core.internal.catalog.CatalogException;
import com.esri.core.internal.catalog.Folder;
import com.esri.core.internal.catalog.Group;
import com.esri.core.internal.catalog.Item;
import com.esri.core.internal.catalog.ResultCursor;

import java.util.Arrays;
import java.util.List;

public final class FindMapExpandableAdapter extends BaseExpandableListAdapter {

	private FindMapActivity activity;

	/**
	 * 0 takes group titles from defaultGroups and 1 from galleryGroups; getChild serves
	 * search-cursor children only in mode 1.
	 */
	private int mode = 0;
	/**
	 * When true, positions 0 and 1 are the sign-in groups, and every other title is read two
	 * entries earlier in the mode's list.
	 */
	boolean signedIn = false;

	private Drawable folderIcon;
	private Drawable facebookIcon;
	
	/**
	 * Fixed-size views over the resource arrays, read by getGroup and sized by getGroupCount.
	 */
	private List defaultGroups;
	private List galleryGroups;
	private List signInGroups;

	public FindMapExpandableAdapter(FindMapActivity activity) {
		this.activity = activity;
		defaultGroups = Arrays.asList(activity.getResources().getStringArray(
				R.array.default_groups));
		galleryGroups = Arrays.asList(activity.getResources().getStringArray(
				R.array.gallery_groups));
		signInGroups = Arrays.asList(activity.getResources().getStringArray(
				R.array.signin_groups));
		
		folderIcon = activity.getResources().getDrawable(R.drawable.mymaps_folder);
		facebookIcon = activity.getResources().getDrawable(R.drawable.facebook);
	}

	/**
	 * Gives the featured count for row type 4, otherwise the cursor's available() value; both
	 * callers check the cursor for null first.
	 */
	private int getGroupItemCount(int groupPosition) {
		ResultCursor rc = FindMapService.getSearchCursor(activity.getRowType(groupPosition));

		if (activity.getRowType(groupPosition) == 4)
			return FindMapService.getFeaturedCount();

		return rc.available();
	}

	/**
	 * The local rowType is the position minus the header offset (3 signed in, 1 signed out), and
	 * it must lie from 1 to 6 while the activity is expanded. Signed out, positions 2 through 7
	 * qualify; signed in, positions 4 through 9 qualify.
	 */
	final boolean isSubgroup(int groupPosition) {
		if (activity.isExpanded()) {
			int rowType = groupPosition - (signedIn ? 3 : 1);
			return (rowType > 0 && rowType < 7);
		}
		return false;
	}

	// list position of the gallery row (row type 3), which opens the search subgroups
	final int getSearchGroupPosition() {
		return signedIn ? 3 : 1;
	}

	public final void setMode(int mode) {
		this.mode = mode;
	}

	public final void setSignedIn(boolean signedIn) {
		this.signedIn = signedIn;
	}

	public final boolean isSignedIn() {
		return signedIn;
	}

	public final int getMode() {
		return mode;
	}

	@Override
	public final boolean hasStableIds() {
		return true;
	}

	@Override
	public final boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public final Object getChild(int groupPosition, int childPosition) {
		// Row type 2 reads the activity's items, 0 the user's groups, 10 the mobile servers and 1
		// the user's contents; search subgroups are served only in mode 1. Every other case
		// returns null, which getChildView draws as a loading row.
		if (activity.getRowType(groupPosition) == 2) {
			return activity.items.get(childPosition);
		} else if (activity.getRowType(groupPosition) == 0) {
			return FindMapService.getMyGroups().get(childPosition);
		} else if (activity.getRowType(groupPosition) == 10) {
			return FindMapService.getMobileServers().get(childPosition);
		} else if (activity.getRowType(groupPosition) == 1) {
			try {
				List myContents = FindMapService.getMyContents();
				// Element 0 of the contents list is treated as the root folder: its items come
				// first, followed by the remaining contents entries. With 3 root items, child 2 is
				// the third item and child 3 maps to contents entry 3 - 3 + 1 = 1.
				List rootItems = ((Folder) myContents.get(0)).getItems();

				if (childPosition <= rootItems.size() - 1)
					return rootItems.get(childPosition);
				else
					return myContents.get(childPosition - rootItems.size() + 1);
			} catch (CatalogException e) {
				// After a catalog failure the method falls through to return null, so a loading
				// row is shown.
				e.printStackTrace();
			}
		} else if (mode == 1 && isSubgroup(groupPosition)) {
			ResultCursor rc = FindMapService.getSearchCursor(activity.getRowType(groupPosition));
			if (rc != null) {
				// The slot one past the available count is the load-more row, and each bind of it
				// starts a fetch for this group. With 25 available, child 25 triggers the fetch
				// and returns null.
				if (childPosition == getGroupItemCount(groupPosition)) {
					activity.startFindMapService(groupPosition);
					return null;
				} else {
					// Reads a one-element range starting and ending at childPosition.
					return rc.getElements(childPosition, childPosition).get(0);
				}
			}
			return null;
		}
		return null;
	}

	@Override
	public final long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public final View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// For the load-more slot, this call also starts a service fetch.
		Object o = getChild(groupPosition, childPosition);
		View view = null;
		MapItemViewHolder holder = null;
		if (o == null) {
			view = inflater.inflate(R.layout.findmap_loading, null);
		} else {
			// Loading rows are inflated without a tag, so an untagged recycled view is dropped
			// instead of being cast to a holder.
			if (convertView != null && convertView.getTag() == null)
				convertView = null;

			if (convertView == null) {
				view = inflater.inflate(R.layout.findmap_child, null);
				holder = new MapItemViewHolder();
				holder.title = (TextView) view.findViewById(R.id.webMapTitle);
				holder.summary = (TextView) view.findViewById(R.id.webMapSummary);
				holder.thumbnail = (ImageView) view.findViewById(R.id.webMapThumbnail);
				holder.icon = (ImageView) view.findViewById(R.id.divider);
				holder.progress = (ProgressBar) view.findViewById(R.id.webMapProgressBar);
				holder.status = (TextView) view.findViewById(R.id.webMapThumbnailText);
			} else {
				holder = (MapItemViewHolder) convertView.getTag();
				view = convertView;
			}

			String title = null;
			String summary = null;
			byte[] thumbBytes = null;

			if (o instanceof Group) {
				Group g = (Group) o;
				title = g.getTitle();
				summary = MapUtils.nullToEmpty(g.getSnippet());
			} else if (o instanceof Item) {
				Item item = (Item) o;
				title = item.getTitle();
				summary = MapUtils.nullToEmpty(item.getSnippet());
				thumbBytes = item.getThumbnailIfExists();
			} else if (o instanceof Folder) {
				Folder folder = (Folder) o;
				title = folder.getFolderName();
				// The creation date is formatted with Date.toLocaleString, so its form follows the
				// device's default locale.
				summary = ("Created: " + folder.getCreatedDate().toLocaleString());
			} else if (o instanceof MobileServer) {
				MobileServer server = (MobileServer) o;
				title = server.getAddress();
				summary = MapUtils.nullToEmpty(server.getDescription());
			}
			
			holder.title.setText(title);
			holder.summary.setText(summary);
			
			// An item thumbnail has three states. With no bytes yet, the progress bar shows. With
			// one byte or fewer, the status text shows with no image. Longer data is decoded into
			// a rounded bitmap, and the status text appears only if decoding returns null.
			if (o instanceof Item) {				
				if (thumbBytes != null) {
					if (thumbBytes.length > 1) {
						Bitmap bitmap = MapUtils.createRoundedThumbnail(activity.getResources(), thumbBytes);
						holder.status.setVisibility(bitmap == null ? View.VISIBLE : View.INVISIBLE);
						holder.thumbnail.setImageBitmap(bitmap);						
					} else {
						holder.status.setVisibility(View.VISIBLE);
						holder.thumbnail.setImageBitmap(null);
					}
					holder.thumbnail.setVisibility(View.VISIBLE);
					holder.progress.setVisibility(View.INVISIBLE);
				} else {
					holder.progress.setVisibility(View.VISIBLE);
					holder.thumbnail.setVisibility(View.INVISIBLE);
				}
			} else if (o instanceof Group) {
				holder.thumbnail.setImageDrawable(facebookIcon);
				holder.progress.setVisibility(View.INVISIBLE);
				holder.thumbnail.setVisibility(View.VISIBLE);
			} else if (o instanceof Folder) {
				holder.thumbnail.setImageDrawable(folderIcon);
				holder.progress.setVisibility(View.INVISIBLE);
				holder.thumbnail.setVisibility(View.VISIBLE);
			} else if (o instanceof MobileServer) {
				// The placeholder drawable is fetched from resources on every bind, whereas the
				// folder and group icons are loaded once in the constructor.
				holder.thumbnail.setImageDrawable(activity.getResources().getDrawable(R.drawable.no_thumbnail));	
				holder.progress.setVisibility(View.INVISIBLE);
				holder.thumbnail.setVisibility(View.VISIBLE);
			}

			// The divider hides only when the first child is also the last, which means a group
			// with a single child.
			if (childPosition > 0 || !isLastChild)
				holder.icon.setVisibility(View.VISIBLE);
			else
				holder.icon.setVisibility(View.INVISIBLE);
			
			// Tagging every bound row marks it as reusable for the tag check above.
			view.setTag(holder);
		}
		return view;
	}

	@Override
	public final int getChildrenCount(int groupPosition) {
		// Uses the same row types as getChild; row type 3 and unmatched types have no children.
		int count = 0;
		if (activity.getRowType(groupPosition) == 3) {
			count = 0;
		} else if (activity.getRowType(groupPosition) == 2) {
			count = activity.items.size();
		} else if (activity.getRowType(groupPosition) == 0) {
			count = FindMapService.getMyGroups().size();
		} else if (activity.getRowType(groupPosition) == 10) {
			count = FindMapService.getMobileServers().size();
		} else if (activity.getRowType(groupPosition) == 1) {
			Folder rootFolder = (Folder) FindMapService.getMyContents().get(0);
			try {
				// Counts the root folder's items plus the contents entries other than the root,
				// which matches getChild's indexing; 3 root items and 3 entries give 3 + 3 - 1 =
				// 5.
				return rootFolder.getItems().size()
						+ FindMapService.getMyContents().size() - 1;
			} catch (CatalogException e) {
				e.printStackTrace();
			}
		} else if (activity.isExpanded() && isSubgroup(groupPosition)) {
			ResultCursor rc = FindMapService.getSearchCursor(activity.getRowType(groupPosition));
			// Without a cursor, one child is reported, and getChild returns null for it, so it
			// draws as a loading row.
			if (rc == null)
				return 1;
			int groupTotal = getGroupItemCount(groupPosition);
			// When the cursor's count equals the available total, there is no extra slot;
			// otherwise one load-more child is added. With 10 available and a count of 20, the
			// group has 11 children.
			count = (rc.getCount() == groupTotal ? rc.getCount() : groupTotal + 1);
		}
		return count;
	}

	@Override
	public final Object getGroup(int groupPosition) {
		// Signed out, positions index the mode's list directly. Signed in, position 4 in mode 1
		// returns galleryGroups entry 2.
		int offset = (signedIn ? 2 : 0);
		if (signedIn) {
			switch (groupPosition) {
			case 0:
				return signInGroups.get(0);
			case 1:
				return signInGroups.get(1);
			default:
				offset = 2;
			}
		}
		return (mode == 1 ? galleryGroups.get(groupPosition - offset) : defaultGroups.get(groupPosition - offset));
	}

	@Override
	public final int getGroupCount() {
		// Adds two groups when signed in, which keeps getGroup's offset index in range.
		return (mode == 1 ? galleryGroups.size()
				+ (signedIn ? 2 : 0) : defaultGroups.size() + (signedIn ? 2 : 0));
	}

	@Override
	public final long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public final View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		LayoutInflater inflater = activity.getLayoutInflater();
		// A fresh view is inflated on each call and convertView is ignored, so the expanded colour
		// and subgroup padding never carry over between positions.
		View view = inflater.inflate(R.layout.findmap_group, null);

		View clickView = view.findViewById(R.id.findmap_group);
		TextView titleView = (TextView) view.findViewById(R.id.findmap_title);

		clickView.setBackgroundResource((isExpanded ? R.drawable.find_webmap_group_expanded : R.drawable.find_webmap_group_collapsed));

		String title = getGroup(groupPosition).toString();
		titleView.setText(title);
		if (isExpanded)
			titleView.setTextColor(activity.getResources().getColor(R.color.find_webmap_group_text_expanded));

		if (isSubgroup(groupPosition)) {
			// subgroups are padded on the left
			int leftPadding = (int) activity.getResources().getDimension(
					R.dimen.find_webmap_subgroup_padding_left);
			view.setPadding(view.getPaddingLeft()
					+ MapUtils.dpToPx(activity.getResources(), leftPadding), view
					.getPaddingTop(), view.getPaddingRight(), view
					.getPaddingBottom());
		}

		return view;
	}
}
