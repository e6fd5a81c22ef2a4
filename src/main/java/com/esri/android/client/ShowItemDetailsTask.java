/*
 * Loads an Item in the background from at least four strings passed as a String[]. On the UI
 * thread it stores the result in MapDetailsActivity, which is null if the load fails.
 */
package com.esri.android.client;

import android.os.AsyncTask;

import com.esri.core.internal.catalog.Item;

final class ShowItemDetailsTask extends AsyncTask {

		@Override
		protected final Object doInBackground(Object[] params) {
			String[] strings = (String[]) params;
			return MapUtils.getItem(strings[0], strings[1], strings[2],
					strings[3]);
		}

		@Override
		protected final void onPostExecute( Object result) {
			MapDetailsActivity.setItem((Item) result);
		}
	}
