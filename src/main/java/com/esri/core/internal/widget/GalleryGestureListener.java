/*
 * Turns gestures detected on a ViewGallery into gallery actions. Press and tap events go to the
 * gallery's listener fields when they are set. Horizontal flings and scrolls slide to the next or
 * previous child, but only when the gallery has at least two children and no earlier slide is
 * still animating.
 */
package com.esri.core.internal.widget;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.animation.Animation;

class GalleryGestureListener extends
		GestureDetector.SimpleOnGestureListener {
	final ViewGallery gallery;

	GalleryGestureListener(ViewGallery gallery) {
		super();
		this.gallery = gallery;
	}

	@Override
	public final void onLongPress(MotionEvent e) {
		if (gallery.onLongPressListener != null) {
			gallery.onLongPressListener.execute(e);
		}
	}

	@Override
	public final void onShowPress(MotionEvent e) {
		if (gallery.onShowPressListener != null) {
			gallery.onShowPressListener.execute(e);
		}
	}

	/**
	 * Claiming every down event keeps the touch stream coming. ViewGallery returns the detector's
	 * result from onTouchEvent, and a view that rejects the down event gets no later moves.
	 */
	@Override
	public final boolean onDown(MotionEvent arg0) {
		return true;
	}

	@Override
	public final boolean onDoubleTap(MotionEvent e) {
		if (gallery.onDoubleTapListener != null) {
			return gallery.onDoubleTapListener.execute(e);
		}
		return false;
	}

	@Override
	public final boolean onSingleTapConfirmed(MotionEvent e) {
		if (gallery.onSingleTapListener != null) {
			return gallery.onSingleTapListener.execute(e);
		}
		return false;
	}

	@Override
	public final boolean onFling(MotionEvent e1, MotionEvent e2,
			float velX, float velY) {
		if (gallery.getChildCount() < 2) {
			return false;
		}

		float e1x = e1.getX();
		float e2x = e2.getX();
		// Positive when the finger moved left, and a positive value shows the next child.
		float deltaX = e1x - e2x;

		// Example: a fling that starts at x=300 and ends at x=100 gives 200 and shows the next
		// child. A zero difference goes the previous way.
		return slideGallery(deltaX);
	}

	@Override
	public final boolean onScroll(MotionEvent e1, MotionEvent e2,
			float dx, float dy) {
		if (gallery.getChildCount() < 2) {
			return false;
		}

		// dx is the distance since the previous scroll event, so a 12 pixel move slides and a 5
		// pixel move is ignored. Either way the event is consumed.
		if (dx > 10 || dx < -10) {
			slideGallery(dx);
		}

		return true;
	}

	private boolean slideGallery(float dx) {
		Animation inAnimation = gallery
				.getInAnimation();
		Animation outAnimation = gallery
				.getOutAnimation();

		// a new slide only starts once the running animations have ended;
		// no overlapping or queuing
		if (inAnimation == null
				|| outAnimation == null
				|| (inAnimation.hasEnded() && outAnimation
						.hasEnded())) {
			if (dx > 0) {
				gallery
						.setInAnimation(ViewGallery
								.inFromRightAnimation());
				gallery
						.setOutAnimation(ViewGallery
								.outToLeftAnimation());
				gallery.showNext();
			} else {
				gallery.setInAnimation(ViewGallery
						.inFromLeftAnimation());
				gallery.setOutAnimation(ViewGallery
						.outToRightAnimation());
				gallery.showPrevious();
			}
		}

		return true;
	}
}
