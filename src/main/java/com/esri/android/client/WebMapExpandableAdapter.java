/*
 * Base adapter for an expandable list of web maps grouped by folder; subclasses supply the groups
 * and their labels. The cursors map holds one cursor per group position. A group without a cursor
 * shows a single child, the loading view inflated once in the constructor. Child rows show the
 * title, snippet and a thumbnail streamed from the catalog content provider, and the stream's
 * available byte count selects image, status text or progress bar. Group rows use a folder layout
 * whose TextView is kept in the row's tag.
 */
package com.esri.android.client;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.esri.android.client.webmap.CatalogContentProvider;

import java.io.InputStream;
import java.util.HashMap;

public abstract class WebMapExpandableAdapter extends BaseExpandableListAdapter {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Keys are group positions boxed as Integer. A missing or null value means that group's maps
     * are not loaded yet.
     */
    private HashMap cursors;
    /**
     * A single view instance shared by every loading placeholder, group or child. This class never
     * sets its tag, so the tag checks below never rebind it as a normal row.
     */
    private View loadingView;

    public WebMapExpandableAdapter(Context context, HashMap cursors, LayoutInflater inflater) {
        super();
        this.context = context;
        this.inflater = inflater;
        this.cursors = cursors;
        this.loadingView = inflater.inflate(R.layout.findmap_loading, null);
    }

    /**
     * Returns the same placeholder instance on every call.
     */
    public final View getLoadingView() {
        return this.loadingView;
    }

    /**
     * Label for the group row at this position, shown on every bind.
     */
    public abstract String getGroupName(int position);

    /**
     * Returns null for every child, and getChildId returns 0. Row data lives only in the group's
     * cursor.
     */
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View view;
        // get boxes the int position, so the map's keys must be Integer for the lookup to match.
        Cursor cursor = (Cursor) this.cursors.get(groupPosition);
        if (cursor == null) {
            view = this.loadingView;
        } else {
            MapItemViewHolder holder;
            // A recycled view with no tag may be the shared loading view, so a real row is
            // inflated instead.
            if (convertView == null || convertView.getTag() == null) {
                view = inflater.inflate(R.layout.findmap_child, null);
                holder = new MapItemViewHolder();
                holder.title = (TextView) view.findViewById(R.id.webMapTitle);
                holder.summary = (TextView) view.findViewById(R.id.webMapSummary);
                holder.thumbnail = (ImageView) view.findViewById(R.id.webMapThumbnail);
                holder.icon = (ImageView) view.findViewById(R.id.divider);
                holder.progress = (ProgressBar) view.findViewById(R.id.webMapProgressBar);
                holder.status = (TextView) view.findViewById(R.id.webMapThumbnailText);
            } else {
                view = convertView;
                holder = (MapItemViewHolder) view.getTag();
            }
            // Moves the group's cursor to this child, so the cursor is left on the last child
            // drawn.
            cursor.moveToPosition(childPosition);
            holder.title.setText(cursor.getString(cursor.getColumnIndex("title")));
            holder.summary.setText(MapUtils.nullToEmpty(cursor.getString(cursor.getColumnIndex("snippet"))));
            try {
                // Same URI scheme as WebMapCursorAdapter: _id 42 reads CONTENT_URI/42.
                InputStream stream = context.getContentResolver().openInputStream(Uri.withAppendedPath(CatalogContentProvider.CONTENT_URI, "" + cursor.getInt(cursor.getColumnIndex("_id"))));
                String a = "available = " + stream.available();
                // The stream size decides whether the thumbnail, its text or the progress bar is shown
                if (stream.available() > 1) {
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    opts.inPurgeable = true;
                    long t = System.currentTimeMillis();
                    // Decodes straight from the stream without buffering. decodeStream returns
                    // null for data it can't decode, which clears the image.
                    Bitmap b = BitmapFactory.decodeStream(stream, null, opts);
                    String b2 = "load bitmap took " + (System.currentTimeMillis() - t);
                    holder.thumbnail.setImageBitmap(b);
                    holder.thumbnail.setVisibility(View.VISIBLE);
                    holder.progress.setVisibility(View.INVISIBLE);
                    holder.status.setVisibility(View.INVISIBLE);
                } else if (stream.available() == 1) {
                    // Exactly 1 available byte shows only the status text. 0 falls through to the
                    // progress bar below.
                    holder.thumbnail.setVisibility(View.INVISIBLE);
                    holder.progress.setVisibility(View.INVISIBLE);
                    holder.status.setVisibility(View.VISIBLE);
                } else {
                    holder.thumbnail.setVisibility(View.INVISIBLE);
                    holder.progress.setVisibility(View.VISIBLE);
                    holder.status.setVisibility(View.INVISIBLE);
                }
                stream.close();
            } catch (Exception e) {
                // An exception shows the progress bar and hides the image. The status text keeps
                // its earlier visibility.
                holder.progress.setVisibility(View.VISIBLE);
                holder.thumbnail.setVisibility(View.INVISIBLE);
            }
            view.setTag(holder);
        }
        // A group with no cursor returns the shared loading view, whatever convertView was passed.
        return view;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // An unloaded group reports 1 child so the loading row appears under it. A loaded cursor
        // with 5 rows reports 5.
        Cursor cursor = (Cursor) this.cursors.get(groupPosition);
        if (cursor == null) {
            return 1;
        }
        return cursor.getCount();
    }

    /**
     * Group ids, like child ids, are all 0, and hasStableIds returns false, so the list cannot
     * track rows by id across data changes.
     */
    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View view;
        TextView textView;
        // A null group from the subclass draws the loading view instead of a folder row.
        Object item = getGroup(groupPosition);
        if (item == null) {
            view = this.loadingView;
        } else {
            // A group row's tag is its TextView. A tagless recycled view, such as the loading
            // view, is replaced by a fresh inflate.
            if (convertView == null || convertView.getTag() == null) {
                view = inflater.inflate(R.layout.arcgisserver_folder, null);
                textView = (TextView) view.findViewById(R.id.arcgisservertext);
                view.setTag(textView);
            } else {
                view = convertView;
                textView = (TextView) view.getTag();
            }
            textView.setText(getGroupName(groupPosition));
        }
        return view;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * Every child, including the loading row, is selectable. Clicks therefore reach the child
     * click listener, which must skip the loading row on its own.
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
