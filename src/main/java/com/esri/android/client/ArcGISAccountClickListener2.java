package com.esri.android.client;

import android.view.View;

/**
 * Click handler that submits the registration of the owning account activity.
 */
final class ArcGISAccountClickListener2 implements View.OnClickListener {
    private ArcGISAccountActivity activity;
    
    ArcGISAccountClickListener2(final ArcGISAccountActivity theActivity)  {
        this.activity = theActivity;
    }
    
    @Override
    public final void onClick(final View v)  {
        this.activity.submitRegistration();
    }
}
