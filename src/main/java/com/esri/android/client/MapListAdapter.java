/*
 * Feeds ListMapActivity's map list from FindMapService without caching anything, so the service is
 * asked again for every count and every item. A position whose item is still null draws a loading
 * row. Otherwise a findmap_child row is filled from the catalog Item with its title, snippet and
 * thumbnail state. MapListItemClickListener reads the same items back through getItem.
 */
package com.esri.android.client;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.esri.android.client.webmap.FindMapService;
import com.esri.core.internal.catalog.Item;

import java.util.List;

/**
 * Lists map items from an on-demand cursor for the group or from a fixed list for the folder. The
 * source is chosen on every call by ListMapActivity.isGroup().
 */
final class MapListAdapter extends BaseAdapter {
    /**
     * Supplies groupId, folderId and the isGroup choice, all of which are read fresh on every
     * call.
     */
    private ListMapActivity activity;
    
    MapListAdapter(final ListMapActivity theActivity)  {
        this.activity = theActivity;
    }
    
    @Override
    // refer to android.widget.ListAdapter interface doc
    public final int getCount() {
        int itemCount = 0;
        if (ListMapActivity.isGroup(this.activity)) {
            // For a group, the count is whatever the cursor reports as available at that moment.
            itemCount = FindMapService.getItemCursor(this.activity.groupId).available();
        } else {
            final List list = FindMapService.getListForGroup(this.activity.folderId);
            itemCount = list.size();
        }
        return itemCount;
    }

    @Override
    // refer to android.widget.ListAdapter interface doc
    public final Object getItem(final int position) {
        Object item = null;
        if (ListMapActivity.isGroup(this.activity)) {
            // A single element is fetched by asking the cursor for the range from position to
            // position and taking its first entry.
            item = FindMapService.getItemCursor(this.activity.groupId).getElements(
                    position, position).get(0);
        } else {
            item = FindMapService.getListForGroup(this.activity.folderId).get(position);
        }
        return item;
    }

    @Override
    // refer to android.widget.ListAdapter interface doc
    public final long getItemId(final int position) {
        // Every row reports id 0, so item ids cannot tell rows apart.
        final long itemId = 0L;
        return itemId;
    }

    @Override
    // refer to android.widget.ListAdapter interface doc
    public final View getView(final int position, final View convertView, final ViewGroup parent) {
        View view = convertView;
        final LayoutInflater inflater = (LayoutInflater) this.activity.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        final Item mapItem = (Item) getItem(position);
        if (mapItem == null) {
            // A fresh loading row is inflated on each call and never gets a tag.
            view = inflater.inflate(R.layout.findmap_loading, null);
        } else {
            // the loading row carries no tag and cannot be reused here
            if (view != null && view.getTag() == null) {
                view = null;
            }
            MapItemViewHolder holder = null;
            if (view == null) {
                view = inflater.inflate(R.layout.findmap_child, null);
                holder = new MapItemViewHolder();
                holder.title = (TextView) view.findViewById(R.id.webMapTitle);
                holder.summary = (TextView) view.findViewById(R.id.webMapSummary);
                holder.thumbnail = (ImageView) view.findViewById(R.id.webMapThumbnail);
                holder.icon = (ImageView) view.findViewById(R.id.divider);
                holder.progress = (ProgressBar) view.findViewById(R.id.webMapProgressBar);
                holder.status = (TextView) view.findViewById(R.id.webMapThumbnailText);
            } else {
                // Item rows always carry their holder as tag, because it is set at the end of this
                // branch.
                holder = (MapItemViewHolder) view.getTag();
            }
            holder.title.setText(mapItem.getTitle());
            holder.summary.setText(MapUtils.nullToEmpty(mapItem.getSnippet()));
            final byte[] thumbnailData = mapItem.getThumbnailIfExists();
            // With no thumbnail bytes, the progress bar shows and the thumbnail is hidden.
            if (thumbnailData == null) {
                holder.progress.setVisibility(View.VISIBLE);
                holder.thumbnail.setVisibility(View.INVISIBLE);
            } else {
                // More than one byte is decoded into a rounded bitmap; zero or one byte shows the
                // status text with no image.
                if (thumbnailData.length > 1) {
                    final Bitmap bitmap = MapUtils.createRoundedThumbnail(
                            this.activity.getResources(), thumbnailData);
                    // When decoding yields no bitmap, the status text stays visible over the empty
                    // thumbnail.
                    final int tv = bitmap == null ? View.VISIBLE : View.INVISIBLE;
                    holder.status.setVisibility(tv);
                    holder.thumbnail.setImageBitmap(bitmap);
                } else {
                    holder.status.setVisibility(View.VISIBLE);
                    holder.thumbnail.setImageBitmap(null);
                }
                holder.thumbnail.setVisibility(View.VISIBLE);
                holder.progress.setVisibility(View.INVISIBLE);
            }
            // Tagging on every pass is what lets the recycling check above accept this view next
            // time.
            view.setTag(holder);
        }
        return view;
    }
}
