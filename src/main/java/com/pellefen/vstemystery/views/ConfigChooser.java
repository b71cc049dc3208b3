package com.pellefen.vstemystery.views;

import android.opengl.EGL14;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * A GLSurfaceView.EGLConfigChooser that picks an OpenGL ES 2.0 config with
 * the requested color, depth and stencil sizes.
 */
class ConfigChooser implements GLSurfaceView.EGLConfigChooser {
	public ConfigChooser(int r, int g, int b, int a, int depth, int stencil) {
		mRedSize = r;
		mGreenSize = g;
		mBlueSize = b;
		mAlphaSize = a;
		mDepthSize = depth;
		mStencilSize = stencil;
	}
	
	/**
	 * The first call, with a null array, only counts the matches. The second call fills an array
	 * of that size. Throws IllegalArgumentException when nothing matches.
	 */
	private EGLConfig chooseConfigs(EGL10 egl, EGLDisplay display, int[] configAttribs) {
		int[] num_config = new int[1];
		egl.eglChooseConfig(display, configAttribs, null, 0,
				num_config);
		
		int numConfigs = num_config[0];
		
		if (numConfigs <= 0) {
			throw new IllegalArgumentException("No matching EGL configs");
		}
		
		EGLConfig[] configs = new EGLConfig[numConfigs];
		egl.eglChooseConfig(display, configAttribs, configs, numConfigs,
				num_config);
		
		return findMatchingConfig(egl, display, configs);
	}
	
	/**
	 * Attributes are key/value pairs ended by EGL_NONE. EGL returns configs with at least these
	 * sizes, and exact sizes are checked afterwards.
	 */
	@Override
	public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
		/*
		 * This EGL config specification is used to specify 2.0 rendering.
		 * We use a minimum size of 4 bits for red/green/blue, but will
		 * perform actual matching in findMatchingConfig().
		 */
		int[] configAttribs = {
                EGL10.EGL_RED_SIZE, 4,
                EGL10.EGL_GREEN_SIZE, 4, 
                EGL10.EGL_BLUE_SIZE, 4, 
                EGL10.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL10.EGL_NONE };
		
		return chooseConfigs(egl, display, configAttribs);
	}
	
	/**
	 * Utility routine that encapsulates the EGL API complexity needed to
	 * query each EGLConfig that we've been provided for a particular
	 * attribute.
	 * 
	 * @param egl the EGL10 object
	 * @param display the EGLDisplay object
	 * @param config the EGLConfig used for the current rendering context
	 * @param attribute the attribute to inspect
	 * @param defaultValue value that will be used if request not found
	 * @return the value of the attribute, or defaultValue if attribute isn't
	 * set.
	 */
	private int getConfigAttrib(EGL10 egl, EGLDisplay display, EGLConfig config, int attribute, int defaultValue) {
		// s_value is reused on every query, so its value is read before the next call overwrites
		// it.
		if (egl.eglGetConfigAttrib(display, config, attribute, s_value)) {
			return s_value[0];
		}

		return defaultValue;
	}
	
	/**
	 * Returns the first config, in EGL's order, whose depth and stencil are at least the requested
	 * sizes and whose colour and alpha sizes are exact. For example, requesting 5,6,5,0 rejects an
	 * 8,8,8,8 config. Returns null if none fit. An attribute that cannot be queried counts as 0.
	 */
	public EGLConfig findMatchingConfig(EGL10 egl, EGLDisplay display, EGLConfig[] configs) {
		for (EGLConfig config : configs) {
			int d = getConfigAttrib(egl, display, config,
					EGL10.EGL_DEPTH_SIZE, 0);
			int s = getConfigAttrib(egl, display, config,
					EGL10.EGL_STENCIL_SIZE, 0);

			// Depth and stencil must be at least the requested sizes
			if ((d >= mDepthSize) && (s >= mStencilSize)) {
				// Color and alpha sizes must match exactly
				int r = getConfigAttrib(egl, display, config,
						EGL10.EGL_RED_SIZE, 0);
				int g = getConfigAttrib(egl, display, config,
						EGL10.EGL_GREEN_SIZE, 0);
				int b = getConfigAttrib(egl, display, config,
						EGL10.EGL_BLUE_SIZE, 0);
				int a = getConfigAttrib(egl, display, config,
						EGL10.EGL_ALPHA_SIZE, 0);

				if ((r == mRedSize) && (g == mGreenSize)
						&& (b == mBlueSize) && (a == mAlphaSize)) {
					return config;
				}
			}
		}
		
		return null;
	}
	
	protected int mRedSize;
	protected int mGreenSize;
	protected int mBlueSize;
	protected int mAlphaSize;
	protected int mDepthSize;
	protected int mStencilSize;
	private int[] s_value = new int[1];
}
