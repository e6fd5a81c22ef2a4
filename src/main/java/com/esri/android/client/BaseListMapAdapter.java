package com.esri.android.client;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.esri.android.client.webmap.FindMapService;
import com.esri.core.internal.catalog.Item;
import com.esri.core.internal.catalog.ResultCursor;

/**
 * An adapter class that connects Maps from ArcGIS to the listView that is
 * responsible for showing the thumbnail, title and snippet for each of the map
 * returned from search result query.
 */
final class BaseListMapAdapter extends BaseAdapter {

	/**
	 * Selects which shared search cursor in FindMapService this adapter reads. It is fixed at
	 * construction, while startSearch takes its own group argument.
	 */
	private int groupType;
	/**
	 * Set when getItem requests the next page and cleared by the result receiver on code 1 or 2. This
	 * keeps at most one page request outstanding.
	 */
	boolean loadRequested;
	Context context;

	public BaseListMapAdapter(Context context, int group) {

		this.context = context;
		groupType = group;
	}

	/**
	 * Number of results loaded so far. Group 4 takes its count from
	 * FindMapService.getFeaturedCount instead of the cursor. Callers check the cursor for null
	 * first, because the other branch dereferences it.
	 */
	private int getAvailableCount() {
		ResultCursor resultCursor = FindMapService.getSearchCursor(groupType);
		int available = 0;
		if (groupType == 4) {
			available = FindMapService.getFeaturedCount();
		} else {
			available = resultCursor.available();
		}

		String errMsg = "available = " + available;
		return available;
	}

	/**
	 * Starts search using FindMapService
	 * 
	 * @param query
	 *            the search text
	 * @param group
	 *            the group type
	 */
	public final void startSearch(String query, int group) {
		String errMsg = "Query = " + query;
		final Intent msgIntent = new Intent(context, FindMapService.class);
		msgIntent.putExtra("RESULTRECEIVER", new BaseListMapAdapter$SearchMapResultReceiver(this,
				new Handler()));
		msgIntent.putExtra("GROUP", group);
		msgIntent.putExtra("QUERY", query);
		context.startService(msgIntent);
	}

	@Override
	public final int getCount() {
		// A null cursor means nothing has arrived yet, so only the loading row is shown. Once the
		// cursor count equals the available count, every result is loaded and there is no extra
		// row. Otherwise one trailing loading row is added. Example: count 50 with 20 available
		// gives 21 rows, and row 20 is the loading row.
		int count = 0;
		ResultCursor resultCursor = FindMapService.getSearchCursor(groupType);
		if (resultCursor == null) {
			// send a "Loading..." special line.
			count = 1;
		} else {
			int available = getAvailableCount();
			if (resultCursor.getCount() == available)
				count = resultCursor.getCount();
			else
				count = available + 1;
		}
		return count;
	}

	@Override
	public final Object getItem(int position) {
		// Returns the Item for loaded positions. For the loading row, or when there is no cursor,
		// it returns null. Reaching the loading row, which getView does while drawing, is what
		// triggers the fetch of the next page.
		ResultCursor resultCursor = FindMapService.getSearchCursor(groupType);
		if (resultCursor != null) {
			int available = getAvailableCount();
			if (position < available) {
				return resultCursor.getElements(position, position).get(0);
			} else if (position == available) {
				if (!loadRequested) {
					// Request the next page of results
					final Intent msgIntent = new Intent(context, FindMapService.class);
					msgIntent.putExtra("RESULTRECEIVER", new BaseListMapAdapter$SearchMapResultReceiver(this,
							new Handler()));
					msgIntent.putExtra("GROUP", groupType);
					// Carries no QUERY extra and is marked as not a new search.
					msgIntent.putExtra("NEWSEARCH", false);
					// Set before the service starts, so repeated getView calls for the same row do
					// not queue duplicate requests.
					loadRequested = true;
					context.startService(msgIntent);
				}
			}
		}
		return null;
	}

	@Override
	public final long getItemId(final int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public final View getView(final int position, View convertView, ViewGroup parent) {

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		final Item item = (Item) getItem(position);
		View view;

		// A null item is the loading row. It is always inflated fresh and never tagged, so a
		// missing tag identifies it when it comes back as convertView.
		if (item == null) {

			/* The item is a "Loading..." item. */
			view = inflater.inflate(R.layout.findmap_loading, null);
		} else {

			/*
			 * Ensure convertView is not a "Loading..." item.
			 */
			if (convertView == null || convertView.getTag() != null) {
				// A null convertView also lands here and leads to inflation below. An untagged one
				// is a loading row and is discarded.
				view = convertView;
			} else {
				view = null;
			}

			/* Use or setup UI elements for item. */
			TextView title;
			TextView snippet;
			ImageView thumb;
			ProgressBar progress;
			ImageView divider;
			TextView status;

			if (view == null) {

				/* Set up views. */
				view = inflater.inflate(R.layout.findmap_child, null);
				title = (TextView) view.findViewById(R.id.webMapTitle);
				snippet = (TextView) view.findViewById(R.id.webMapSummary);
				thumb = (ImageView) view.findViewById(R.id.webMapThumbnail);
				divider = (ImageView) view.findViewById(R.id.divider);
				progress = (ProgressBar) view.findViewById(R.id.webMapProgressBar);
				status = (TextView) view.findViewById(R.id.webMapThumbnailText);

				/*
				 * Set to hold on to references to our UI elements so future
				 * convertView calls within the ViewGroup are consistent.
				 */
				MapItemViewHolder holder = new MapItemViewHolder();
				holder.title = title;
				holder.summary = snippet;
				holder.thumbnail = thumb;
				holder.icon = divider;
				holder.progress = progress;
				holder.status = status;
				// The tag marks this view as an item row, which makes it eligible for reuse above.
				view.setTag(holder);

			} else {
				MapItemViewHolder holder = (MapItemViewHolder) view.getTag();

				title = holder.title;
				snippet = holder.summary;
				thumb = holder.thumbnail;
				divider = holder.icon;
				progress = holder.progress;
				status = holder.status;
			}

			/* Fill UI with information. */
			title.setText(item.getTitle());
			snippet.setText(MapUtils.nullToEmpty(item.getSnippet()));

			// Null data means the thumbnail has not been fetched yet, so the progress indicator is
			// shown. Only arrays longer than one byte are decoded. Shorter ones still count as
			// fetched and stop the progress indicator.
			byte[] thumbData = item.getThumbnailIfExists();
			if (thumbData != null) {
				if (thumbData.length > 1) {
					Bitmap bitmap = MapUtils.createRoundedThumbnail(context.getResources(), thumbData);
					// If decoding fails, the status text is shown and setImageBitmap(null) clears
					// the image.
					if (bitmap == null) {
						status.setVisibility(View.VISIBLE);
					} else {
						status.setVisibility(View.INVISIBLE);
					}
					thumb.setImageBitmap(bitmap);
				} else {
					thumb.setImageBitmap(null);
					status.setVisibility(View.VISIBLE);
				}

				thumb.setVisibility(View.VISIBLE);
				progress.setVisibility(View.INVISIBLE);
			} else {

				/* Notify we are fetching thumbs. */
				progress.setVisibility(View.VISIBLE);
				thumb.setVisibility(View.INVISIBLE);
			}
		}

		return view;
	}
}
