package com.esri.android.client;

import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

/** Save reference to views in adapter so they can be properly recycled */
public final class MapItemViewHolder {
	  /**
	   * These fields are package-private so adapters in this package can fill them directly.
	   */
	  TextView title;
	  TextView summary;
	  ImageView thumbnail;
	  ImageView icon;
	  ProgressBar progress;
	  TextView status;
	}
