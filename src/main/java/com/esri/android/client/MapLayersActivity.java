package com.esri.android.client;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ListView;

import com.esri.android.map.Layer;
import com.esri.android.map.ags.ArcGISDynamicMapServiceLayer;
import com.esri.android.map.ags.ArcGISFeatureLayer;
import com.esri.android.map.ags.ArcGISImageServiceLayer;
import com.esri.android.map.ags.ArcGISTiledMapServiceLayer;
import com.esri.android.map.bing.BingMapsLayer;

/**
 * This Activity will show a list of map layers on the map session that the user may alter. When the user leaves
 * this screen, the state of the selected layers is returned to the calling activity.
 */
public class MapLayersActivity extends Activity {
    public boolean isEditing;
    public String editLayerName;
    
    private MapLayersAdapter layerAdapter;
    private MapLayersAdapter basemapAdapter;
    private String[] allLayerNames;
    private String[] basemapNames;
    private String[] mapLayerNames;
    private boolean[] enabledFlags; // Layer States (enabled/checked, disabled/not checked)
    /**
     * Map layer flags in list display order, which is enabledFlags[1..] reversed. Index 0 of
     * enabledFlags is the basemap and is never in this array.
     */
    private boolean[] layerEnabled;
    
   /**
    * Checks whether a layer is of a kind that should appear in the list of layers.
    * 
    * @param layer Layer to be checked whether should appear in the list or not.
    */
    public static boolean isSupportedLayer(Layer layer) {
        return layer instanceof ArcGISDynamicMapServiceLayer
            || layer instanceof ArcGISTiledMapServiceLayer
            || layer instanceof ArcGISFeatureLayer
            || layer instanceof ArcGISImageServiceLayer
            || layer instanceof BingMapsLayer;
    }
    
   /**
    * Reverses the array that is passed in by swapping the top and bottom elements up to the middle of the array.
    * 
    * @param target - array that should be reversed
    * @return reversed array, or null if the array is null
    */
    private static boolean[] reverseFlags(boolean[] target) {
        // Works in place and returns the same array. null comes back unchanged. [a, b, c] becomes
        // [c, b, a], with an odd-length middle left where it is.
        if (target == null) {
            return null;
        }

        // reverse array in place
        for (int i = 0; i < target.length / 2; i++) {
            boolean value = target[i];
            int start = i;
            int end = (target.length - i - 1);
            target[start] = target[end];
            target[end] = value;
        }

        return target;
    }
    
   /**
    * This method sends the state of the layers back to the calling activity and closes this screen.
    */
    private void sendLayerState() {
        // intent will be returned to the calling activity
        Intent intent = new Intent();
        // flag layers to be turned on/off
        if (layerEnabled != null) {
            // Flips the display order back to intent order in place, then writes it over
            // enabledFlags from index 1. Index 0, the basemap, keeps its incoming value. With
            // incoming [base, l1, l2], display [l2, l1] goes back to [l1, l2] at positions 1 and
            // 2.
            layerEnabled = reverseFlags(layerEnabled);
            System.arraycopy(layerEnabled, 0, enabledFlags, 1, layerEnabled.length);
        }
        intent.putExtra("MAP_LAYERS_ENABLED", enabledFlags);
        setResult(RESULT_OK, intent);
        finish();
    }

   /**
    * Sends the layer states back and closes this screen.
    */
    public final void finishLayerSelection() {
        sendLayerState();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.maplayers);
    
        // listener for the title button
        findViewById(R.id.ArcGIS_button).setOnClickListener(new MapLayersClickListener(this));
    
        // A previous state, when present, is the array built in onRetainNonConfigurationInstance.
        // Its indices are read below in that same order.
        Intent intent = getIntent();
        
        // layer settings retained across a configuration change (i.e. during rotation)
        Object[] previousState = (Object[]) getLastNonConfigurationInstance();
    
        // read the intent only upon initial load and not after configuration changes
        if (previousState == null) {
            
            allLayerNames = intent.getStringArrayExtra("MAP_LAYERS_NAMES");
            enabledFlags = intent.getBooleanArrayExtra("MAP_LAYERS_ENABLED");
            isEditing = intent.getBooleanExtra("IS_MAP_BEING_EDITED", false);
            
            if (isEditing) {
                editLayerName = intent.getStringExtra("EDIT_FEATURE_LAYER_NAME");
            } else {
                editLayerName = "";
            }
            
            // The first name is always the basemap, so at least one name must be passed. The
            // basemap adapter gets null flags.
            basemapNames = new String[1];
            System.arraycopy(allLayerNames, 0, basemapNames, 0, 1);
            basemapAdapter = new MapLayersAdapter(this, this, basemapNames, null, true);
            // The map layers section exists only when there is more than one name. Otherwise
            // layerAdapter stays null and that section is skipped. enabledFlags is expected to
            // have one entry per name.
            if (allLayerNames.length > 1) {
                mapLayerNames = new String[allLayerNames.length - 1];
                layerEnabled = new boolean[enabledFlags.length - 1];
    
                // Names and flags are reversed the same way so the list shows the last layer first
                // and row i still matches flag i.
                System.arraycopy(allLayerNames, 1, mapLayerNames, 0, allLayerNames.length - 1);
                // reverse the layer names in place
                for (int i = 0; i < mapLayerNames.length / 2; i++) {
                    String name = mapLayerNames[i];
                    mapLayerNames[i] = mapLayerNames[mapLayerNames.length - i - 1];
                    mapLayerNames[mapLayerNames.length - i - 1] = name;
                }
                System.arraycopy(enabledFlags, 1, layerEnabled, 0, enabledFlags.length - 1);
                layerEnabled = reverseFlags(layerEnabled);
                layerAdapter = new MapLayersAdapter(this, this, mapLayerNames,
                    layerEnabled, false);
            }
        } else {
            // restore the layer states (i.e. enabled flags & names) retained across a
            // configuration change (i.e. user orientation change)
            allLayerNames = (String[]) previousState[0];
            enabledFlags = (boolean[]) previousState[1];
            isEditing = (Boolean) previousState[2];
            editLayerName = (String) previousState[3];
            basemapNames = (String[]) previousState[4];
            mapLayerNames = (String[]) previousState[5];
            layerEnabled = (boolean[]) previousState[6];
            basemapAdapter = new MapLayersAdapter(this, this, basemapNames, null, true);
            if (mapLayerNames != null) {
                layerAdapter = new MapLayersAdapter(this, this, mapLayerNames,
                    layerEnabled, false);
            }
        }
        
        ListView list = ((ListView) findViewById(R.id.mapLayersListView));

        CompositeListAdapter adapter = new CompositeListAdapter(this);

        // The map layers section is added before the basemap, so the basemap is listed last.
        if (layerAdapter != null) {
            String mapLayersString = getResources().getString(R.string.map_layers);
            adapter.addSection(mapLayersString, layerAdapter);
        }

        String basemapString = getResources().getString(R.string.basemap);
        adapter.addSection(basemapString, basemapAdapter);
        list.setAdapter(adapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.main_menu, menu);
        return true;
    }

   /**
    * The back key sends the layer states back and closes this screen.
    */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back returns the layer state with RESULT_OK instead of the default cancelled finish.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            sendLayerState();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
  
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.menu_MapView:
            sendLayerState();
            return true;
        case R.id.settings:
            startActivity(new Intent(this, SettingsActivity.class));
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Element order must match the indices read in onCreate.
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
        // save state of objects by storing them in an array
        return new Object[] {
            allLayerNames,
            enabledFlags,
            isEditing,
            editLayerName,
            basemapNames,
            mapLayerNames,
            layerEnabled
        };
    }

}
