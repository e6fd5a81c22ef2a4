/*
 * Keeps a title view and a detail view together as one pair.
 */
package com.esri.android.client;

import android.widget.TextView;

final class TextViewPair {
    TextView titleView;
    TextView detailView;
}
