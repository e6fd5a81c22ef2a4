package com.esri.android.client;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * On each draw, works out the text size its label would need to fit 80% of the width, and reports
 * that size through the listener holder.
 */
public class ResizableGalleryButton extends Button {

	public ResizableGalleryButton(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	private float neededTextSize = 0;

	public ResizableGalleryButton(Context context) {
		super(context);
	}

	public ResizableGalleryButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {

		super.onDraw(canvas);

		// Get the text to be shown
		CharSequence text = this.getText();
		// Get the width the text takes at its current size
		float initialSize = this.getPaint().measureText(text.toString());
		// The text may use at most 80% of the button's width
		float sizeNeeded = this.getWidth() * .8f;
		
		// Determine a ratio to scale the text.
		float ratio = sizeNeeded / initialSize;
		
		// Either calculate the needed font size or just use what the button already has. 
		// If ratio is less than 1 then we will need to set the size of the font to the calculated size
		if (ratio < 1) {
			// Example: a width of 200 allows 160. Text measuring 200 at size 20 gives ratio 0.8
			// and a needed size of 16. Only the value is stored; the button's own text size is not
			// changed.
			this.setTextSizeNeededToFitView(ratio * this.getPaint().getTextSize());
		// If ratio is 1 or more, the text fits and keeps its current size.
		} else {
			this.setTextSizeNeededToFitView(this.getTextSize());
		}
		// The size is reported only when a listener is set; drawing is the same either way.
		if (sizeListener != null) {
			sizeListener.activity.applyTextSize(neededTextSize);
		}

	}

	private GalleryHolder sizeListener;

	public void setTextSizeCalculatedListener(GalleryHolder listener) {
		this.sizeListener = listener;
	}

	public void setTextSizeNeededToFitView(float size) {
		this.neededTextSize = size;
	}
}
