package com.esri.core.internal.widget;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * A gallery whose two ends join: a fling on from the last item shows the first one, and a fling
 * back from the first item shows the last one.
 */
public class InfiniteGallery extends Gallery {
  /**
   * True while a GalleryResetTask is posted and has not run yet, so at most one is pending.
   */
  boolean updateScheduled = false;

  /**
   * Position the pending update selects, or -1.
   */
  private int wrapPosition = -1;

  public InfiniteGallery(Context context) {
    super(context);
  }

  @Override
  public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
    int count = getCount();
    int selected = getSelectedItemPosition();
    // A negative velocity moves towards the next item.
    if (count > 1 && velocityX < 0 && selected == count - 1) {
      scheduleUpdate(0);
      return true;
    }
    if (count > 1 && velocityX > 0 && selected == 0) {
      scheduleUpdate(count - 1);
      return true;
    }
    return super.onFling(e1, e2, velocityX, velocityY);
  }

  private void scheduleUpdate(int position) {
    wrapPosition = position;
    if (!updateScheduled) {
      updateScheduled = true;
      post(new GalleryResetTask(this));
    }
  }

  /**
   * Selects the item the last wrapping fling asked for, once the gallery has handled that fling.
   */
  final void updateViews() {
    if (wrapPosition >= 0 && wrapPosition < getCount()) {
      setSelection(wrapPosition, true);
    }
    wrapPosition = -1;
  }
}
