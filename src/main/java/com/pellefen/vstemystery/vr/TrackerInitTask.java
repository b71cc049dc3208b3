/*
 * Runs QCAR initialization off the UI thread while holding the view's lock. It publishes each
 * step's result as progress. On success it moves the view to state 2. On failure it shows a dialog
 * whose only button ends the process.
 */
package com.pellefen.vstemystery.vr;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.pellefen.vstemystery.support.Logger;
import com.qualcomm.QCAR.QCAR;

class TrackerInitTask extends AsyncTask<Void, Integer, Boolean> {

	// Owning view.
	final VRView view;

	@Override
	protected Boolean doInBackground(Void... params) {
		return initInBackground(params);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		onInitFinished(result);
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		onInitProgress(values);
	}

	protected Boolean initInBackground(Void... params) {

		// Prevent shutdown() from overlapping with initialization:
		synchronized (view.lock) {
			QCAR.setInitParameters(view.activity, QCAR.GL_20);
			// QCAR.init reports progress up to 100 or a negative error code, so the loop repeats
			// until it reaches 100, hits an error, or is cancelled.
			do {
				result = QCAR.init();
				publishProgress(result);
			} while (!isCancelled() && result >= 0 && result < 100);

			// A negative error code, or the initial -1, gives false.
			return result > 0;
		}
	}

	/**
	 * Receives each published init value; it does nothing.
	 */
	protected void onInitProgress(Integer... values) {

	}

	protected void onInitFinished(Boolean result) {

		if (result) {
			// Continue initialization with the tracker
			view.setState(2);
		} else {
			AlertDialog.Builder devDlg = new AlertDialog.Builder(view.activity);
			AlertDialog dialog = devDlg.create();
			dialog.setButton(DialogInterface.BUTTON_POSITIVE, "Close", new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					// Closing the dialog exits the whole process with status 1.
					System.exit(1);
				}
			});

			String logMessage;

			// NOTE: Check if initialization failed because the device is
			// not supported. At this point the user should be informed
			// with a message.

			if (this.result == QCAR.INIT_DEVICE_NOT_SUPPORTED) {
				logMessage = "Failed to initialize QCAR because this " + "device is not supported.";
			} else {
				logMessage = "Failed to initialize QCAR.";
			}

			Logger.info("Initializing VR failed: " + logMessage);

			dialog.setMessage(logMessage);
			dialog.show();
		}
	}

	TrackerInitTask(VRView view) {
		this.view = view;
	}

	/**
	 * Starts at -1. It is written on the background thread and read in onInitFinished after the
	 * background work ends.
	 */
	private int result = -1;
}
