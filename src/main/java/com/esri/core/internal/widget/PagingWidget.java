/*
 * Builds a horizontal paging bar with a previous button, a scrollable strip of numbered page
 * labels and a next button, and keeps it in step with a ViewGallery. The two buttons flip the
 * gallery with matching slide animations, and tapping a label selects that page. addPage appends
 * 1-based labels, and selectPage restyles the old and new labels, records selectedPage and then
 * notifies the listener. selectedPage is shared with scrollByDirection, which uses it to scroll
 * the strip after a flip. Button images come from Base64 strings turned into state-dependent
 * drawables.
 */
package com.esri.core.internal.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.Base64;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PagingWidget extends LinearLayout  {
	// Fields.
	int selectedPage = - 1;
	ImageButton prevButton = null;
	ImageButton nextButton = null;
	/**
	 * Page listener
	 */
	private OnPageSelectedListener pageListener = null;
	/**
	 * LinearLayout container that holds the paging elements
	 */
	LinearLayout pageContainer;
	/**
	 * HorizontalScrollView is needed to support scrolling if there are more pages than can be displayed on screen
	 */
	HorizontalScrollView scrollView;

	// Constants.
	private static final int SELECTED_TEXT_SIZE = 30;
	private static final int NORMAL_TEXT_SIZE = 23;

	/**
	 * Applied in the constructor, and replaced only through setWidgetBackgroundColor.
	 */
	int backgroundColor = 0xff000000; // Black (default)
	/**
	 * Given to each label as addPage creates it; setWidgetTextColor also restyles labels that
	 * already exist.
	 */
	int textColor = 0xffe6e4e3; // Whiteish (default)

	/**
	 * Must handle the case where pageListener is not yet set
	 * @param context
	 * @param gallery
	 */
	public PagingWidget(Context context, final ViewGallery gallery) {
		// Builds the row as previous button, scroll strip and next button; with no pages added and
		// no listener set, the closing selectPage(1) returns false and changes nothing.
		super(context);
		
		this.setGravity(Gravity.CENTER);
		this.setBackgroundColor(backgroundColor);
		
		scrollView = new HorizontalScrollView(context);
		scrollView.setHorizontalScrollBarEnabled(false);
		// Stretches the label container to at least the viewport width, so a few labels stay
		// centered instead of packing to the left.
		scrollView.setFillViewport(true);
		
		prevButton = new ImageButton(context);
		Drawable d = createButtonDrawable(prevButtonImage);
		prevButton.setImageDrawable(d);
		prevButton.setBackgroundDrawable(null);
		prevButton.setAdjustViewBounds(true);
		prevButton.setPadding(10, 5, 10, 5);
		prevButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {				
				// Animations are set before showPrevious so this flip slides in from the left.
				gallery.setInAnimation(ViewGallery.inFromLeftAnimation());
				gallery.setOutAnimation(ViewGallery.outToRightAnimation());
				gallery.showPrevious();
			}
		});
	
		pageContainer = new LinearLayout(context);
		pageContainer.setPadding(10, 0, 10, 0);
		pageContainer.setGravity(Gravity.CENTER);
		scrollView.addView(pageContainer);
		
		nextButton = new ImageButton(context);
		d = createButtonDrawable(nextButtonImage);
		nextButton.setImageDrawable(d);
		nextButton.setBackgroundDrawable(null);
		nextButton.setAdjustViewBounds(true);
		nextButton.setPadding(10, 5, 10, 5);
		nextButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {				
				// The mirror of the previous button: content enters from the right and leaves to
				// the left before showNext.
				gallery.setInAnimation(ViewGallery.inFromRightAnimation());
				gallery.setOutAnimation(ViewGallery.outToLeftAnimation());
				gallery.showNext();
			}
		});
		
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		lp.setMargins(10, 12, 5, 10);
		lp.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
		addView(prevButton, lp);
		
		// Width 0 with weight 1 gives the strip all the space left between the two wrap-content
		// buttons.
		lp = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
		addView(scrollView, lp);
		
		lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		lp.setMargins(5, 12, 10, 10);
		lp.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
		addView(nextButton, lp);			

		selectPage(1);
	}
	
	/**
	 * Base64 image data for the previous button, decoded by decodeBitmapDrawable.
	 */
	private static final String prevButtonImage = "iVBORw0KGgoAAAANSUhEUgAAAC0AAAAtCAYAAAA6GuKaAAAE/UlEQVRYCdWZy28bRRzHba9feZhEro2oSdVIlWjTSu2lPG5FgkMqeiEFKiFxgP+hJySIELeqf0GrihPqK5yQeEhwIaXicYFDKUhRLsgH542DvfFr+fyWHXdjrePx7nqjjjSancfOfOa3v+/M7G7csqzY0xYSTxuw8CYjhDZ2d3dP8WTPx+Px46QmYz/I5XKPSLeG4YgKOrG1tTW3t7e3ANxbhmGcAfrfVqt1v9ls3s3n8w8p39EFjwI6uba2Vuh0Oh+kUqk30+n0bDKZjJHPAfweE5lYX183C4XCD0C3dcBHDZ0Q4Ha7/RGwFzOZzAxpDEvHsHQM+CSuMm+aZqxcLq+USqWyDvgohWjgEqcBvuoAl0iTApxIJOwoFmciOeIJrs8DnD5MSxs7Ozvn8NnLgC5ks9kZXKMLLGBY2AZnEnExOJPT4bXbjMI9bNEJMBa9ghVnAbZdQizsDg74JtB/Uf6Y2HTX97sOG3qf6ASYaAMLYG9AjCa+/ROT+oKn8Udvfb98mNBKdB+LDwPxvLKwF7AIEejvqbuJi3zdD9CrPCxoEd0cfvk+wPNY96jy4T7AJm0V8DJgdS+4fmVhQA8UnXtwLLyJhX9xLCxr87q7Xuc6KLS26ATGAf6Zy88clxjKwmpCQaBt0TkusTBIdACbYmEH+I4C8JP6hXaLbt5Zh/uuEiI6lw8PJTqvSfmBjlR0YUBHLrqg0IciuiDQBqe14mGILgj0Myj/QzaON6IWnV/o3Pb29lmAXyOWNHe6G6zDywzoax32AnWX7T92uWuc62q1mm40GkeAfRboDDD2kdKjqWweLd5GVmnzJ/VD73RefXqVDYTmxbMB7AbHygpxz+ssIR3LWkw0cKPjtVrtBYoKXgOGUaazTlenp6d/r9fr3zFglniM2O++MeouAS2bSZwJf0u+Rgw19Bu8d5B/cJNPHasvYPFZL4tLmRxHAX6dF9YkVk9NTU3d6+0saN5YXFzU6cOamJioA/I3ILJdlwDMu8HVtaRMSoyRx7+LxAYrzir5ls5AOm10LS19dSYnJx/z6JeAlxfSd4GbAbLbhwMsb9ni33nueRkRx3hKTZ7SMvlQxNkdUKg0Qnt8fPw3vhTB0sgiUHGVo8Bm1L0KXNyE6zzwr/KJQN5aLcAfkAYGHxZa2NpY/BE75DUgxoC7eJDFcY0x4C/Jtw1CKOL0Ay2Dd4rFItxrnzCBumPxfeJUFhdXcUJo4uz2qHoeIm0DXsFVbuHjJj5+BYufEFgVesBluXwJt7L4JhJjVfmSvK8dMwi0sLnFaTniPAZst98ecCXOeBBxdjsXAp/BLc4xx1VkSex+4uoFR5wX8HFZAn2JMwxomWtQcX5DH9quEha0gPsSJxZPsAEZfKNekk50wsADk04nrja2ONnGRZyfs3uu4Aqu6icfHmVVQQOy1r9Cu8sbGxunaKhlxLChBdAWJ6nsnLcBWgV83xbu9nHA80zgJBMV6JR0MChozWxQJx71w4jTYoOy5FTo0Y9n0SgsrQayxck6fg2f/QqLl70sjtWrrO8rpL9yY0PdfGBKR+oAP6rUqFQqz3HQus4361XgGfL/wHUTF7rDWf0CJQZRiyEuDSMICSw+h0XfRnjvcLQ9yZjyd2uJsrvkfySv/XcrKmixi8EWfhrAF4ny9lMD+iEilP+Im9JAN0QJrZhEcBI7qmDYdFSrx0Ec4o+BfPI/XsQXCcjF/5UAAAAASUVORK5CYII=";
	private static final String nextButtonImage = "iVBORw0KGgoAAAANSUhEUgAAAC0AAAAtCAYAAAA6GuKaAAAFMElEQVRYCdWZS28bVRiGx/dLbJqaFOQqCY6CVGDDquXWqlXZlIRNUwRSVhSy4gd0B4suA/wAJIRYgVpoKrEIbGADGxQ2IFQCAtXEVhLZiZTgJL5n+nzWHGvqjJOZ8UxQj3R8xjNnZp555/3Od44d0HVde9RK8FEDFt6wU+jt7e2T+/v7zwWDwVd4S3HO/5fvv2QymWW2206v56a/U+gTjUbjhd3d3TcjkcgbgUAg1Wq1fqd+zb6FsbGxe0DsuwFxck7AgadDxWLxAhd/LxaLXaWGUVsDWKvVavlqtbrAQ3yYy+XK9PFVcbvQodXV1dPtdvujZDJ5hfpYNBrVgOxA1+v1FtBF1F4E+ObExISA+6a43UCM4tuz8Xh8kpoWYFFZajgc1kT1RCKRHRoamgL2xsrKyrO0IaovxS60FgqFdGADeDkgsKKyFBN4DPBR3sIMb2R2bW3teQ77Am43EFvpdPpPQP8CMkeb6RAbHwqc/XK9HPWtvb09rVAoNPwITrtKN1Op1D1UXsAmP1NrBm+3UeDYR0PtSeosQXo9n88/QSdPFbcbiAouwau/Qp3jAaaURdRBaWU0MkaUTnCi+LfsvsmoUqL1JDjt2kN4pFTx9k+y0Ww2NcAvAy4JplvkQejTCU52ZqmvMapUCc7PxsfHPUlATqEFrmyAB1A8hC3OUi09Tt8YdRT1Z1C8RnDeyWazv7JvoHHcDTT37IB/B3QEIB2Pn+sH7kdwuoUW8D0UvwW4BjRsgYvUh6wiwck+TYKTMkmdRfE4wTlQ5rQ7eshNLQvg3wD2CR7/QYKwtwi0JCBjVBklAc3Q5wPAT9G6uv8gSiu+Yw9OL6AFvjc4xeMn1VNJK1YRxSkDB6dX0AIj4G6CU3eaOV15Sgj7lE5wcuxzgnMJj/uSOb1UuvscEpyMKg2Cs22VOc3ByUljfL/K9DbK9vvUre6F+mx4rbS6jQTnj9RPAV+0UlzAOa6mtacZXV5dX1+XmWFaXaRf6xe03G8DqGXmIXms0rIaDlVwMuWN8UZO0ffxSqUiih9a/IQeIZGcYU35FMB9bWgoXge6xExygylw41BiDvoFndza2jrPyn0ONae5z0OZsgeqBfgq9fvh4eHfOFbpOX7ga18FDvR0sKNcLr8uc2l8eomlWHeV03sJsQzWKfA27rI9z/H/evtYffcaOinAjBxvA3yOGpeEIt4VG5iLAfw3o8YtwL/EGrYXw15Cj2xubp5ntLjOWlGAM2oBbAHcArQI8G0eZAFgmWfbXiB4BT0iHuZnhDkmRJdE4UOA6wCvYQlZun1hADuaX3sBnRSFDeBpVJYVTT9LiMICvEg778QSZmsNDI2Hp7HEO6LwEcASdEVD4Xn6bzixhFfQ3aAzPBw/RGEBlqC7TSuWsB10Zli17VZpCboLDoKuIKMEN3UcdArU3LqBVkH3roOgu4vCMqz9L6vxxHEHnVlhte1I6VKpNEXikKC7fFxBp0DNrV3oMAo/DfA10vKLMg4fV9CZYdW23QlThBnbM4CegfeoTHffCLo7hodtZzoFdVRrV2lZlAbJcjrgOnMJMvOBuYTKdJ4GndUD2FW6gS2WgP0H2IoFcG+m+4ObOUrNVnB998lsy2YNkaovUmVW1uScTmFbZxp6H/t8vLOz8yQ7Q1S713TVz+lPvSfw68soLf9uXUOJFMG5TGqWTPcVHhaFPfdwr+JOoeX8DMrK/4gv0SZ5gALKLuF3+TvOP0uYyN1Am07vLNfkB7yDP+KZe3m8bXv06HNf361gdd8HKQaG1EFfBTgAAAAASUVORK5CYII=";
	
	public final boolean selectPage(int pageNum) {
		// Rejects selection with no listener, in edit mode, outside 1..page count, or of the page
		// already selected, so the listener is only told about real changes; for example, with 3
		// pages, 0 or 4 returns false.
		if (pageListener == null || pageListener.isEditMode() || pageNum <= 0 || pageNum > pageContainer.getChildCount() || selectedPage == pageNum)
			return false;
		
		if (selectedPage != -1) {
			// Labels are stored in page order, so page n is child n-1.
			TextView deselTV = (TextView)pageContainer.getChildAt(selectedPage - 1);
			deselTV.setTextSize(TypedValue.COMPLEX_UNIT_DIP, NORMAL_TEXT_SIZE);
			deselTV.setTypeface(Typeface.DEFAULT);
			deselTV.setSelected(false);
		}
		TextView selectedTV = (TextView)pageContainer.getChildAt(pageNum - 1);
		selectedTV.setGravity(Gravity.CENTER); // centering the text after text size has changed
		selectedTV.setTextSize(TypedValue.COMPLEX_UNIT_DIP, SELECTED_TEXT_SIZE);
		selectedTV.setTypeface(Typeface.DEFAULT_BOLD);
		selectedTV.setSelected(true);
		// A larger text size changes the label width, so layout must run again.
		requestLayout();
		selectedPage = pageNum;
		
		postInvalidate();
		
		// The listener runs only after selectedPage is updated, so a callback that reads the
		// widget sees the new page.
		pageListener.execute(selectedPage);
		
		return true;
	}

	/**
	 * Scrolls the page strip after a flip in the given focus direction
	 * @param directionFliped
	 */
	public final void scrollByDirection(int directionFliped) {
		if (scrollView != null) {
			if (directionFliped == View.FOCUS_LEFT || directionFliped == View.FOCUS_RIGHT) {
				// Handles wrap-around. Flipping right while page 1 is selected means the gallery
				// moved from the last page to the first, so the strip jumps fully left; the next
				// branch covers the reverse case.
				if (selectedPage == 1 && directionFliped == View.FOCUS_RIGHT)
					scrollView.fullScroll(View.FOCUS_LEFT);
				else if (selectedPage == pageContainer.getChildCount() && directionFliped == View.FOCUS_LEFT)
					scrollView.fullScroll(View.FOCUS_RIGHT);
				else {
					// Otherwise the strip moves one label width in the flip direction, measured
					// from the newly selected label; for example, a 40px label and FOCUS_LEFT give
					// scrollBy(-40, 0).
					View v = pageContainer.getChildAt(selectedPage - 1);
					int dir = (directionFliped == View.FOCUS_LEFT) ? -1 : 1;
					scrollView.scrollBy(dir * v.getWidth(), 0);
				}
			}
		}
	}

	public final void addPage() {
		TextView pageTV = new TextView(getContext());
		pageTV.setPadding(14, 0, 14, 0);
		pageTV.setTextSize(TypedValue.COMPLEX_UNIT_DIP, NORMAL_TEXT_SIZE);
		pageTV.setMinWidth(35);
		pageTV.setGravity(Gravity.CENTER);
		
		// The number is taken from the current child count before adding, so labels are numbered
		// 1, 2, 3 in the order added.
		final int pageNum = pageContainer.getChildCount() + 1;
		pageTV.setText(String.valueOf(pageNum));
		pageTV.setTextColor(textColor);
		pageTV.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The click handler captures its own pageNum, so each label always selects the
				// page it shows.
				if (selectedPage != pageNum) {
					selectPage(pageNum);
				}
			}
		});
		
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		lp.gravity = Gravity.CENTER;
		pageContainer.addView(pageTV, lp);
		
		// The first label added becomes selected at once, provided the listener has already been
		// set.
		if (pageNum == 1)
			selectPage(pageNum);
	}

	private OnPageSelectedListener getPageListener() {
		return pageListener;
	}

	/**
	 * Set the listener before adding pages; selectPage does nothing while the listener is null.
	 */
	public void setOnPageSelectedListener(
			OnPageSelectedListener pageSelectedListener) {
		pageListener = pageSelectedListener;
	}

	/**
	 * execute receives the newly selected 1-based page. While isEditMode returns true, all
	 * selection is refused.
	 */
	public interface OnPageSelectedListener {
		public void execute(final int pageNum);
		public boolean isEditMode();
	}
	
	public final int getPageCount() {
		return pageContainer.getChildCount();
	}
	
	public void setWidgetBackgroundColor(int color) {
		// The field is stored as well as applied, so it keeps the current color.
		backgroundColor = color;
		setBackgroundColor(color);
	}
	
	public void setWidgetTextColor(int color) {
		// Stored so that labels added later by addPage get the same color.
		textColor = color;
		View v; 
		for (int x = 0; x < pageContainer.getChildCount(); x++) {
			v = pageContainer.getChildAt(x);
			if (v instanceof TextView)
				((TextView)v).setTextColor(color);
		}
	}
	
	/**
	 * Stacks a rounded background layer under the decoded image. A transparent background is used
	 * normally and an opaque orange one when pressed or focused. Returns null when the string is
	 * null or empty.
	 */
	private static Drawable createButtonDrawable(String imageString) {
		// Button
		final float corners = 100f;
		GradientDrawable normalButton = null;
		// Both background layers depend only on the string check, so either both exist or neither
		// does.
		if (imageString != null && !"".equals(imageString)) {
			final int prevColor = 0x00000000;
			normalButton = new GradientDrawable();
			normalButton.setColor(prevColor);
			normalButton.setGradientType(GradientDrawable.RADIAL_GRADIENT);
			// A radius of 100 is larger than the button, so the background is drawn as a circle or
			// pill shape.
			normalButton.setCornerRadius(corners);
		}
	
		GradientDrawable selectedButton = null;
		if (imageString != null && !"".equals(imageString)) {
			final int iPrevColor = 0xffe19d00;
			selectedButton = new GradientDrawable();
			selectedButton.setColor(iPrevColor);
			selectedButton.setGradientType(GradientDrawable.RADIAL_GRADIENT);
			selectedButton.setCornerRadius(corners);
		}
		
		BitmapDrawable decodedDrawable = (BitmapDrawable)decodeBitmapDrawable(imageString);
	
		StateListDrawable sld = null;
		if (normalButton != null || selectedButton != null) {
			LayerDrawable normalLD = new LayerDrawable(new Drawable[]{normalButton, decodedDrawable});
			LayerDrawable selectedLD = new LayerDrawable(new Drawable[]{selectedButton, decodedDrawable});
			for (int i = 0; i < normalLD.getNumberOfLayers(); i++) {
				// Insets grow with the layer index: the background (i=0) is inset 3px on every
				// side and the image (i=1) 6px, leaving a visible ring of background around the
				// icon.
				normalLD.setLayerInset(i, (i + 1) * 3, (i + 1) * 3, (i + 1) * 3, (i + 1) * 3);
				selectedLD.setLayerInset(i, (i + 1) * 3, (i + 1) * 3, (i + 1) * 3, (i + 1) * 3);
			}
	
			sld = new StateListDrawable();
			// StateListDrawable uses the first entry that matches. Pressed and focused entries
			// come first, and each is paired for checked and unchecked, so any pressed or focused
			// button shows the highlighted layers.
			sld.addState(new int[]{android.R.attr.state_checked, android.R.attr.state_pressed}, selectedLD);
			sld.addState(new int[]{-android.R.attr.state_checked, android.R.attr.state_pressed}, selectedLD);
			sld.addState(new int[]{android.R.attr.state_checked, android.R.attr.state_focused}, selectedLD);
			sld.addState(new int[]{-android.R.attr.state_checked, android.R.attr.state_focused}, selectedLD);
			// These two fallbacks cover checked and unchecked together, so every remaining state
			// shows the normal layers.
			sld.addState(new int[]{android.R.attr.state_checked}, normalLD);
			sld.addState(new int[]{-android.R.attr.state_checked}, normalLD);
		}
		
		return sld;
	}
	
	/**
	 * Decodes Base64 text into bitmap bytes and wraps them in a BitmapDrawable. Returns null for
	 * null or empty input, or when BitmapFactory cannot decode the bytes.
	 */
	private static Drawable decodeBitmapDrawable(String imageString) {
		BitmapDrawable bd = null;
		if (imageString != null && !"".equals(imageString)) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// inPurgeable lets the system reclaim the pixel data under memory pressure and decode
			// it again when needed.
			options.inPurgeable = true; // Purge bitmaps that are unused when device runs out of memory
			byte[] imageBytes = Base64.decode(imageString, Base64.DEFAULT);
			if (imageBytes != null) {
				Bitmap bmp = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length, options);
				if (bmp != null)
					bd = new BitmapDrawable(bmp);
			}
		}
		return bd;
	}

}
