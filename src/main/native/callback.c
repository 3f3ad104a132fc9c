/*
 * callback.c - native half of com.jniwrapper.Callback: a libffi closure per
 * Callback object. Native code calls the closure; the handler lays the
 * arguments out in a block (one 8-byte slot each, structures by value
 * rounded up to 8 bytes, as PlatformContext.getAlignedParameterLength
 * says), calls the Java enterPoint and copies back the value it returns.
 * Calling conventions are ignored: these hosts have one C convention.
 */
#include "jniwrap.h"

#define ROUND8(x)	(((x) + 7) & ~7)

typedef struct jw_cb {
	struct jw_cb *next;
	ffi_closure *closure;
	void *code;		/* the function pointer handed out */
	ffi_cif cif;
	ffi_type **types;
	ffi_type *rtype;
	int *codes;		/* type code, slot offset of each argument */
	int *offs;
	int n;
	int rcode;		/* -1: no return value */
	int rlen;		/* the return value's length */
	int blen;		/* byte length of the argument block */
	jobject obj;		/* global ref to the Callback */
	jmethodID enter;
} jw_cb;

static jw_cb *jw_cbs;
static pthread_mutex_t jw_cbs_mu = PTHREAD_MUTEX_INITIALIZER;

static void jw_cb_free(JNIEnv *env, jw_cb *cb)
{
	int i;

	if (cb->closure)
		ffi_closure_free(cb->closure);
	if (cb->types)
		for (i = 0; i < cb->n; i++)
			jniwrap_ffi_type_free(cb->types[i]);
	jniwrap_ffi_type_free(cb->rtype);
	if (cb->obj)
		(*env)->DeleteGlobalRef(env, cb->obj);
	free(cb->types);
	free(cb->codes);
	free(cb->offs);
	free(cb);
}

static void jw_cb_handler(ffi_cif *cif, void *ret, void **args, void *ud)
{
	jw_cb *cb = ud;
	JNIEnv *env;
	int i, attached = 0;
	unsigned char *block;
	jlong r = 0;

	if ((*jniwrap_vm)->GetEnv(jniwrap_vm, (void **)&env, JNI_VERSION_1_4) != JNI_OK) {
		if ((*jniwrap_vm)->AttachCurrentThread(jniwrap_vm, (void **)&env, NULL) != JNI_OK)
			env = NULL;
		attached = 1;
	}
	block = calloc(1, cb->blen + 8);
	if (env && block) {
		for (i = 0; i < cb->n; i++) {
			int c = cb->codes[i];
			/* integers and chars take their whole 8-byte register word */
			int len = c == JW_COMPLEX ? (int)cb->types[i]->size
				: c == JW_FLOAT ? 4 : 8;

			memcpy(block + cb->offs[i], args[i], len);
		}
		/*
		 * The second argument is the block's byte length, not the
		 * argument count: enterPoint makes its memory buffer of that
		 * length, and the buffers check their bounds against it.
		 */
		r = (*env)->CallLongMethod(env, cb->obj, cb->enter,
			(jlong)(intptr_t)block, (jint)cb->blen);
		if ((*env)->ExceptionCheck(env)) {
			(*env)->ExceptionDescribe(env);
			r = 0;
		}
	}
	if (cb->rcode >= 0) {
		const unsigned char *p = (const unsigned char *)(intptr_t)r;

		memset(ret, 0, cb->rtype->size > sizeof(ffi_arg)
			? cb->rtype->size : sizeof(ffi_arg));
		if (p && cb->rtype->type == FFI_TYPE_STRUCT)
			memcpy(ret, p, cb->rlen < (int)cb->rtype->size
				? cb->rlen : (int)cb->rtype->size);
		else if (p && (cb->rcode == JW_FLOAT || cb->rcode == JW_DOUBLE))
			memcpy(ret, p, cb->rtype->size);
		else if (p)	/* widened to the full return register */
			*(ffi_arg *)ret = (ffi_arg)jniwrap_read_u(p, cb->rlen, 8);
	}
	free(block);
	if (attached && env)
		(*jniwrap_vm)->DetachCurrentThread(jniwrap_vm);
}

JNIEXPORT jlong JNICALL Java_com_jniwrapper_Callback_createNativeFunctionInstance(
	JNIEnv *env, jobject self)
{
	jclass cls = (*env)->FindClass(env, "com/jniwrapper/Callback");
	jfieldID fid;
	jmethodID rlen;
	jbyteArray arr;
	jint *w = NULL, nw;
	jw_cb *cb;
	int i, e = 2;
	const char *err = "bad callback layout";

	if (!cls)
		return 0;
	fid = (*env)->GetFieldID(env, cls, "argumentBuffer", "[B");
	rlen = (*env)->GetMethodID(env, cls, "getReturnValueLength", "()I");
	if (!fid || !rlen)
		return 0;
	arr = (*env)->GetObjectField(env, self, fid);
	if (!arr) {
		jniwrap_throw(env, "java/lang/IllegalStateException", "callback not initialised");
		return 0;
	}
	cb = calloc(1, sizeof(*cb));
	nw = (*env)->GetArrayLength(env, arr) / 4;
	w = malloc((nw + 1) * sizeof(jint));
	if (!cb || !w)
		goto oom;
	(*env)->GetByteArrayRegion(env, arr, 0, nw * 4, (jbyte *)w);
	if (nw < 2 || w[0] < 0 || w[0] > nw || w[1] < -1 || w[1] > JW_COMPLEX)
		goto fail;
	cb->n = w[0];
	cb->rcode = w[1];
	cb->rlen = (*env)->CallIntMethod(env, self, rlen);
	if ((*env)->ExceptionCheck(env))
		goto out;
	if (cb->rcode == JW_COMPLEX)
		e++;	/* its length is rlen */
	cb->types = calloc(cb->n + 1, sizeof(ffi_type *));
	cb->codes = calloc(cb->n + 1, sizeof(int));
	cb->offs = calloc(cb->n + 1, sizeof(int));
	if (!cb->types || !cb->codes || !cb->offs)
		goto oom;
	for (i = 0; i < cb->n; i++) {
		int c, len = 0;

		if (e >= nw || (c = w[e++]) < 0 || c > JW_COMPLEX)
			goto fail;
		if (c == JW_COMPLEX && (e >= nw || (len = w[e++]) <= 0))
			goto fail;
		cb->codes[i] = c;
		cb->offs[i] = cb->blen;
		cb->blen += c == JW_COMPLEX ? ROUND8(len) : 8;
		if (!(cb->types[i] = jniwrap_ffi_type(c, len)))
			goto oom;
	}
	if (cb->rcode < 0)
		cb->rtype = &ffi_type_void;
	else if (cb->rcode != JW_FLOAT && cb->rcode != JW_DOUBLE && cb->rlen > 8)
		cb->rtype = jniwrap_ffi_type(JW_COMPLEX, cb->rlen);
	else
		cb->rtype = jniwrap_ffi_type(cb->rcode, cb->rlen);
	if (!cb->rtype)
		goto oom;
	err = "cannot make the callback closure";
	if (ffi_prep_cif(&cb->cif, FFI_DEFAULT_ABI, cb->n, cb->rtype, cb->types) != FFI_OK)
		goto fail;
	cb->closure = ffi_closure_alloc(sizeof(ffi_closure), &cb->code);
	if (!cb->closure || ffi_prep_closure_loc(cb->closure, &cb->cif,
			jw_cb_handler, cb, cb->code) != FFI_OK)
		goto fail;
	cb->enter = (*env)->GetMethodID(env, cls, "enterPoint", "(JI)J");
	cb->obj = (*env)->NewGlobalRef(env, self);
	if (!cb->enter || !cb->obj)
		goto out;
	free(w);
	pthread_mutex_lock(&jw_cbs_mu);
	cb->next = jw_cbs;
	jw_cbs = cb;
	pthread_mutex_unlock(&jw_cbs_mu);
	return (jlong)(intptr_t)cb->code;

oom:
	err = NULL;
	jniwrap_throw(env, "java/lang/OutOfMemoryError", "callback");
fail:
	if (err)
		jniwrap_throw(env, "com/jniwrapper/FunctionExecutionException", err);
out:
	if (cb)
		jw_cb_free(env, cb);
	free(w);
	return 0;
}

JNIEXPORT void JNICALL Java_com_jniwrapper_Callback_releaseNativeFunctionInstance(
	JNIEnv *env, jclass cls, jlong handle)
{
	jw_cb **pp, *cb = NULL;

	pthread_mutex_lock(&jw_cbs_mu);
	for (pp = &jw_cbs; *pp; pp = &(*pp)->next)
		if ((*pp)->code == (void *)(intptr_t)handle) {
			cb = *pp;
			*pp = cb->next;
			break;
		}
	pthread_mutex_unlock(&jw_cbs_mu);
	if (cb)
		jw_cb_free(env, cb);
}
