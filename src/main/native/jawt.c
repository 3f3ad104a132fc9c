/*
 * jawt.c - natives of com.jniwrapper.util.JAWT over the running JDK's own JAWT.
 * libjawt.so is opened lazily from java.home/lib on the first call, so that
 * libjniwrap.so itself does not depend on AWT.
 */
#include "jniwrap.h"
#include <jawt.h>
#include <stdio.h>

#define JM(name)	Java_com_jniwrapper_util_JAWT_##name

static JAWT jw_awt;
static int jw_awt_ok;
static pthread_mutex_t jw_awt_mu = PTHREAD_MUTEX_INITIALIZER;

/* Returns the JAWT function table, or NULL with an exception pending */
static JAWT *jw_get_awt(JNIEnv *env)
{
	jboolean (JNICALL *get_awt)(JNIEnv *, JAWT *);
	jclass cls;
	jmethodID m;
	jstring home;
	const char *s;
	char path[4096];
	void *lib;

	pthread_mutex_lock(&jw_awt_mu);
	if (jw_awt_ok)
		goto out;
	/* the toolkit must be up (and libawt_xawt loaded by the JDK) before JAWT is used */
	cls = (*env)->FindClass(env, "java/awt/Toolkit");
	m = cls ? (*env)->GetStaticMethodID(env, cls, "getDefaultToolkit", "()Ljava/awt/Toolkit;") : NULL;
	if (m)
		(*env)->CallStaticObjectMethod(env, cls, m);
	cls = (*env)->FindClass(env, "java/lang/System");
	if ((*env)->ExceptionCheck(env) || !cls)
		goto out;
	m = (*env)->GetStaticMethodID(env, cls, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
	home = m ? (*env)->CallStaticObjectMethod(env, cls, m, (*env)->NewStringUTF(env, "java.home")) : NULL;
	if (!home || !(s = (*env)->GetStringUTFChars(env, home, NULL)))
		goto out;
	snprintf(path, sizeof(path), "%s/lib/libjawt.so", s);
	(*env)->ReleaseStringUTFChars(env, home, s);
	lib = dlopen(path, RTLD_NOW);
	get_awt = lib ? (jboolean (JNICALL *)(JNIEnv *, JAWT *))dlsym(lib, "JAWT_GetAWT") : NULL;
	if (!get_awt) {
		jniwrap_throw(env, "java/lang/UnsatisfiedLinkError", dlerror());
		goto out;
	}
	jw_awt.version = JAWT_VERSION_1_4;
	if (get_awt(env, &jw_awt) == JNI_TRUE)
		jw_awt_ok = 1;
	else if (!(*env)->ExceptionCheck(env))
		jniwrap_throw(env, "java/lang/UnsupportedOperationException",
			"JAWT is not available (headless AWT?)");
out:
	pthread_mutex_unlock(&jw_awt_mu);
	return jw_awt_ok && !(*env)->ExceptionCheck(env) ? &jw_awt : NULL;
}

JNIEXPORT jlong JNICALL JM(doGetDrawingSurface)(JNIEnv *env, jclass cls, jobject component)
{
	JAWT *awt = jw_get_awt(env);
	JAWT_DrawingSurface *ds;

	if (!awt)
		return 0;
	ds = awt->GetDrawingSurface(env, component);
	if (!ds && !(*env)->ExceptionCheck(env))
		jniwrap_throw(env, "java/lang/IllegalArgumentException",
			"JAWT gives no drawing surface for this component");
	return (jlong)(intptr_t)ds;
}

JNIEXPORT void JNICALL JM(doFreeDrawingSurface)(JNIEnv *env, jclass cls, jlong ds)
{
	JAWT *awt = jw_get_awt(env);

	if (awt && ds)
		awt->FreeDrawingSurface((JAWT_DrawingSurface *)(intptr_t)ds);
}

JNIEXPORT void JNICALL JM(doLockAWT)(JNIEnv *env, jclass cls)
{
	JAWT *awt = jw_get_awt(env);

	if (awt)
		awt->Lock(env);
}

JNIEXPORT void JNICALL JM(doUnlockAWT)(JNIEnv *env, jclass cls)
{
	JAWT *awt = jw_get_awt(env);

	if (awt)
		awt->Unlock(env);
}

/* On X11 the platform handle is the drawable (XID) itself */
JNIEXPORT jobject JNICALL JM(doGetComponentFromHandle)(JNIEnv *env, jclass cls, jlong handle)
{
	JAWT *awt = jw_get_awt(env);

	return awt ? awt->GetComponent(env, (void *)(intptr_t)handle) : NULL;
}
