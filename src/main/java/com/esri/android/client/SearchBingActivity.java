/*
 * Shows location search results for a query as a list and opens the chosen one on the map screen.
 * onCreate reads the query, the spatial reference id and the map URLs from the search intent's app
 * data, and binds one candidates list to the adapter. It then starts a SearchBingTask unless a
 * list was kept across a configuration change. findAddressCandidates and findPlaceCandidates each
 * turn a service response into FindPlaceCandidate entries appended to that shared list.
 * openSelectedResult hands the chosen entry and the map URLs to MapViewActivity and closes this
 * screen.
 */
package com.esri.android.client;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.SearchRecentSuggestions;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.tasks.ags.geocode.Locator;
import com.esri.core.tasks.ags.geocode.LocatorGeocodeResult;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchBingActivity extends Activity {


	/**
	 * Shows the query text; it is set in onCreate and again in onNewIntent.
	 */
	private TextView queryView;
	SearchBingAdapter adapter;
	/**
	 * Shared results list: it is created in onCreate or restored from
	 * onRetainNonConfigurationInstance. Both find methods append to it, and the adapter and
	 * openSelectedResult read it by position.
	 */
	List candidates;
	/**
	 * This activity, used as the context for the progress dialog, the suggestions store and the
	 * settings intent.
	 */
	Context context;
	
	
	/**
	 * Map URLs string from the search app data, passed on unchanged to MapViewActivity.
	 */
	String mapUrls;
	/**
	 * Spatial reference id from the search app data (WKID_FROM_MAP), requested as the output
	 * spatial reference by both lookups.
	 */
	int wkid;

	/**
	 * Performs a blocking HTTP GET and parses the whole body as one JSON object. It returns null
	 * when the status is not 200, the response has no entity, the request fails or the body is not
	 * a JSON object. Failures are logged, not thrown, so callers only need a null check. It blocks
	 * until the body is read, so it belongs on a worker thread.
	 */
	static JSONObject fetchJson( String uri )
	{
	    HttpClient httpclient = new DefaultHttpClient();
	    HttpGet httpget = new HttpGet(uri);

	    JSONObject json = null;

	    try
	    {
	        HttpResponse response = httpclient.execute(httpget);
	        int code = response.getStatusLine().getStatusCode();
	        if (code == 200)
	        {
		        HttpEntity entity = response.getEntity();
		        if (entity != null)
		        {
		        	StringBuilder sb = new StringBuilder();
		            InputStream instream = entity.getContent();
		            try {
		            // Lines are joined without separators, which is harmless because JSON does not
		            // depend on newlines.
		            BufferedReader reader = new BufferedReader(new InputStreamReader(instream), 2048);
		            String line = null;
		            while((line = reader.readLine()) != null) {
		                sb.append(line);
		            }
		            json = new JSONObject(sb.toString());
		            } finally {
		    		// Closing in finally releases the response stream even when reading or parsing
		    		// throws.
		    		instream.close();
		            }
		       }
	        }
	    } catch (ClientProtocolException e)
	    {
	    	Log.e("ArcGISApp","ClientProtocolException", e);
	    }
	    catch (IOException e)
	    {
	    	Log.e("ArcGISApp","IOException", e);
	    }
	    catch (JSONException e)
	    {
	    	Log.e("ArcGISApp","JSONException", e);
	    }
	    
	    return json;
	}

	/** Opens the map view for the candidate at the given position. */
	void openSelectedResult(int position) {
		// Dialog 0 is the loading spinner built in onCreateDialog; it is removed again before the
		// next activity starts.
		showDialog(0);
		Intent intent = new Intent();
		// The element is cast to Parcelable, so every entry in candidates must implement it.
		// position indexes the same list the adapter shows.
		intent.putExtra("SELECTED_SEARCH_RESULT", (Parcelable) candidates.get(position));
		intent.setClassName(MapViewActivity.class.getPackage().getName(), MapViewActivity.class.getName());
		intent.putExtra("MAPURLS", mapUrls);
		intent.putExtra("RESULT_CODE_FROM_BING_SEARCH", -1);
		intent.putExtra("FROM_SEARCH_BING_ACTIVITY", true);
		// CLEAR_TOP with SINGLE_TOP reuses a running MapViewActivity, which then receives these
		// extras through onNewIntent instead of being created anew.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		removeDialog(0);
		startActivity(intent);
		// finish takes this results screen off the back stack, so back does not return to it.
		finish();
	}

	/** Geocodes the text with the world locator and adds the results to the candidates. */
	void findAddressCandidates(String text) {
		// A new Locator is built per call, and geocode blocks on the network.
		Locator locator = new Locator("http://tasks.arcgis.com/ArcGIS/rest/services/WorldLocator/GeocodeServer");
		Map<String, String> addressFields = new HashMap<String, String>();
		// The whole text goes into the single-line address field. outFields "*" asks for all
		// attributes, which the West_Lon/South_Lat/East_Lon/North_Lat extent read below depends
		// on.
		addressFields.put("SingleLine", text);
		List<String> outFields = new ArrayList<String>();
		outFields.add("*");
		try {
			// Results are requested in wkid. Any exception, including one from a missing extent
			// attribute, ends the whole loop and is only logged; candidates added before it stay
			// in the list.
			List<LocatorGeocodeResult> results = locator.geocode(addressFields, outFields, wkid);
			if (results != null && !results.isEmpty()) {
				for (LocatorGeocodeResult result : results) {
					String address = result.getAddress();
					Point location = result.getLocation();
					Integer score = new Integer(result.getScore());
					SpatialReference sr = result.getSpatialreference();
					Map<String, String> attributes = result.getAttributes();
					// A missing attribute makes Double.valueOf throw, which ends processing of
					// this and all later results. The values are treated as 4326 coordinates, as
					// the projection below assumes.
					double west = Double.valueOf(attributes.get("West_Lon"));
					double south = Double.valueOf(attributes.get("South_Lat"));
					double east = Double.valueOf(attributes.get("East_Lon"));
					double north = Double.valueOf(attributes.get("North_Lat"));
					Envelope envelope = new Envelope(west, south, east, north);
					// Give a degenerate extent some width or height
					if (west == east || south == north) {
						// A flat extent is widened by a third of its 2D length. A point extent has
						// length 0, so 0.01 is used instead, giving a delta of about 0.0033. If
						// both sides are flat, only x is inflated because the west == east branch
						// is checked first.
						double length = envelope.calculateLength2D();
						if (length <= 0.0) {
							length = 0.01;
						}
						double delta = length / 3.0;
						if (west == east) {
							envelope.inflate(delta, 0.0);
						} else if (south == north) {
							envelope.inflate(0.0, delta);
						}
					}
					// The extent is projected from 4326 into the result's own spatial reference so
					// it matches location. A null sr skips this step, and the check below then
					// drops the result.
					if (sr != null && 4326 != sr.getID()) {
						envelope = (Envelope) GeometryEngine.project(envelope, SpatialReference.create(4326), sr);
					}
					// A result missing any of these values is skipped without a log entry.
					if (address != null && location != null && envelope != null && sr != null) {
						FindPlaceCandidate candidate = new FindPlaceCandidate(address, location, envelope, score, sr);
						candidates.add(candidate);
					}
				}
			}
		} catch (Exception e) {
			Log.e("ArcGISApp", "Exception while getting Address Candidates", e);
		}
	}

	/** Queries the findPlace service and adds the returned places to the candidates. */
	void findPlaceCandidates(String place) {
		String encodedPlace;
		try {
			encodedPlace = URLEncoder.encode(place, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			Log.e("ArcGISApp", "UnsupportedEncodingException", e);
			return;
		}
		// The encoded place and outSR=wkid go in the query string; country and localeCode are sent
		// empty, and f=json asks for a JSON body. A null reply adds nothing.
		JSONObject json = fetchJson("http://tasks.arcgis.com/ArcGIS/rest/services/WorldLocator/LocationServer/findPlace?place="
				+ encodedPlace + "&outSR=" + String.valueOf(wkid) + "&country=&localeCode=&f=json");
		if (json != null) {
			String s = "findPlace JSON: " + json.toString();
			// The response's own wkid, when present, overrides the requested one for every
			// candidate in it.
			SpatialReference sr = SpatialReference.create(json.optInt("wkid", wkid));
			JSONArray array = json.optJSONArray("candidates");
			String s1 = "# of Candidates: " + (array != null ? array.length() : 0) + ", wkid: " + sr.getID();
			// An absent or empty candidates array adds nothing.
			if (array != null && array != JSONObject.NULL && array.length() != 0) {
				for (int i = 0; i < array.length(); i++) {
					try {
						// Each item needs name, score, location x/y and extent
						// xmin/ymin/xmax/ymax. A JSONException from any missing field drops only
						// that item, and the loop goes on.
						JSONObject item = array.getJSONObject(i);
						if (item != null && !item.equals(JSONObject.NULL)) {
							String name = item.getString("name");
							Integer score = new Integer(item.getInt("score"));
							JSONObject location = item.getJSONObject("location");
							double x = location.getDouble("x");
							double y = location.getDouble("y");
							// Coordinates are used as returned, with no projection, unlike
							// findAddressCandidates.
							Point point = new Point(x, y);
							JSONObject extent = item.getJSONObject("extent");
							double xmin = extent.getDouble("xmin");
							double ymin = extent.getDouble("ymin");
							double xmax = extent.getDouble("xmax");
							double ymax = extent.getDouble("ymax");
							Envelope envelope = new Envelope(xmin, ymin, xmax, ymax);
							if (name != null && sr != null) {
								FindPlaceCandidate candidate = new FindPlaceCandidate(name, point, envelope, score, sr);
								candidates.add(candidate);
							}
						}
					} catch (JSONException e) {
						// Skip candidates with missing fields
					}
				}
			}
		}
	}
	

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.searchmap);
        
        context = this;
        View closeButton = findViewById(R.id.ArcGIS_button);
        closeButton.setOnClickListener(new SearchBingCloseListener(this));
        

        
        /* Get the intent object sent to the activity from the Android OS. */
        Intent intent = getIntent();
        
        String query = intent.getStringExtra("query");
    	// The search must carry an APP_DATA bundle. Without it, getBundleExtra returns null and
    	// this line throws a NullPointerException.
    	wkid = intent.getBundleExtra(SearchManager.APP_DATA).getInt("WKID_FROM_MAP");
        mapUrls = intent.getBundleExtra(SearchManager.APP_DATA).getString("MAPURLS");
        
        /* Display the query in a text view. */
        queryView = (TextView)findViewById(R.id.ArcGIS_button);
        queryView.setText(query);

        boolean searchResultFound = false;

        // A list kept by onRetainNonConfigurationInstance means the activity was recreated, for
        // example after rotation. The list is reused and no new search is started.
        Object[] data = (Object[])getLastNonConfigurationInstance();
        if (data != null)
        {
            searchResultFound = true;
            candidates = (List)data[0];
        }
        else candidates = new ArrayList();
        adapter = new SearchBingAdapter(this, candidates);

        ListView candidatesList = (ListView)findViewById(R.id.searchMapListView);
        if (adapter != null) {
            candidatesList.setAdapter(adapter);
            if (searchResultFound) {
                ListView lv = (ListView)findViewById(R.id.searchMapListView);
                // Shows the restored results at once, because no task will run to reveal the list.
                if (lv.getVisibility() != View.VISIBLE) {
                    lv.setVisibility(ListView.VISIBLE);
                    findViewById(R.id.searchMapProgressing).setVisibility(View.GONE);
                }
                adapter.notifyDataSetChanged();
            }
        }
        candidatesList.setOnItemClickListener(new SearchBingItemClickListener(this));

        /* Searching for the entered query. */
        if (Intent.ACTION_SEARCH.equals(intent.getAction()) && (!searchResultFound)) {
            // A fresh ACTION_SEARCH records the query in this screen's recent suggestions and
            // starts the lookup task; a restored list skips both.
            SearchRecentSuggestions suggestions = new SearchRecentSuggestions(context,
                    SearchBingRecentSuggestionsProvider.AUTHORITY,
                    SearchBingRecentSuggestionsProvider.MODE);
            suggestions.saveRecentQuery(query, null);
            SearchBingTask searchBing = new SearchBingTask(this);
            searchBing.execute(query);
        }
   }

	
	@Override
  	protected Dialog onCreateDialog(int id) {

	    Dialog dialog = null;
	    switch(id) {
	    case 0:
	    	// Indeterminate, cancelable spinner used by openSelectedResult; any other id returns
	    	// null.
	    	ProgressDialog progress = new ProgressDialog(context);
	    	progress.setTitle("");
	    	progress.setMessage(getResources().getString(R.string.loading));
	    	progress.setIndeterminate(true);
	    	progress.setCancelable(true);
	    	progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	    	
	    	dialog = progress;
	        break;
	    default:
	    	break;
	    }
	    return dialog;
	}

    

       
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.main_menu, menu);
        return true;
    }    
    
    

    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent makes later getIntent calls see the new search. The list is hidden and the
        // progress view shown until the results are shown again.
        setIntent(intent);
        ListView listView = (ListView)findViewById(R.id.searchMapListView);
        listView.setVisibility(ListView.GONE);
        findViewById(R.id.searchMapProgressing).setVisibility(View.VISIBLE);

    	// Only ACTION_SEARCH starts a new lookup; for other actions the progress view stays
    	// visible.
    	if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
        	String query = intent.getStringExtra("query");
        	queryView.setText(query);
        	
            SearchRecentSuggestions suggestions = new SearchRecentSuggestions(context,
                    SearchBingRecentSuggestionsProvider.AUTHORITY,
                    SearchBingRecentSuggestionsProvider.MODE);
            suggestions.saveRecentQuery(query, null);
            SearchBingTask searchBing = new SearchBingTask(this);
            searchBing.execute(query);
        }
    }
    

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.menu_MapView:
                Intent intent = new Intent()
                    .setClassName(MapViewActivity.class.getPackage().getName(), MapViewActivity.class.getName())
                    .setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                // REORDER_TO_FRONT brings an existing MapViewActivity forward instead of starting
                // another.
                startActivity(
                    new Intent()
                        .setClassName(MapViewActivity.class.getPackage().getName(), MapViewActivity.class.getName())
                        .setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
                handled = true;
                break;
            case R.id.settings:
                startActivity(new Intent(context, SettingsActivity.class));
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Keeping the list across a configuration change lets onCreate show the results without
        // searching again.
        return new Object[]{candidates};
    }
}
