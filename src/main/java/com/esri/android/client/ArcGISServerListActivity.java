/*
 * Lists the known ArcGIS servers from FindMapService, lets the user add one through a dialog, and
 * connects to a server before opening ArcGISServerActivity for it. addServer rejects empty or
 * already known addresses. onSearch then starts FindMapService with action 4 for the new server
 * and shows a progress dialog. FindMapResultReceiver dismisses that dialog on any reply: code 7
 * opens the server by its returned id, 8 shows the connection error, 2 toasts the service's
 * message and 15 reloads the list. Dialog ids are 0 add, 1 connecting, 2 error and 3 remove.
 */
package com.esri.android.client;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.esri.android.client.webmap.FindMapService;
import com.esri.android.client.webmap.MobileServer;

public class ArcGISServerListActivity extends Activity  {
	
	/**
	 * Created by dialog 1 and dismissed by the receiver on every reply.
	 */
	ProgressDialog progressDialog;
	Context context;
	/**
	 * Adapter position of the server being connected; dialog 1 reads its address, so it must be
	 * set before showDialog(1).
	 */
	protected int selectedIndex;
	private ListView listView;
	BaseAdapter serverAdapter;
    MobileServer pendingServer;
    
	static class FindMapResultReceiver extends ResultReceiver{
    	private ArcGISServerListActivity activity;
    	
    	public FindMapResultReceiver(ArcGISServerListActivity activity, Handler handler){
    		super(handler);
    		this.activity = activity;
    	}
		@Override
		protected void onReceiveResult(int resultCode, Bundle resultData) {
			// Dismissal comes first so the progress dialog closes whatever code arrives.
			if ((activity.progressDialog != null) && activity.progressDialog.isShowing()) {
				activity.progressDialog.dismiss();
			}
			
			if (resultCode == 7){
	        	// removeDialog discards the add dialog so it is rebuilt rather than reused on its
	        	// next show.
	        	activity.removeDialog(0);
	        	
	        	// The returned id is also used as the adapter position in openServer.
	        	int serverId = resultData.getInt("SERVERID");
	        	
				activity.openServer(serverId);
			} else if (resultCode == 8){
				activity.showDialog(2);
	        } else if (resultCode == 2){
	        	String exception = resultData.getString("EXCEPTION" );
	        	Toast.makeText(activity, exception, Toast.LENGTH_LONG).show();
	        } else if (resultCode == 15){
	        	((ServerFindMapAdapter)activity.serverAdapter).setItems(FindMapService.getMobileServers());
	        	activity.serverAdapter.notifyDataSetChanged();
	        }
		}
		
	}
	
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.arcgisserverlist);
        
        context = this;
        
        listView = (ListView)this.findViewById(R.id.agslist);

        ToggleButton addButton = (ToggleButton)findViewById(R.id.addagsserverButton);
        addButton.setOnClickListener(new ShowDialogClickListener(this));
        
        serverAdapter = new ServerFindMapAdapter(this);
        listView.setAdapter(serverAdapter);
        // With no servers, the add toggle is checked and the add dialog opened; on a restore the
        // framework brings back its managed dialogs, so the dialog is not shown again.
        if(serverAdapter.getCount() == 0){
        	ToggleButton button = (ToggleButton) findViewById(R.id.addagsserverButton);
        	button.setChecked(true);
        	
        	if(savedInstanceState == null) {
        		showDialog(0);
        	}
        }
        listView.setOnItemClickListener(new ServerItemClickListener(this));
    }
    
    /**
     * serverId serves both as the SERVERID extra and as the adapter position used to read the
     * address.
     */
    void openServer(int serverId) {
		final Intent intent = new Intent();
		intent.setClassName(ArcGISServerActivity.class.getPackage().getName(), ArcGISServerActivity.class.getName());
		intent.putExtra("SERVERID", serverId);
		intent.putExtra("ADDRESS", ((MobileServer)serverAdapter.getItem(serverId)).getAddress());
		
		startActivity(intent);
    }
    
    // adds the server entered in the dialog; returns true when it was added
    boolean addServer(View dialogView) {
    	// The dialog is removed first; dialogView still refers to the inflated view, so its fields
    	// can be read afterwards.
    	removeDialog(0);
    	((ToggleButton) findViewById(R.id.addagsserverButton)).setChecked(false);
    	String serverAddress = ((EditText) dialogView.findViewById(R.id.agsaddress)).getText().toString();
    	boolean added;
    	// An empty address returns false without touching the server list.
    	if (serverAddress != null && serverAddress.length() != 0) {
    		String description = ((EditText) dialogView.findViewById(R.id.agsdescription)).getText().toString();
    		MobileServer server = new MobileServer();
    		server.setAddress(serverAddress);
    		server.setDescription(description);
    		// A known server gets a toast and false; a failed addMobileServer returns false
    		// without a message.
    		if (FindMapService.hasMobileServer(server)) {
    			Toast.makeText(this, R.string.could_not_add_server, Toast.LENGTH_LONG).show();
    		} else if (FindMapService.addMobileServer(server)) {
    			((ServerFindMapAdapter) serverAdapter).setItems(FindMapService.getMobileServers());
    			serverAdapter.notifyDataSetChanged();
    			return true;
    		}
    		added = false;
    	} else {
    		added = false;
    	}
    	return added;
    }
    
    // adds the server entered in the dialog and connects to it, as a tap on its row does
    static boolean onSearch(ArcGISServerListActivity activity, View dialogView) {
    	if (!activity.addServer(dialogView)) {
    		return false;
    	}
    	// Takes the last index as the new server's id, so with three servers after the add the id
    	// is 2; this relies on addMobileServer appending.
    	int serverId = FindMapService.getMobileServers().size() - 1;
    	activity.selectedIndex = serverId;
    	Intent intent = new Intent(activity, FindMapService.class);
    	intent.putExtra("ACTION", 4);
    	intent.putExtra("RESULTRECEIVER", new FindMapResultReceiver(activity, new Handler()));
    	intent.putExtra("SERVERID", serverId);
    	// selectedIndex is set first because dialog 1 reads the address at that index.
    	activity.showDialog(1);
    	activity.startService(intent);
    	return true;
    }
    
    public boolean onCreateOptionsMenu(Menu menu) {
    	MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.main_menu, menu);
        return true;
    }
    
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.menu_MapView:
        	final Intent intent = new Intent().setClassName(
        			MapViewActivity.class.getPackage().getName(), MapViewActivity.class.getName()).setFlags(
        					Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        	intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        	startActivity(intent);
        	return true;
        case R.id.settings:
	    	startActivity(new Intent(this, SettingsActivity.class));
	    	return true;
        default:
        	return super.onOptionsItemSelected(item);
        }
    }
    
    protected Dialog onCreateDialog(int id) {
    	Dialog dialog = null;

    	AlertDialog.Builder builder;
    	LayoutInflater inflater ;
        // A one-element array so every listener built below receives the same holder for the
        // inflated view.
        View[] dialogView = new View[1];

        switch (id) {
        case 1:
        	String serverAddress = ((MobileServer)serverAdapter.getItem(selectedIndex)).getAddress();
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(
                    String.format(this.getString(R.string.connecting), serverAddress));
            dialog = progressDialog;
            break;
        case 2:
        	builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.error);
            builder.setMessage(R.string.connect_to_arcgis_server_failed);
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.setNeutralButton(R.string.close, new ServerErrorCloseListener());
            dialog = builder.create();
            break;
        case 0:
        	builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.add_arcgis_server);
            builder.setIcon(R.drawable.server_dialog);
            inflater = getLayoutInflater();
            dialogView[0] = inflater.inflate(R.layout.addarcgisserver_dialog, null);
            builder.setView(dialogView[0]);
            dialog = builder.create();

            // The OK button starts disabled and is passed to the ButtonEnableTextWatcher attached
            // to the address field.
            Button okayDialog = (Button) dialogView[0].findViewById(R.id.okayAddServerButton);
            EditText serverUrlField = (EditText) (dialogView[0].findViewById(R.id.agsaddress));
            serverUrlField.addTextChangedListener(new ButtonEnableTextWatcher(okayDialog));
            EditText descriptionField = (EditText) (dialogView[0].findViewById(R.id.agsdescription));
            descriptionField.setOnEditorActionListener(new SearchEditorActionListener(this, dialogView));
            
            okayDialog.setEnabled(false);
            okayDialog.setOnClickListener(new AddServerClickListener(this, dialogView));
            
            Button cancelDialog = (Button) dialogView[0].findViewById(R.id.cancelAddServerButton);
            cancelDialog.setOnClickListener(new AddServerCancelClickListener(this));
            dialog.setOnDismissListener(new ToggleResetDismissListener(this));
            break;

        // Confirmation for removing a server; Yes gets a RefreshServersDialogListener holding this
        // activity.
        case 3:
        	builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.remove_arcgis_server);
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.setNegativeButton(R.string.no, new EmptyDialogListener());
            builder.setPositiveButton(R.string.yes, new RefreshServersDialogListener(this));
            dialog = builder.create();
            break;
        default:
        	break;
        }
        return dialog;
    }
    
    /**
     * Runs on every show of a managed dialog: dialog 0 is reset to empty fields with OK disabled,
     * and dialog 1 is reused, so its message is rebuilt for the current selectedIndex.
     */
    protected void onPrepareDialog(int id, Dialog dialog) {
        switch (id) {
        case 0:
            ((EditText)dialog.findViewById(R.id.agsaddress)).setText("");
            ((EditText)dialog.findViewById(R.id.agsaddress)).requestFocus();
            ((EditText)dialog.findViewById(R.id.agsdescription)).setText("");
            ((Button)dialog.findViewById(R.id.okayAddServerButton)).setEnabled(false);
            break;
        case 1:
        	String serverAddress = ((MobileServer)serverAdapter.getItem(selectedIndex)).getAddress();
            ((AlertDialog) dialog).setMessage(
                    String.format(this.getString(R.string.connecting), serverAddress));
            break;
        default:
        	break;
        }
    }
    
}
