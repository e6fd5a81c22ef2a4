/*
 * Runnable that clears the gallery's updateScheduled flag and then calls its updateViews.
 */
package com.esri.core.internal.widget;

class GalleryResetTask implements Runnable {
  final InfiniteGallery gallery;

  GalleryResetTask(InfiniteGallery gallery) {
    this.gallery = gallery;
  }

  public final void run() {
    gallery.updateScheduled = false;
    gallery.updateViews();
  }
}
