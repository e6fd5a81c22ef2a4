/*
 * Holds the name text, URL text and action button of one server row.
 */
package com.esri.android.client;

import android.widget.Button;
import android.widget.TextView;

final class ServerViewHolder {

    TextView nameView;
    TextView urlView;
    Button actionButton;
}
