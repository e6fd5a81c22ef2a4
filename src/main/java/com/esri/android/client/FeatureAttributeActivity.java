/*
 * Lists the attributes of one feature, using the layer name and the parallel name and value arrays
 * from the starting intent. onCreate reads those extras into fields, inflates the found-features
 * layout, hides the location content, puts the layer name on the title button, and then attaches a
 * FeatureAttributeAdapter built with this activity. The extras are read before the adapter is
 * created, so the adapter gets an activity whose names and values are already set. The options
 * menu brings the map view forward or opens settings.
 */
package com.esri.android.client;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Activity that represents the list of attributes associated with a feature.
 */
public class FeatureAttributeActivity extends Activity {
  private String layerName;
  private ListView listView;
  private ListAdapter adapter;
  String[] names;
  String[] values;

  @Override
  public void onCreate(Bundle bundle) {
    super.onCreate(bundle);
    // Android requires window features to be requested before content is set, so this call must
    // stay ahead of setContentView.
    requestWindowFeature(Window.FEATURE_NO_TITLE);

    // Read the layer name and the attribute names and values
    Intent intent = getIntent();
    layerName = intent.getStringExtra("LAYERNAME");
    // getStringArrayExtra returns null when the extra is absent, so names or values can be null
    // here.
    names = intent.getStringArrayExtra("NAME");
    values = intent.getStringArrayExtra("VALUE");

    // Views can only be looked up after this layout is set, so every findViewById call below
    // depends on this order.
    setContentView(R.layout.foundfeatures);

    // Hide unneeded UI elements
    findViewById(R.id.foundLocationContent).setVisibility(View.GONE);

    Button button = (Button)this.findViewById(R.id.ArcGIS_button);
    button.setText(layerName);

    listView = (ListView)findViewById(R.id.foundFeatures_ListView);
    adapter = new FeatureAttributeAdapter(this);
    listView.setAdapter(adapter);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.main_menu, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {

    boolean retValue = true;
    switch (item.getItemId()) {
      case R.id.menu_MapView:
        // Bring the map view to the front
        Intent intent = new Intent();
        intent.setClassName(MapViewActivity.class.getPackage().getName(), MapViewActivity.class.getName());
        intent.setFlags(0x20000); // Intent.FLAG_ACTIVITY_REORDER_TO_FRONT

        // FLAG_ACTIVITY_REORDER_TO_FRONT brings a running MapViewActivity in this task to the
        // front rather than starting a second copy.
        startActivity(new Intent().setClassName(MapViewActivity.class.getPackage().getName(),
            MapViewActivity.class.getName()).setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
        break;

      case R.id.settings:
        // Create SettingsActivity
        startActivity(new Intent(this, SettingsActivity.class));
        break;

      default:
        // Unhandled menu items go to the superclass, and its result is returned.
        retValue = super.onOptionsItemSelected(item);
        break;
    }

    return retValue;
  }
}
