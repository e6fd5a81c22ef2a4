/*
 * Wraps one EditController reference, fixed at construction.
 */
package com.esri.android.client.datacollection;

public final class ElementHolder
{
  final EditController element;

  ElementHolder(EditController element) {
      this.element = element;
  }
}
