package com.esri.android.client;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.esri.core.internal.catalog.Item;

import java.util.ArrayList;

/**
 * Reads activity.favoriteMaps live; the constructor creates the list if missing, so getCount never
 * sees null.
 */
final class FavoritesAdapter extends BaseAdapter {

	// local copy of the activity
	private MyFavoritesActivity activity = null;
	
	FavoritesAdapter(MyFavoritesActivity parent) {
		activity = parent;
		if(activity.favoriteMaps == null) {
			activity.favoriteMaps = new ArrayList<Item>();
		}
	}
	
	@Override
	public final int getCount() {
		int count = activity.favoriteMaps.size();
		return count;
	}

	@Override
	public final Object getItem(int position) {
		return activity.favoriteMaps.get(position);
	}

	@Override
	public final long getItemId(int position) {
		// Every row reports id 0, so rows cannot be told apart by id.
		return 0;
	}

	@Override
	public final View getView(int index, View convertView, ViewGroup parent) {
		MapItemViewHolder holder;
		View findmapv = convertView;
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		
		Item mapItem = (Item) getItem(index);
		// do not reuse a view without a holder
		if(findmapv != null && findmapv.getTag() == null) {
			findmapv = null;
		}		
		
		if(findmapv == null) {
			findmapv = inflater.inflate(R.layout.findmap_child, null);
			holder = new MapItemViewHolder();
			holder.title = (TextView) findmapv.findViewById(R.id.webMapTitle);	
			holder.summary = (TextView) findmapv.findViewById(R.id.webMapSummary);
			holder.thumbnail = (ImageView) findmapv.findViewById(R.id.webMapThumbnail);
			holder.icon = (ImageView) findmapv.findViewById(R.id.divider);
			holder.progress = (ProgressBar) findmapv.findViewById(R.id.webMapProgressBar);
			holder.status = (TextView) findmapv.findViewById(R.id.webMapThumbnailText);
		} else {
			holder = (MapItemViewHolder) findmapv.getTag();
		}
		
		holder.title.setText(mapItem.getTitle());
		holder.summary.setText(MapUtils.nullToEmpty(mapItem.getSnippet()));
		
		// load the thumbnail if it has been downloaded
		byte[] thumbnail = mapItem.getThumbnailIfExists();
		if(thumbnail != null) {
			// A one-byte thumbnail clears the image and shows the placeholder.
			if(thumbnail.length > 1) {				
				Bitmap thumbBmp = MapUtils.createRoundedThumbnail(activity.getResources(), thumbnail);
				// show the placeholder if no thumbnail was found
				int statusDisplay = View.VISIBLE;
				if(thumbBmp != null) {
					statusDisplay = View.INVISIBLE;
				}
				holder.status.setVisibility(statusDisplay);
				holder.thumbnail.setImageBitmap(thumbBmp);
			} else {
				holder.status.setVisibility(View.VISIBLE);
				holder.thumbnail.setImageBitmap(null);
			}
			holder.thumbnail.setVisibility(View.VISIBLE);
			holder.progress.setVisibility(View.INVISIBLE);
		} else {
			String mapId = mapItem.getId();
			// A null thumbnail means no map data for mobile favorites, but a download still
			// pending for all others.
			if(activity.mobileFavoriteIds.contains(mapId)) {
				// no map data was found -- remove the progress bar and place the no map available text into the text field
				holder.status.setVisibility(View.VISIBLE);
				holder.thumbnail.setVisibility(View.INVISIBLE);
				holder.progress.setVisibility(View.INVISIBLE);	
			} else { 
				// show the progress bar and hide the thumbnail until the real data can be loaded
				holder.progress.setVisibility(View.VISIBLE);
				holder.thumbnail.setVisibility(View.INVISIBLE);
			}
		}		
		// The tag is set on every call, so every view this adapter returns carries a holder for
		// reuse.
		findmapv.setTag(holder);
		
		return findmapv;
	}

}
