/*
 * Picks an EGL framebuffer config for OpenGL ES 2.0 rendering. chooseConfig builds a loose
 * attribute list and hands it to chooseConfigs, which asks EGL twice: first for the match count,
 * then for the configs themselves. selectConfig then walks those candidates and returns the first
 * one whose depth and stencil sizes are at least the requested sizes and whose red, green, blue
 * and alpha sizes equal them exactly. Each attribute read goes through getConfigAttrib, which
 * reuses the one-element mValue buffer.
 */
package com.pellefen.vstemystery.vr;

import android.opengl.EGL14;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

class ComponentConfigChooser implements GLSurfaceView.EGLConfigChooser {

	public ComponentConfigChooser(int red, int green, int blue, int alpha, int depth, int stencil) {
		redSize = red;
		greenSize = green;
		blueSize = blue;
		alphaSize = alpha;
		depthSize = depth;
		stencilSize = stencil;
	}

	/* Query the configs matching the attributes and pick an exact match among them */
	private EGLConfig chooseConfigs(EGL10 egl, EGLDisplay display, int[] attribs) {

		int[] num_config = new int[1];
		// With a null array, this call only writes the number of matching configs into
		// num_config[0].
		egl.eglChooseConfig(display, attribs, null, 0, num_config);

		int numConfigs = num_config[0];

		// A count of zero or less throws instead of returning null, so a display with no ES2
		// configs fails here.
		if (numConfigs <= 0) {
			throw new IllegalArgumentException("No matching EGL configs");
		}

		EGLConfig[] configs = new EGLConfig[numConfigs];
		// This second call fills the array sized by the first call, and it overwrites num_config
		// with the number actually written.
		egl.eglChooseConfig(display, attribs, configs, numConfigs, num_config);

		return selectConfig(egl, display, configs);

	}// end - method (chooseConfigs)

	/*
	 * This EGL config specification is used to specify 2.0 rendering. We use a
	 * minimum size of 4 bits for red/green/blue, but will perform actual
	 * matching in selectConfig() below.
	 */
	public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {

		// The list is key/value pairs closed by EGL_NONE; each 4 is a minimum, so 8-bit configs
		// also come back.
		int[] configAttribs = {EGL10.EGL_RED_SIZE, 4, EGL10.EGL_GREEN_SIZE, 4, EGL10.EGL_BLUE_SIZE, 4, EGL10.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGL10.EGL_NONE};
		return chooseConfigs(egl, display, configAttribs);

	}// end - method (chooseConfig)

	public EGLConfig selectConfig(EGL10 egl, EGLDisplay display, EGLConfig[] configs) {
		for (EGLConfig config : configs) {
			// A failed read yields 0, so a config whose depth cannot be read passes only when
			// depthSize is 0.
			int d = getConfigAttrib(egl, display, config, EGL10.EGL_DEPTH_SIZE, 0);
			int s = getConfigAttrib(egl, display, config, EGL10.EGL_STENCIL_SIZE, 0);
			if ((d >= depthSize) && (s >= stencilSize)) {
				int r = getConfigAttrib(egl, display, config, EGL10.EGL_RED_SIZE, 0);
				int g = getConfigAttrib(egl, display, config, EGL10.EGL_GREEN_SIZE, 0);
				int b = getConfigAttrib(egl, display, config, EGL10.EGL_BLUE_SIZE, 0);
				int a = getConfigAttrib(egl, display, config, EGL10.EGL_ALPHA_SIZE, 0);
				// Example: a chooser built as (8,8,8,0,16,0) skips an 8/8/8/8 config with depth 24
				// because alpha differs, and returns an 8/8/8/0 config with depth 16.
				if ((r == redSize) && (g == greenSize) && (b == blueSize) && (a == alphaSize)) {
					return config;
				}
			}
		}
		// No exact colour match gives null, and chooseConfig passes that null back to its caller.
		return null;
	}

	private int getConfigAttrib(EGL10 egl, EGLDisplay display, EGLConfig config, int attribute, int defaultValue) {

		if (egl.eglGetConfigAttrib(display, config, attribute, mValue)) {
			return mValue[0];
		}
		return defaultValue;
	}

	protected int redSize;
	protected int greenSize;
	protected int blueSize;
	protected int alphaSize;
	protected int depthSize;
	protected int stencilSize;

	/**
	 * Scratch output for eglGetConfigAttrib, shared by every getConfigAttrib call on this
	 * instance.
	 */
	private int[] mValue = new int[1];
}
