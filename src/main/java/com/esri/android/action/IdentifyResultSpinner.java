package com.esri.android.action;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.esri.core.tasks.ags.identify.IdentifyResult;

import java.util.List;

/**
 * This is a spinner that is populated with IdentifyResult.  Selecting an item from
 * the spinner list opens an alert dialog with the details of the selected
 * result.
 *
 */
public class IdentifyResultSpinner extends Spinner {

	/**
	 * An asynchronous task that displays the details of the result that is
	 * selected when an item is selected.  
	 *
	 */
	private final class DetailsTask extends AsyncTask<Integer, Void, Void> {

		/**
		 * Both dialogs are built in onPreExecute on the UI thread and must exist before
		 * doInBackground calls setView on detailsDialog.
		 */
		private AlertDialog detailsDialog;
		private AlertDialog loadingDialog;
		private ScrollView scrollView;
		private Integer position;

		/**
		 * Display the details dialog.
		 * 
		 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
		 */
		@Override
		protected final void onPostExecute(Void result) {
			// The details dialog is shown before the loading dialog is dismissed, so one of them
			// stays on screen throughout.
			detailsDialog.show();
			loadingDialog.dismiss();
		}

		/**
		 * Show the details content for the given result.
		 */
		private void showDetails() {
			detailsDialog.show();
			loadingDialog.dismiss();
		}

		/**
		 * Load the details content for the given result.
		 * 
		 * @see android.os.AsyncTask#doInBackground(java.lang.Object[])
		 */
		private Void loadDetails(Integer... position) {
			this.position = position[0];
			// Create the scroll view.
			this.scrollView = new ScrollView(getContext());
			// Create a view for the details.
			HorizontalScrollView scrollView = new HorizontalScrollView(
					getContext());

			scrollView.addView(new IdentifyResultView(getContext(),
					((IdentifyResultSpinnerAdapter)getAdapter()).results.get(this.position)));
			// Add views.
			this.scrollView.addView(scrollView);
			// Set the content of the details dialog.
			this.detailsDialog.setView(this.scrollView);
			return null;
		}

		/**
		 * Display a dialog showing that the details are loading.
		 * 
		 * @see android.os.AsyncTask#onPreExecute()
		 */
		@Override
		protected final void onPreExecute() {
			// Runs before doInBackground. Both dialogs use the same title so the switch from
			// loading to details keeps the heading.
			final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
			builder.setTitle("Details");
			this.loadingDialog = builder.create();
			final TextView tV = new TextView(getContext());
			tV.setText("Loading details...");
			this.loadingDialog.setView(tV);
			this.loadingDialog.show();

			final AlertDialog.Builder builder2 = new AlertDialog.Builder(getContext());
			builder2.setTitle("Details");
			this.detailsDialog = builder2.create();
		}
		
		/**
		 * Load the details content for the given result.
		 * 
		 * @see android.os.AsyncTask#doInBackground(java.lang.Object[])
		 */
		@Override
		protected final Void doInBackground(Integer... position) {
			// Only the first argument is used. It indexes the adapter's results, and an index out
			// of range makes List.get throw.
			this.position = position[0];
			// Create the scroll view.
			this.scrollView = new ScrollView(getContext());
			// Create a view for the details.
			HorizontalScrollView scrollView = new HorizontalScrollView(
					getContext());

			// The cast relies on the adapter set in the constructor being an
			// IdentifyResultSpinnerAdapter.
			scrollView.addView(new IdentifyResultView(getContext(),
					((IdentifyResultSpinnerAdapter)getAdapter()).results.get(this.position)));
			// Add views.
			this.scrollView.addView(scrollView);
			// Set the content of the details dialog.
			this.detailsDialog.setView(this.scrollView);
			return null;
		}
	}

	/**
	 * Create a spinner containing a list of IdentifyResults.
	 * 
	 * @param contextIn
	 *            i.e. activity
	 * @param results
	 *            list of IdentifyResults
	 */
	public IdentifyResultSpinner(Context contextIn, List<IdentifyResult> results) {
		super(contextIn);
		this.setPrompt("Results List");
		// DetailsTask casts getAdapter() back to this adapter type to reach the results.
		this.setAdapter(new IdentifyResultSpinnerAdapter(contextIn, results));
	}

	/**
	 * Opens the details dialog for the item that was selected.
	 * 
	 * @param dialog
	 *            - the dialog that received the click.
	 * @param position
	 *            - index of item selected.
	 */
	@Override
	public void onClick(DialogInterface dialog, int position) {
		// Each click starts a new task, because an AsyncTask instance can be executed only once.
		super.onClick(dialog, position);
		new DetailsTask().execute(new Integer(position));
	}

}
