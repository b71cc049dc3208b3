/*
 * Creates an OpenGL ES 2.0 EGL context that shares with no other context, checking for EGL errors
 * just before and just after creation. destroyContext releases a context on the same display.
 */
package com.pellefen.vstemystery.vr;

import android.opengl.EGL14;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

class EglContextFactory implements GLSurfaceView.EGLContextFactory {

	public EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig config) {

		VRGLSurfaceView.checkEglError("Before eglCreateContext", egl);
		// EGL_CONTEXT_CLIENT_VERSION 2 requests an ES 2.0 context, which matches the ES2 bit that
		// the config chooser filters on.
		int[] attrib_list = {EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE};

		EGLContext context = egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT, attrib_list);
		VRGLSurfaceView.checkEglError("After eglCreateContext", egl);
		return context;

	}

	public void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context) {

		egl.eglDestroyContext(display, context);

	}
}
