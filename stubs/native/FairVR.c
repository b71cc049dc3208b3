/*
 * Stand-in for the app's native AR renderer/tracker library "FairVR" (libFairVR.so): it renders
 * nothing and tracks nothing. It keeps a little state and returns success values so that the Java
 * state machine in com.pellefen.vstemystery.vr.VRView moves forward.
 */
#include <jni.h>

static int trackerInitialized = 0;
static int trackerDataLoaded = 0;
static int applicationInitialized = 0;
static int cameraRunning = 0;
static int renderingInitialized = 0;
static int screenWidth = 0;
static int screenHeight = 0;
static int surfaceWidth = 0;
static int surfaceHeight = 0;
static int targetCount = 0;
static int modelCount = 0;
static int currentModel = 0;
static int modelSetDepth = 0;
static float lastTapX = 0;
static float lastTapY = 0;
static long framesRendered = 0;

/* Returns the size of modelSet.models (an ArrayList), or 0 when it is null or unreadable. */
static int countModels(JNIEnv *env, jobject modelSet)
{
	jclass setClass;
	jfieldID modelsField;
	jobject models;
	jclass listClass;
	jmethodID sizeMethod;
	int count = 0;

	if (modelSet == NULL)
		return 0;
	setClass = (*env)->GetObjectClass(env, modelSet);
	modelsField = (*env)->GetFieldID(env, setClass, "models", "Ljava/util/ArrayList;");
	if (modelsField == NULL) {
		(*env)->ExceptionClear(env);
		return 0;
	}
	models = (*env)->GetObjectField(env, modelSet, modelsField);
	if (models == NULL)
		return 0;
	listClass = (*env)->GetObjectClass(env, models);
	sizeMethod = (*env)->GetMethodID(env, listClass, "size", "()I");
	if (sizeMethod == NULL) {
		(*env)->ExceptionClear(env);
		return 0;
	}
	count = (*env)->CallIntMethod(env, models, sizeMethod);
	if ((*env)->ExceptionCheck(env)) {
		(*env)->ExceptionClear(env);
		count = 0;
	}
	return count;
}

/* Calls VRView.doneLoadingTextures(), which ends the Java side's wait for the textures. */
static void reportTexturesLoaded(JNIEnv *env, jobject view)
{
	jclass viewClass = (*env)->GetObjectClass(env, view);
	jmethodID done = (*env)->GetMethodID(env, viewClass, "doneLoadingTextures", "()V");

	if (done == NULL) {
		(*env)->ExceptionClear(env);
		return;
	}
	(*env)->CallVoidMethod(env, view, done);
	if ((*env)->ExceptionCheck(env))
		(*env)->ExceptionClear(env);
}

/* VRView */

JNIEXPORT jint JNICALL Java_com_pellefen_vstemystery_vr_VRView_initTracker(JNIEnv *env, jobject thiz)
{
	trackerInitialized = 1;
	return 1;
}

JNIEXPORT void JNICALL Java_com_pellefen_vstemystery_vr_VRView_deinitTracker(JNIEnv *env, jobject thiz)
{
	trackerInitialized = 0;
	trackerDataLoaded = 0;
}

JNIEXPORT void JNICALL Java_com_pellefen_vstemystery_vr_VRView_doubleTapEvent(JNIEnv *env, jobject thiz, jfloat x, jfloat y)
{
	lastTapX = x;
	lastTapY = y;
}

JNIEXPORT void JNICALL Java_com_pellefen_vstemystery_vr_VRView_flingLastModel(JNIEnv *env, jobject thiz)
{
	if (modelCount > 0)
		currentModel = (currentModel + modelCount - 1) % modelCount;
}

JNIEXPORT void JNICALL Java_com_pellefen_vstemystery_vr_VRView_flingNextModel(JNIEnv *env, jobject thiz)
{
	if (modelCount > 0)
		currentModel = (currentModel + 1) % modelCount;
}

JNIEXPORT void JNICALL Java_com_pellefen_vstemystery_vr_VRView_tapEvent(JNIEnv *env, jobject thiz, jfloat x, jfloat y)
{
	lastTapX = x;
	lastTapY = y;
}

/* Succeeds (1) once the tracker is initialised, otherwise fails (0). */
JNIEXPORT jint JNICALL Java_com_pellefen_vstemystery_vr_VRView_loadTrackerData(JNIEnv *env, jobject thiz)
{
	if (!trackerInitialized)
		return 0;
	trackerDataLoaded = 1;
	return 1;
}

JNIEXPORT jint JNICALL Java_com_pellefen_vstemystery_vr_VRView_destroyTrackerData(JNIEnv *env, jobject thiz)
{
	trackerDataLoaded = 0;
	return 1;
}

JNIEXPORT void JNICALL Java_com_pellefen_vstemystery_vr_VRView_startCamera(JNIEnv *env, jobject thiz)
{
	cameraRunning = 1;
}

JNIEXPORT void JNICALL Java_com_pellefen_vstemystery_vr_VRView_stopCamera(JNIEnv *env, jobject thiz)
{
	cameraRunning = 0;
}

JNIEXPORT void JNICALL Java_com_pellefen_vstemystery_vr_VRView_onQCARInitializedNative(JNIEnv *env, jobject thiz)
{
}

JNIEXPORT void JNICALL Java_com_pellefen_vstemystery_vr_VRView_initApplicationNative(JNIEnv *env, jobject thiz, jint width, jint height)
{
	screenWidth = width;
	screenHeight = height;
	applicationInitialized = 1;
}

JNIEXPORT void JNICALL Java_com_pellefen_vstemystery_vr_VRView_deinitApplicationNative(JNIEnv *env, jobject thiz)
{
	applicationInitialized = 0;
	cameraRunning = 0;
}

JNIEXPORT void JNICALL Java_com_pellefen_vstemystery_vr_VRView_setTargets(JNIEnv *env, jobject thiz, jobjectArray names)
{
	targetCount = (names == NULL) ? 0 : (*env)->GetArrayLength(env, names);
}

/* Records the number of models and reports the (nonexistent) textures as loaded at once. */
JNIEXPORT void JNICALL Java_com_pellefen_vstemystery_vr_VRView_setModelSet(JNIEnv *env, jobject thiz, jobject modelSet)
{
	modelCount = countModels(env, modelSet);
	currentModel = 0;
	modelSetDepth++;
	reportTexturesLoaded(env, thiz);
}

JNIEXPORT void JNICALL Java_com_pellefen_vstemystery_vr_VRView_lastModelSet(JNIEnv *env, jobject thiz)
{
	if (modelSetDepth > 0)
		modelSetDepth--;
	currentModel = 0;
}

JNIEXPORT void JNICALL Java_com_pellefen_vstemystery_vr_VRView_cleanup(JNIEnv *env, jobject thiz)
{
	targetCount = 0;
	modelCount = 0;
	currentModel = 0;
	modelSetDepth = 0;
	renderingInitialized = 0;
	framesRendered = 0;
}

/* VRRenderer */

JNIEXPORT void JNICALL Java_com_pellefen_vstemystery_vr_VRRenderer_initRendering(JNIEnv *env, jobject thiz)
{
	renderingInitialized = 1;
}

JNIEXPORT void JNICALL Java_com_pellefen_vstemystery_vr_VRRenderer_renderFrame(JNIEnv *env, jobject thiz)
{
	if (renderingInitialized)
		framesRendered++;
}

JNIEXPORT void JNICALL Java_com_pellefen_vstemystery_vr_VRRenderer_updateRendering(JNIEnv *env, jobject thiz, jint width, jint height)
{
	surfaceWidth = width;
	surfaceHeight = height;
}
