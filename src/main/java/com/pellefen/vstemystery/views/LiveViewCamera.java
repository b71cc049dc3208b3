package com.pellefen.vstemystery.views;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;

import com.pellefen.vstemystery.cache.CacheListener;
import com.pellefen.vstemystery.cache.Event;
import com.pellefen.vstemystery.cache.EventBus;
import com.pellefen.vstemystery.support.Logger;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The live camera picture behind the hotspot markers. The back camera's preview goes to a
 * SurfaceTexture, which is drawn over the whole view with OpenGL ES 2.0. The camera is held only
 * between onResume and onPause, while the view is shown and while the app is in the foreground
 * (the app's prepareApplicationEnteringBackground / Foreground events), so hiding the view also
 * frees it.
 */
public class LiveViewCamera extends GLSurfaceView implements GLSurfaceView.Renderer, SurfaceTexture.OnFrameAvailableListener, CacheListener {

	private static final String VERTEX_SHADER =
			"uniform mat4 uTexMatrix;\n" +
			"attribute vec4 aPosition;\n" +
			"attribute vec4 aTexCoord;\n" +
			"varying vec2 vTexCoord;\n" +
			"void main() {\n" +
			"	gl_Position = aPosition;\n" +
			"	vTexCoord = (uTexMatrix * aTexCoord).xy;\n" +
			"}\n";

	private static final String FRAGMENT_SHADER =
			"#extension GL_OES_EGL_image_external : require\n" +
			"precision mediump float;\n" +
			"uniform samplerExternalOES uTexture;\n" +
			"varying vec2 vTexCoord;\n" +
			"void main() {\n" +
			"	gl_FragColor = texture2D(uTexture, vTexCoord);\n" +
			"}\n";

	/**
	 * A triangle strip over the whole view, as x, y, s, t per corner.
	 */
	private static final float[] QUAD = {
			-1f, -1f, 0f, 0f,
			1f, -1f, 1f, 0f,
			-1f, 1f, 0f, 1f,
			1f, 1f, 1f, 1f };

	private final FloatBuffer quad;
	private final float[] textureMatrix = new float[16];
	private final float[] rotationMatrix = new float[16];
	private final float[] drawMatrix = new float[16];

	// GL thread only
	private int program;
	private int textureId;
	private int positionHandle;
	private int texCoordHandle;
	private int texMatrixHandle;

	/**
	 * Made on the GL thread when the GL context is created, and handed to the camera on the UI
	 * thread.
	 */
	private volatile SurfaceTexture surfaceTexture;
	/**
	 * Degrees the preview is turned clockwise to stand upright on the screen.
	 */
	private volatile int previewRotation;

	// UI thread only
	private Camera camera;
	private SurfaceTexture previewTexture;
	private boolean resumed = false;
	private boolean background = false;

	public LiveViewCamera(Context context) {
		super(context);

		quad = ByteBuffer.allocateDirect(QUAD.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		quad.put(QUAD).position(0);

		setEGLContextFactory(new ContextFactory());
		setEGLConfigChooser(new ConfigChooser(5, 6, 5, 0, 0, 0));
		setRenderer(this);
		// Frames are drawn only when the camera delivers one.
		setRenderMode(RENDERMODE_WHEN_DIRTY);
		EventBus.getInstance().addObserver(this, "prepareApplicationEnteringBackground", null);
		EventBus.getInstance().addObserver(this, "prepareApplicationEnteringForeground", null);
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

	@Override
	public void onResume() {
		super.onResume();
		resumed = true;
		startCamera();
	}

	/**
	 * Pausing drops the GL context and with it the texture, which onSurfaceCreated makes anew.
	 */
	@Override
	public void onPause() {
		resumed = false;
		releaseCamera();
		super.onPause();
		SurfaceTexture texture = surfaceTexture;
		surfaceTexture = null;
		if (texture != null)
			texture.release();
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		if (isShown())
			startCamera();
		else
			releaseCamera();
	}

	@Override
	public void onResult(Event event) {
		background = event.getName().equals("prepareApplicationEnteringBackground");
		if (background)
			releaseCamera();
		else
			startCamera();
	}

	/**
	 * Opens the back camera and starts its preview, which shows once the camera has a texture
	 * (showPreview). Does nothing while paused, hidden or in the background, or when the camera is
	 * already open.
	 */
	private void startCamera() {
		if (!resumed || background || !isShown() || camera != null)
			return;

		try {
			Camera.CameraInfo info = new Camera.CameraInfo();
			int cameraId = 0;
			for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
				Camera.getCameraInfo(i, info);
				if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
					cameraId = i;
					break;
				}
			}
			Camera.getCameraInfo(cameraId, info);
			previewRotation = (info.orientation - displayDegrees() + 360) % 360;

			camera = Camera.open(cameraId);
			camera.startPreview();
		} catch (Exception e) {
			// No camera, a camera in use by another app, or no permission: the view stays black.
			Logger.info("LiveViewCamera: the camera could not be started: " + e.getMessage());
			releaseCamera();
		}
		showPreview();
	}

	/**
	 * Streams the open camera into the GL thread's current texture, once both exist. A texture
	 * must be set while the preview is stopped.
	 */
	private void showPreview() {
		SurfaceTexture texture = surfaceTexture;
		if (camera == null || texture == null || previewTexture == texture)
			return;
		try {
			camera.stopPreview();
			camera.setPreviewTexture(texture);
			camera.startPreview();
			previewTexture = texture;
		} catch (IOException e) {
			Logger.info("LiveViewCamera: the preview could not be shown: " + e.getMessage());
		}
	}

	private void releaseCamera() {
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		previewTexture = null;
	}

	private int displayDegrees() {
		WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		switch (windowManager.getDefaultDisplay().getRotation()) {
		case Surface.ROTATION_90:
			return 90;
		case Surface.ROTATION_180:
			return 180;
		case Surface.ROTATION_270:
			return 270;
		default:
			return 0;
		}
	}

	@Override
	public void onFrameAvailable(SurfaceTexture texture) {
		requestRender();
	}

	/**
	 * Runs on the GL thread whenever a GL context is made, which loses any earlier texture, so a
	 * new texture is made and the camera is moved onto it.
	 */
	@Override
	public void onSurfaceCreated(GL10 unused, EGLConfig config) {
		program = GLES20.glCreateProgram();
		GLES20.glAttachShader(program, loadShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
		GLES20.glAttachShader(program, loadShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER));
		GLES20.glLinkProgram(program);
		int[] status = new int[1];
		GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
		if (status[0] == 0) {
			Logger.info("LiveViewCamera: shader program not linked: " + GLES20.glGetProgramInfoLog(program));
		}
		positionHandle = GLES20.glGetAttribLocation(program, "aPosition");
		texCoordHandle = GLES20.glGetAttribLocation(program, "aTexCoord");
		texMatrixHandle = GLES20.glGetUniformLocation(program, "uTexMatrix");

		int[] textures = new int[1];
		GLES20.glGenTextures(1, textures, 0);
		textureId = textures[0];
		GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
		GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);

		SurfaceTexture texture = new SurfaceTexture(textureId);
		texture.setOnFrameAvailableListener(this);
		surfaceTexture = texture;
		post(new Runnable() {
			public void run() {
				showPreview();
			}
		});
	}

	private static int loadShader(int type, String source) {
		int shader = GLES20.glCreateShader(type);
		GLES20.glShaderSource(shader, source);
		GLES20.glCompileShader(shader);
		return shader;
	}

	@Override
	public void onSurfaceChanged(GL10 unused, int width, int height) {
		GLES20.glViewport(0, 0, width, height);
	}

	@Override
	public void onDrawFrame(GL10 unused) {
		GLES20.glClearColor(0f, 0f, 0f, 1f);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
		SurfaceTexture texture = surfaceTexture;
		if (texture == null)
			return;

		texture.updateTexImage();
		texture.getTransformMatrix(textureMatrix);
		// Turns the view's texture coordinates about their centre before the texture's own
		// transform, so that the preview stands upright.
		Matrix.setIdentityM(rotationMatrix, 0);
		Matrix.translateM(rotationMatrix, 0, 0.5f, 0.5f, 0f);
		Matrix.rotateM(rotationMatrix, 0, previewRotation, 0f, 0f, 1f);
		Matrix.translateM(rotationMatrix, 0, -0.5f, -0.5f, 0f);
		Matrix.multiplyMM(drawMatrix, 0, textureMatrix, 0, rotationMatrix, 0);

		GLES20.glUseProgram(program);
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
		GLES20.glUniformMatrix4fv(texMatrixHandle, 1, false, drawMatrix, 0);
		quad.position(0);
		GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false, 16, quad);
		GLES20.glEnableVertexAttribArray(positionHandle);
		quad.position(2);
		GLES20.glVertexAttribPointer(texCoordHandle, 2, GLES20.GL_FLOAT, false, 16, quad);
		GLES20.glEnableVertexAttribArray(texCoordHandle);
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
	}
}
