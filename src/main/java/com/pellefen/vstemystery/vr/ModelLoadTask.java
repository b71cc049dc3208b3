/*
 * Hands target names and a model set to the owning view's native setters on a background thread.
 * Once that finishes, it starts the view's rendering setup on the UI thread.
 */
package com.pellefen.vstemystery.vr;

import android.os.AsyncTask;

import com.pellefen.vstemystery.model.vr.VR3dModelSet;

class ModelLoadTask extends AsyncTask<Object, Void, Void> {

	// Owning view.
	final VRView view;

	ModelLoadTask(VRView view) {

		this.view = view;

	}// end - constructor (ModelLoadTask)

	@Override
	protected Void doInBackground(Object... params) {
		return loadModelsInBackground(params);
	}

	@Override
	protected void onPostExecute(Void result) {
		onModelsLoaded(result);
	}

	protected Void loadModelsInBackground(Object... params) {

		// params must hold a String[] first and a VR3dModelSet second; any other types throw
		// ClassCastException here.
		view.setTargets((String[]) params[0]);
		view.setModelSet((VR3dModelSet) params[1]);

		return null;

	}
	
	protected void onModelsLoaded(Void result) {

		// Start setting up rendering
		view.setupRendering();

	}
}
