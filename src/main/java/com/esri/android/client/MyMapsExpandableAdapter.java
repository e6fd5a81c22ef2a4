/*
 * Lays out the user's content from FindMapService.getMyContents as an expandable list. The first
 * folder in that list is the root, and its items come first as top-level rows, followed by each
 * remaining folder as a row. A folder's children come from FindMapService.getFolderItems; while
 * those are not loaded yet, one loading row stands in and the activity is asked to fetch them.
 * Group and child rows both go through bindRow, which reuses recycled rows through a
 * MapItemViewHolder stored as the row tag.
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
import com.esri.core.internal.catalog.CatalogException;
import com.esri.core.internal.catalog.Folder;
import com.esri.core.internal.catalog.Item;

import java.util.List;

/**
 * Adapts the folders and items of FindMapService to an ExpandableListView in
 * MyMapsActivity.
 * 
 */
final class MyMapsExpandableAdapter extends BaseExpandableListAdapter {
	private MyMapsActivity activity;
	/**
	 * Shared icon drawn for every folder row, loaded once in the constructor.
	 */
	private Drawable folderIcon;

	public MyMapsExpandableAdapter(MyMapsActivity activity) {
		this.activity = activity;
		folderIcon = activity.getResources().getDrawable(
				R.drawable.mymaps_folder_hollow);
	}

	/**
	 * Builds or refills a row for an Item, a Folder or null, where null means the data is not
	 * loaded and gets a loading row. The tag tells the kinds apart: a loaded row carries its
	 * holder, a loading row carries none.
	 */
	private View bindRow(View row, Object data) {
		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// special case for loading icon
		if (data == null) {
			row = inflater.inflate(R.layout.findmap_loading, null);
			return row;
		}

		// if recycled, load it with new data
		if (row != null) {
			// A loading row has no tag and no holder views, so it can't be refilled; setting it to
			// null makes the code below inflate a full row.
			if (row.getTag() == null) {
				// this was a loading row, so we must create a fully loaded
				// row here
				row = null;
			}
		}
		MapItemViewHolder holder;
		if (row == null) {
			// instantiate it
			row = inflater.inflate(R.layout.findmap_child, null);
			holder = new MapItemViewHolder();
			holder.title = (TextView) row.findViewById(R.id.webMapTitle);
			holder.summary = (TextView) row.findViewById(R.id.webMapSummary);
			holder.thumbnail = (ImageView) row
					.findViewById(R.id.webMapThumbnail);
			holder.icon = (ImageView) row.findViewById(R.id.divider);
			holder.progress = (ProgressBar) row
					.findViewById(R.id.webMapProgressBar);
			holder.status = (TextView) row
					.findViewById(R.id.webMapThumbnailText);

		} else {
			holder = (MapItemViewHolder) row.getTag();
		}

		String title = null;
		String summary = null;
		byte[] thumb = null;
		if (data instanceof Item) {
			Item item = (Item) data;
			title = item.getTitle();
			summary = MapUtils.nullToEmpty(item.getSnippet());
			thumb = item.getThumbnailIfExists();
		} else if (data instanceof Folder) {
			Folder folder = (Folder) data;
			title = folder.getFolderName();
			// Folders show the localized word for created, followed by the creation date in the
			// device's locale format.
			summary = activity.getResources().getString(R.string.created)
					+ " " + folder.getCreatedDate().toLocaleString();
		}

		// bind data to the display elements
		holder.title.setText(title);
		holder.summary.setText(summary);

		boolean hasThumb = (thumb != null && thumb.length > 1);
		// Only items have thumbnails. The status text is also shown when createRoundedThumbnail
		// returns null for a byte array that looked like an image.
		if (data instanceof Item) {
			if (thumb != null) {
				if (hasThumb) {
					// arrays of one byte or less hold no image
					Bitmap roundedThumb = MapUtils.createRoundedThumbnail(
							activity.getResources(), thumb);
					if (roundedThumb == null) {
						holder.status.setVisibility(View.VISIBLE);
					} else {
						holder.status.setVisibility(View.INVISIBLE);
					}
					holder.thumbnail.setImageBitmap(roundedThumb);
				} else {
					holder.status.setVisibility(View.VISIBLE);
					holder.thumbnail.setImageBitmap(null);
				}
				holder.thumbnail.setVisibility(View.VISIBLE);
				holder.progress.setVisibility(View.INVISIBLE);
			} else {
				// no thumbnail yet, show progress
				holder.progress.setVisibility(View.VISIBLE);
				holder.thumbnail.setVisibility(View.INVISIBLE);
			}
		} else if (data instanceof Folder) {
			holder.thumbnail.setImageDrawable(folderIcon);
			holder.progress.setVisibility(View.INVISIBLE);
			holder.thumbnail.setVisibility(View.VISIBLE);
		}

		// Setting the tag every time lets the next recycle of this row find its holder and marks
		// the row as a loaded one.
		row.setTag(holder);

		return row;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		Object child = getChild(groupPosition, childPosition);
		return bindRow(convertView, child);
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		Object group = getGroup(groupPosition);
		return bindRow(convertView, group);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Every group and child id is 0; hasStableIds returns false, so the list does not rely on
		// them.
		return 0;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public int getGroupCount() {
		List<Folder> groups = FindMapService.getMyContents();
		if (groups == null || groups.size() <= 0) {
			return 0;
		}
		int count = 0;
		try {
			Folder rootFolder = groups.get(0);
			count = rootFolder.getItems().size();
		} catch (CatalogException e) {
			e.printStackTrace();
			// If reading the root folder's items fails, the whole list is hidden rather than shown
			// in part.
			return 0;
		}
		// Example: a root folder with 3 items plus 2 other folders makes a list of 3 folders, so
		// the count is 3 + 3 - 1 = 5 rows.
		return count + groups.size() - 1; // root folder items plus the other
											// folders
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		int count = 0;
		Object item = getGroup(groupPosition);
		// Only non-root folder rows can expand; item rows keep a count of 0.
		if (item instanceof Folder) {
			List<Item> items = FindMapService.getFolderItems(groupPosition);
			if (items != null) {
				count = items.size();
			} else {
				count = 1;// loading bar
				// indexOf(item) - 1 is the folder's place among the folders after the root. For
				// example, the folder at index 1 in getMyContents is requested as 0.
				activity.requestFolderItems(FindMapService.getMyContents().indexOf(item) - 1);
			}

		}
		return count;
	}

	@Override
	public Object getGroup(int groupPosition) {
		// Unlike getGroupCount, this does not check getMyContents for null or empty, so it must
		// only be called while getGroupCount is above zero.
		List<Folder> groups = FindMapService.getMyContents();
		List<Item> rootItems = null;
		try {
			rootItems = groups.get(0).getItems();
		} catch (CatalogException e) {
			e.printStackTrace();
			return null;
		}
		// Example: with 3 root items, positions 0 to 2 return those items and position 3 returns
		// groups.get(1), the first folder after the root.
		return groupPosition < rootItems.size() ? rootItems
				.get(groupPosition)
				: groups.get(groupPosition - rootItems.size() + 1);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		List<Item> items = FindMapService.getFolderItems(groupPosition);
		// While a folder's items are unloaded, getChildrenCount reports one child; this returns
		// null for it, and bindRow turns that into the loading row.
		if (items == null) {
			return null;
		} else if (items.size() == 0) {
			return null;// empty folder
		}
		return items.get(childPosition);
	}
}
