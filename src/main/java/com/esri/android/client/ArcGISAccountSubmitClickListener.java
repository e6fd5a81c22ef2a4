/*
 * Forwards a click on whatever view it is attached to into submitRegistration on the
 * ArcGISAccountActivity given to its constructor.
 */
package com.esri.android.client;

import android.view.View;

final class ArcGISAccountSubmitClickListener implements View.OnClickListener {
    private ArcGISAccountActivity activity;
    
    ArcGISAccountSubmitClickListener(final ArcGISAccountActivity theActivity)  {
        this.activity = theActivity;
    }
    
    @Override
    public final void onClick(final View v)  {
        this.activity.submitRegistration();
    }
}
