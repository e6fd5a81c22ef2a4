/*
 * Shows a cursor of web map rows as a flat list. Each row shows the title, the snippet (null shown
 * as empty) and a thumbnail read from the catalog content provider by the row's _id. The byte
 * count the thumbnail stream reports as available picks one of three states: image, status text or
 * progress bar. Views are recycled through a MapItemViewHolder stored in each view's tag. getView
 * moves the shared cursor, so other code cannot rely on the cursor's position after a redraw.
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
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.esri.android.client.webmap.CatalogContentProvider;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public final class WebMapCursorAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private Cursor cursor;

    public WebMapCursorAdapter(Context context, Cursor cursor, LayoutInflater inflater) {
        super();
        this.context = context;
        this.inflater = inflater;
        this.cursor = cursor;
    }

    /**
     * Reads the stream to its end into memory and returns the bytes. Any exception returns null
     * instead of throwing, so callers must check for null, and closing the stream is left to the
     * caller.
     */
    private static byte[] readStreamBytes(InputStream stream) {
        byte[] array = null;
        try {
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // read returns -1 at end of stream, and a short read writes only the bytes it actually
            // got.
            for (int read; (read = stream.read(buffer, 0, buffer.length)) != -1; ) {
                os.write(buffer, 0, read);
            }
            os.flush();
            String a = "buffer size = " + os.size();
            array = os.toByteArray();
        } catch (Exception e) {
        }
        return array;
    }

    /**
     * One list row for each cursor row.
     */
    @Override
    public final int getCount() {
        return this.cursor.getCount();
    }

    /**
     * Returns null for every position, and getItemId returns 0, so rows can't be looked up or told
     * apart through these methods.
     */
    @Override
    public final Object getItem(int position) {
        return null;
    }

    @Override
    public final long getItemId(int position) {
        return 0;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        MapItemViewHolder holder;
        View view;
        // A new view gets a new holder with its child views found once. The holder is stored as
        // the view's tag at the end of getView.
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
            view = convertView;
            holder = (MapItemViewHolder) view.getTag();
        }
        // Positions the cursor on this row before reading it. Columns are looked up by name on
        // every bind.
        this.cursor.moveToPosition(position);
        holder.title.setText(this.cursor.getString(this.cursor.getColumnIndex("title")));
        holder.summary.setText(MapUtils.nullToEmpty(this.cursor.getString(this.cursor.getColumnIndex("snippet"))));
        try {
            // The thumbnail URI is CONTENT_URI with the row's _id appended as a path segment, for
            // example id 42 gives CONTENT_URI/42.
            InputStream stream = context.getContentResolver().openInputStream(Uri.withAppendedPath(CatalogContentProvider.CONTENT_URI, "" + this.cursor.getInt(this.cursor.getColumnIndex("_id"))));
            String a = "available = " + stream.available();
            // The stream size decides whether the thumbnail, its text or the progress bar is shown
            if (stream.available() > 1) {
                Bitmap b = null;
                long t = System.currentTimeMillis();
                try {
                    // The whole stream is buffered and decoded from the array. If the buffer is
                    // null, no new bitmap is set and the view keeps its current one.
                    byte[] buffer = readStreamBytes(stream);
                    if (buffer != null) {
                        BitmapFactory.Options opts = new BitmapFactory.Options();
                        // inPurgeable lets the system reclaim the decoded pixel memory under
                        // memory pressure.
                        opts.inPurgeable = true;
                        b = BitmapFactory.decodeByteArray(buffer, 0, buffer.length, opts);
                        holder.thumbnail.setImageBitmap(b);
                    }
                    String b2 = "load bitmap took " + (System.currentTimeMillis() - t);
                } catch (OutOfMemoryError e) {
                    // Running out of memory while reading or decoding clears the image, but the
                    // thumbnail view still becomes visible.
                    holder.thumbnail.setImageBitmap(null);
                }
                holder.thumbnail.setVisibility(View.VISIBLE);
                holder.progress.setVisibility(View.INVISIBLE);
                holder.status.setVisibility(View.INVISIBLE);
            } else if (stream.available() == 1) {
                // Example: 2 or more available bytes decode an image, exactly 1 shows the status
                // text, and 0 shows the progress bar.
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
            // Any exception while opening or reading shows the progress bar and hides the image.
            // The status text keeps whatever visibility it had before.
            holder.progress.setVisibility(View.VISIBLE);
            holder.thumbnail.setVisibility(View.INVISIBLE);
        }
        // The tag is set on every bind, so a recycled view skips the findViewById lookups next
        // time.
        view.setTag(holder);
        return view;
    }
}
