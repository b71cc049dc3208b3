package com.pellefen.vstemystery.vr;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;

import com.pellefen.vstemystery.support.Logger;

import javax.microedition.khronos.egl.EGL10;

/**
 * The OpenGL ES 2.0 surface the AR scene is rendered on.
 */
public class VRGLSurfaceView extends GLSurfaceView {

	public VRGLSurfaceView(Context context) {
		super(context);
	}

	/**
	 * Must be called before setRenderer. A translucent surface needs 8 bits of alpha, an opaque one
	 * uses RGB565.
	 */
	public void init(boolean translucent, int depth, int stencil) {
		if (translucent) {
			getHolder().setFormat(PixelFormat.TRANSLUCENT);
		}
		setEGLContextFactory(new EglContextFactory());
		setEGLConfigChooser(translucent ? new ComponentConfigChooser(8, 8, 8, 8, depth, stencil)
				: new ComponentConfigChooser(5, 6, 5, 0, depth, stencil));
	}

	/**
	 * Logs, and so clears, every pending EGL error.
	 */
	public static void checkEglError(String prompt, EGL10 egl) {
		int error;
		while ((error = egl.eglGetError()) != EGL10.EGL_SUCCESS) {
			Logger.info(String.format("%s: EGL error: 0x%x", prompt, error));
		}
	}
}
