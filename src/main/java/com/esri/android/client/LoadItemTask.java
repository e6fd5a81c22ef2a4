/*
 * Loads a catalog Item off the UI thread and then opens the map details screen. doInBackground
 * takes exactly four strings and passes them in order to MapUtils.getItem. onPostExecute then runs
 * on the UI thread: it dismisses the progress dialog held in the shared one-slot array, stores the
 * item statically in MapDetailsActivity, and starts that activity with the captured strings as
 * extras.
 */
package com.esri.android.client;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import com.esri.core.internal.catalog.Item;

final class LoadItemTask extends AsyncTask {

		private ProgressDialog[] progress;
		private String userName;
		private String password;
		private String mapUrl;
		private View view;
		
		LoadItemTask(ProgressDialog[] progress, String userName, String password, String mapUrl, View view) {
			this.progress = progress;
			this.userName = userName;
			this.password = password;
			this.mapUrl = mapUrl;
			this.view = view;
		}
		
		@Override
		protected final Object doInBackground( Object[] params) {
			// The cast works because execute was handed a String[] directly, and that array
			// becomes the varargs array itself. Passing loose strings would build an Object[] and
			// fail here with a ClassCastException.
			String [] strings = (String []) params;

			Item item = null;

			// Any other count logs an error and yields a null item, which onPostExecute still
			// passes on to MapDetailsActivity.
			if (strings.length != 4) {
				// For now requires 4.
				Log.e(MapUtils.logTag,
						"Invalid parameters for getItem, requires 4.");
			} else {
				item = MapUtils.getItem(strings[0], strings[1], strings[2],
						strings[3]);
			}

			return item;
		}

		@Override
		protected final void onPostExecute( Object result) {
			Item item = (Item) result;
			// progress[0] must be set before this task runs; WebMapDetailsClickListener stores the
			// dialog there just before calling execute.
			progress[0].dismiss();

			Intent intent = new Intent();
			intent.putExtra("USER", userName);
			intent.putExtra("PASSWORD", password);
			intent.putExtra("MAPURLS", mapUrl);
			intent.setClassName("com.esri.android.client",
					"com.esri.android.client.MapDetailsActivity");
			// The item is stored statically because the intent carries only the strings, not the
			// item.
			MapDetailsActivity.setItem(item);
			view.getContext().startActivity(intent);
		}
	}
