// Stand-in for the Qualcomm QCAR (Vuforia) AR tracking SDK's QCAR class: it tracks nothing and
// talks to no camera; it only reports a successful init on any device.
package com.qualcomm.QCAR;

import android.app.Activity;

public final class QCAR {
	public static final int GL_20 = 2;

	public static final int INIT_ERROR = -1;
	public static final int INIT_DEVICE_NOT_SUPPORTED = -2;

	private static Activity activity = null;

	private QCAR() {
	}

	public static synchronized void setInitParameters(Activity a, int flags) {
		activity = a;
	}

	/**
	 * Returns init progress, where 100 means done. Without setInitParameters first it returns
	 * INIT_ERROR.
	 */
	public static synchronized int init() {
		if (activity == null)
			return INIT_ERROR;
		return 100;
	}

	public static synchronized void deinit() {
		activity = null;
	}

	public static void onPause() {
	}

	public static void onResume() {
	}

	public static void onSurfaceCreated() {
	}

	public static void onSurfaceChanged(int width, int height) {
	}

	/**
	 * There is no camera image behind the GL surface, so no alpha channel is needed.
	 */
	public static boolean requiresAlpha() {
		return false;
	}
}
