/*
 * Creates and destroys the OpenGL ES 2.0 EGL contexts used by a GLSurfaceView, checking for EGL
 * errors before and after creation.
 */
package com.pellefen.vstemystery.views;

import android.opengl.EGL14;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

class ContextFactory implements GLSurfaceView.EGLContextFactory {
	@Override
	public EGLContext createContext(EGL10 egl, EGLDisplay display,
			EGLConfig eglConfig) {
		LiveViewCamera.checkEglError("Before eglCreateContext", egl);
		
		// Key/value pairs ended by EGL_NONE ask for client version 2.
		int[] attrib_list = { EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE };
		// EGL_NO_CONTEXT means the new context shares no GL objects with another context.
		EGLContext context = egl.eglCreateContext(display, eglConfig,
				EGL10.EGL_NO_CONTEXT, attrib_list);
		LiveViewCamera.checkEglError("After eglCreateContext", egl);
		return context;
	}
	
	@Override
	public void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context) {
		// Counterpart to createContext; GLSurfaceView calls it when it releases a context this
		// factory made.
		egl.eglDestroyContext(display, context);
	}
}
