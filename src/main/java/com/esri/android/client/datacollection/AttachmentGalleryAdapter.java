package com.esri.android.client.datacollection;

import android.content.Context;
import android.content.res.TypedArray;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.esri.android.client.R;
import com.esri.android.client.ThemeAttrs;
import com.esri.core.map.AttachmentInfo;

import java.io.File;
import java.util.ArrayList;

/**
 * Gallery adapter for viewing attachments
 */
public final class AttachmentGalleryAdapter extends BaseAdapter {

	/**
	 * Context
	 */
	private Context context;

	/**
	 * Attribute adapter that is dependent on {@link #attachments} items
	 */
	private FeatureAttributeAdapter adapter;

	/**
	 * Attachments list
	 */
	private ArrayList attachments;

	/**
	 * Background resource of the gallery image items, taken from the theme
	 */
	private int backgroundRes;

	/**
	 * Constructor.
	 * 
	 * @param adapter {@link #adapter}
	 * @param context {@link #context}
	 */
	public AttachmentGalleryAdapter(final FeatureAttributeAdapter adapter, final Context context) {
		this.attachments = new ArrayList();
		this.adapter = adapter;
		this.context = context;

		final TypedArray ta = this.context.obtainStyledAttributes(ThemeAttrs.themeAttrs);
		backgroundRes = ta.getResourceId(0, 0);
		ta.recycle();
	}

	/**
	 * Removes item
	 * 
	 * @param item item to remove
	 */
	public final void removeItem(final Object item) {
		attachments.remove(item);
		notifyDataSetChanged();
	}

	/**
	 * Sets attachment items adapter will represent
	 * 
	 * @param itemsIn new attachment items
	 */
	public final void setItems(final ArrayList itemsIn) {
		attachments = itemsIn;
	}

	@Override
	public final int getCount() {
		return attachments.size() + adapter.controller.getPhotoUris().size()
				+ (adapter.getMode() == EditMode.REVIEW ? 0 : 1);
	}

	@Override
	public final Object getItem(final int position) {
		if (position < attachments.size()) {
			return attachments.get(position);
		} else if (adapter.controller.getPhotoUris().size() > 0
				&& position < attachments.size()
				+ adapter.controller.getPhotoUris().size()) {
			return adapter.controller.getPhotoUris().get(
					position - attachments.size());
		} else {
			return null;
		}
	}

	@Override
	public final long getItemId(final int position) {
		return 0;
	}

	@Override
	public final View getView(final int position, final View convertView, final ViewGroup parent) {
		final LayoutInflater vi = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		final View v = vi.inflate(R.layout.gallery_image_item, null);

		final ImageView imageView = (ImageView) v.findViewById(R.id.attachmentIcon);

		// set background
		imageView.setBackgroundResource(backgroundRes);

		// get handle on trailing text between image and bytes remaining
		// (or content type)
		final TextView idView = (TextView) v.findViewById(R.id.attachmentText);

		// get handle on bottom text view
		final TextView sizeView = (TextView) v.findViewById(R.id.attachmentSizeText);
		sizeView.setVisibility(View.GONE);

		final Object item = getItem(position);

		if (item == null) {
			// add photo button
			imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.addattachment_selector));
			idView.setText(R.string.add_photo);

		} else if (item instanceof Uri) {
			// item was added in context but has not been saved to server
			final Uri uri = (Uri) item;
			imageView.setImageBitmap(FeatureAttributeAdapter.decodeSampledBitmap(
					new File(this.adapter.controller.getFilePath(uri))));
			idView.setText("");
		} else if (item instanceof AttachmentInfo) {
			// item is an existing AttachmentInfo object
			final AttachmentInfo info = (AttachmentInfo) item;
			if (info != null && info.getContentType().contains("image")) {
				// item is an image
				final int attachmentId = info.getId();
				final long attachmentSize = info.getSize();
				final String name = info.getName();

				final String suffix = this.adapter.controller.getFeatureLayer().getName()
						+ "_"
						+ this.adapter.controller.getObjectId()
						+ "_"
						+ attachmentId
						+ "_" + name;

				// check if the file has been downloaded and show the thumbnail
				// if it is already stored in working directory
				final File localFile = new File(this.adapter.getAttachmentsDirectory(), suffix);
				if (localFile.exists()) {
					// decode thumbnail from the downloaded file
					imageView.setImageBitmap(FeatureAttributeAdapter.decodeSampledBitmap(
							localFile));
					// set title of gallery view
					idView.setText("");
					return v;
				}

				// show how big the file is in the trailing text view when it
				// hasn't been downloaded yet because it is on server
				sizeView.setVisibility(View.VISIBLE);
				sizeView.setText((attachmentSize / 1024) + " KB");

				// show the file name rather than image type
				idView.setText(name);
			} else {
				// for non-image files, the trailing text just reads out the
				// file type
				if (info.getContentType().contains("word")) {
					idView.setText(R.string.word);
				} else if (info.getContentType().contains("text")) {
					idView.setText(R.string.text);
				} else if (info.getContentType().contains("pdf")) {
					idView.setText(R.string.pdf);
				} else if (info.getContentType().contains("video")) {
					idView.setText(R.string.video);
				} else {
					idView.setText(R.string.other);
				}
			}

			// result is not used
			idView.getText().toString();
		}
		return v;
	}
}
