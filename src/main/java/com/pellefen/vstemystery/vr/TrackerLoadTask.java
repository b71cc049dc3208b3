/*
 * Loads the tracker data set off the UI thread while holding the view's lock. On success it
 * advances the view to state 5. On failure it shows a dialog whose only button ends the process.
 */
package com.pellefen.vstemystery.vr;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;

class TrackerLoadTask extends AsyncTask<Void, Integer, Boolean> {

	// Owning view.
	final VRView view;

	@Override
	protected Boolean doInBackground(Void... params) {
		return loadInBackground(params);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		onLoadFinished(result);
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		onLoadProgress(values);
	}

	protected Boolean loadInBackground(Void... params) {

		// Prevent shutdown() from overlapping with loading:
		synchronized (view.lock) {
			// Holding view.lock makes shutdown wait until loading ends; a positive return from
			// loadTrackerData means success.
			return view.loadTrackerData() > 0;
		}

	}// end - method (loadInBackground)

	/**
	 * Nothing publishes progress from this task, so this hook is never handed values.
	 */
	protected void onLoadProgress(Integer... values) {}

	protected void onLoadFinished(Boolean result) {

		// State 5 runs the native initialized callback and then pauses QCAR.
		if (result) {
			// Done loading the tracker, update application status:
			view.setState(5);
		} else {
			// Error loading dataset
			AlertDialog.Builder devDlg = new AlertDialog.Builder(view.activity);
			AlertDialog dialog = devDlg.create();
			dialog.setButton(DialogInterface.BUTTON_POSITIVE, "Close", new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					// Closing the dialog exits the whole process with status 1.
					System.exit(1);
				}
			});

			String logMessage = "Failed to load tracker data.";

			dialog.setMessage(logMessage);
			dialog.show();
		}

	}// end - method (onLoadFinished)

	// TrackerLoadTask constructor:
	TrackerLoadTask(VRView view) {
		this.view = view;
	}
}
