package com.pellefen.vstemystery.vr;

import android.opengl.GLSurfaceView;

import com.qualcomm.QCAR.QCAR;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * GL callbacks run on the GLSurfaceView render thread, and the actual setup and drawing are done
 * by the native methods below.
 */
public class VRRenderer implements GLSurfaceView.Renderer {

	public GL10 gl;

	public VRRenderer() {
		renderEnabled = true;
	}

	public boolean renderEnabled;

	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		this.gl = gl;
		// Native GL setup runs before QCAR is told that the surface exists.
		initRendering();
		QCAR.onSurfaceCreated();
	}// end - method (onSurfaceCreated)

	/******************************
	 * onSurfaceChanged *
	 ******************************/
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		// Call native methods to update rendering when the surface changes:
		// (we are passed:)
		// screen width & height.
		updateRendering(width, height);
		QCAR.onSurfaceChanged(width, height);
	}// end - method (onSurfaceChanged)

	/*********************************
	 * onDrawFrame *
	 *********************************
	 * Called by Android Sys. whenever a new frame needs to be drawn. */
	public void onDrawFrame(GL10 gl) {
		// When false, renderFrame is skipped and nothing is drawn for this frame.
		if (renderEnabled) {
			renderFrame();
		}
	}// end - method (onDrawFrame)

	public native void initRendering();

	public native void renderFrame();

	public native void updateRendering(int width, int height);
};
