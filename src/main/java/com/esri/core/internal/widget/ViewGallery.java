/*
 * Android ViewAnimator that switches its children by gesture. Every touch event is fed to a
 * GestureDetector whose GalleryGestureListener reads the press and tap listener fields set here.
 * That listener calls showNext or showPrevious with the slide animations built by the static
 * factories. Both switch methods, and notifyViewChanged, then call the view change listener if one
 * is set, discarding its boolean result.
 */
package com.esri.core.internal.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ViewAnimator;

public class ViewGallery extends ViewAnimator {
  protected GestureDetector gestureDetector;

  /**
   * Length in milliseconds of each slide animation.
   */
  private static final long ANIMATION_DURATION = 250;

  public static interface OnEventListener {
    public boolean execute(MotionEvent e);
  }

  /**
   * Package-private so GalleryGestureListener can read them. A null field leaves that event
   * unhandled, and tap events then report false.
   */
  OnEventListener onLongPressListener, onShowPressListener,
      onSingleTapListener, onDoubleTapListener;

  public void setOnLongPressListener(OnEventListener listener) {
    onLongPressListener = listener;
  }

  public void setOnShowPressListener(OnEventListener listener) {
    onShowPressListener = listener;
  }

  public void setOnSingleTapListener(OnEventListener l) {
    onSingleTapListener = l;
  }

  public void setOnDoubleTapListener(OnEventListener l) {
    onDoubleTapListener = l;
  }

  public static interface OnViewChangeListener {
    public boolean execute();
  }

  private OnViewChangeListener viewChangeListener;

  public void setOnViewChangeListener(OnViewChangeListener l) {
    viewChangeListener = l;
  }

  public ViewGallery(Context context) {
    super(context);
    gestureDetector = new GestureDetector(new GalleryGestureListener(this));
  }

  public ViewGallery(Context context, AttributeSet attrs) {
    super(context, attrs);
    gestureDetector = new GestureDetector(new GalleryGestureListener(this));
  }

  /**
   * Moves the incoming child from one parent width to the right (x +1.0) to its resting place (0)
   * in 250 ms, speeding up as it goes. The three factories below mirror this for the other edge
   * and for the outgoing child.
   */
  static Animation inFromRightAnimation() {
    Animation inFromRight = new TranslateAnimation(
        Animation.RELATIVE_TO_PARENT, +1.0f, Animation.RELATIVE_TO_PARENT,
        +0.0f, Animation.RELATIVE_TO_PARENT, +0.0f,
        Animation.RELATIVE_TO_PARENT, +0.0f);
    inFromRight.setDuration(ANIMATION_DURATION);
    inFromRight.setInterpolator(new AccelerateInterpolator());
    return inFromRight;
  }

  static Animation outToLeftAnimation() {
    Animation outToLeft = new TranslateAnimation(Animation.RELATIVE_TO_PARENT,
        +0.0f, Animation.RELATIVE_TO_PARENT, -1.0f,
        Animation.RELATIVE_TO_PARENT, +0.0f, Animation.RELATIVE_TO_PARENT, +0.0f);
    outToLeft.setDuration(ANIMATION_DURATION);
    outToLeft.setInterpolator(new AccelerateInterpolator());
    return outToLeft;
  }

  static Animation inFromLeftAnimation() {
    Animation inFromLeft = new TranslateAnimation(
        Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT,
        +0.0f, Animation.RELATIVE_TO_PARENT, +0.0f,
        Animation.RELATIVE_TO_PARENT, +0.0f);
    inFromLeft.setDuration(ANIMATION_DURATION);
    inFromLeft.setInterpolator(new AccelerateInterpolator());
    return inFromLeft;
  }

  static Animation outToRightAnimation() {
    Animation outtoRight = new TranslateAnimation(Animation.RELATIVE_TO_PARENT,
        +0.0f, Animation.RELATIVE_TO_PARENT, +1.0f,
        Animation.RELATIVE_TO_PARENT, +0.0f, Animation.RELATIVE_TO_PARENT, +0.0f);
    outtoRight.setDuration(ANIMATION_DURATION);
    outtoRight.setInterpolator(new AccelerateInterpolator());
    return outtoRight;
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // Every event goes through the detector, and its result decides whether the gallery keeps
    // receiving the rest of the gesture.
    return gestureDetector.onTouchEvent(event);
  }

  @Override
  public void showNext() {
    // The listener runs after the switch, so it sees the newly displayed child.
    super.showNext();
    if (viewChangeListener != null) {
      viewChangeListener.execute();
    }
  }

  @Override
  public void showPrevious() {
    super.showPrevious();
    if (viewChangeListener != null) {
      viewChangeListener.execute();
    }
  }

  /**
   * Lets callers fire the view change listener for changes made without showNext or showPrevious.
   */
  public final void notifyViewChanged() {
    if (viewChangeListener != null) {
      viewChangeListener.execute();
    }
  }
}
