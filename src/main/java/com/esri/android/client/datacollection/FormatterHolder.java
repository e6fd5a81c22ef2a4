/*
 * Bundles a StringBuilder, a Formatter that writes into it, and a one-slot argument array, kept
 * together for reuse.
 */
package com.esri.android.client.datacollection;

import java.util.Formatter;

public final class FormatterHolder {

  final StringBuilder builder = new StringBuilder();
  final Formatter formatter = new Formatter(builder);
  final Object[] formatArgs = new Object[1];

  FormatterHolder() {
  }
}
