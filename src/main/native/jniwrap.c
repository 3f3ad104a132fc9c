/*
 * jniwrap.c - native half of the com.jniwrapper package.
 * Calls go through libffi; handles are indexes into two tables
 * (dlopen handles, raw pointers), index 0 is never used.
 */
#include "jniwrap.h"
#include <dlfcn.h>
#include <stdlib.h>
#include <string.h>

jw_table jniwrap_ptrs = { NULL, 1, 0, PTHREAD_MUTEX_INITIALIZER };
jw_table jniwrap_libs = { NULL, 1, 0, PTHREAD_MUTEX_INITIALIZER };

JavaVM *jniwrap_vm;

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
	jniwrap_vm = vm;
	return JNI_VERSION_1_4;
}

/* ---- tables ---- */

/* Adds p, returns its index (>0), 0 for NULL or no memory */
int jniwrap_table_add(jw_table *t, void *p, int dedup)
{
	int i, r = 0;

	if (!p)
		return 0;
	pthread_mutex_lock(&t->mu);
	if (dedup) {
		for (i = 1; i < t->n; i++)
			if (t->v[i] == p) {
				r = i;
				goto out;
			}
	}
	/* reuse a cleared slot first */
	for (i = 1; i < t->n; i++)
		if (!t->v[i]) {
			t->v[i] = p;
			r = i;
			goto out;
		}
	if (t->n >= t->cap) {
		int cap = t->cap ? t->cap * 2 : 64;
		void **v = realloc(t->v, cap * sizeof(void *));
		if (!v)
			goto out;
		memset(v + t->cap, 0, (cap - t->cap) * sizeof(void *));
		t->v = v;
		t->cap = cap;
	}
	r = t->n++;
	t->v[r] = p;
out:
	pthread_mutex_unlock(&t->mu);
	return r;
}

void *jniwrap_table_get(jw_table *t, int idx)
{
	void *p = NULL;

	pthread_mutex_lock(&t->mu);
	if (idx > 0 && idx < t->n)
		p = t->v[idx];
	pthread_mutex_unlock(&t->mu);
	return p;
}

void jniwrap_table_clear(jw_table *t, int idx)
{
	pthread_mutex_lock(&t->mu);
	if (idx > 0 && idx < t->n)
		t->v[idx] = NULL;
	pthread_mutex_unlock(&t->mu);
}

int jniwrap_ptr_register(void *p)
{
	return jniwrap_table_add(&jniwrap_ptrs, p, 1);
}

void *jniwrap_ptr_get(int idx)
{
	return jniwrap_table_get(&jniwrap_ptrs, idx);
}

void *jniwrap_lib_get(int idx)
{
	return jniwrap_table_get(&jniwrap_libs, idx);
}

/* ---- helpers ---- */

void jniwrap_throw(JNIEnv *env, const char *cls, const char *msg)
{
	jclass c = (*env)->FindClass(env, cls);

	if (c)	/* else NoClassDefFoundError is pending */
		(*env)->ThrowNew(env, c, msg ? msg : "");
}

/* Reads min(len, max) little-endian bytes, zero-extended */
uint64_t jniwrap_read_u(const unsigned char *p, int len, int max)
{
	uint64_t v = 0;

	if (len > max)
		len = max;
	if (len > 0)
		memcpy(&v, p, len);	/* little-endian hosts only */
	return v;
}

/*
 * ffi_type for a type code; COMPLEX gives a struct of uint64 members
 * then uint32/16/8 for the tail of len bytes. Free with jniwrap_ffi_type_free.
 */
ffi_type *jniwrap_ffi_type(int code, int len)
{
	ffi_type *t, **e;
	int n, i = 0;

	switch (code) {
	case JW_FLOAT:
		return &ffi_type_float;
	case JW_DOUBLE:
		return &ffi_type_double;
	case JW_COMPLEX:
		break;
	default:
		return &ffi_type_uint64;
	}
	if (len <= 0)
		return &ffi_type_uint64;
	n = len / 8 + 3;
	t = calloc(1, sizeof(ffi_type) + (n + 1) * sizeof(ffi_type *));
	if (!t)
		return NULL;
	e = (ffi_type **)(t + 1);
	for (; len >= 8; len -= 8)
		e[i++] = &ffi_type_uint64;
	if (len >= 4) {
		e[i++] = &ffi_type_uint32;
		len -= 4;
	}
	if (len >= 2) {
		e[i++] = &ffi_type_uint16;
		len -= 2;
	}
	if (len >= 1)
		e[i++] = &ffi_type_uint8;
	e[i] = NULL;
	t->type = FFI_TYPE_STRUCT;
	t->elements = e;
	return t;
}

void jniwrap_ffi_type_free(ffi_type *t)
{
	if (t && t->type == FFI_TYPE_STRUCT)
		free(t);
}

/* ---- calls ---- */

#define ROUND8(x)	(((x) + 7) & ~7)
#define FEX		"com/jniwrapper/FunctionExecutionException"

/*
 * Decodes the argument elements of buf, calls fn (with obj first if
 * obj != NULL), stores the result into buf[0..resultSize).
 * Returns the low 32 bits of an integer result; throws on bad input.
 */
static jint jw_call(JNIEnv *env, void *fn, void *obj, jbyteArray data,
	jint resultSize, jintArray lens, jint retIdent)
{
	jint blen, nel = 0, *el = NULL, ret = 0;
	unsigned char *buf = NULL, *slots = NULL;
	ffi_type **types = NULL, *rtype = NULL;
	void **values = NULL;
	uint64_t rbuf_small[2];
	void *rbuf = rbuf_small;
	const char *err = NULL;
	int n = 0, k, i, e, off, soff, ssize = 0, extra = obj ? 1 : 0;
	int rcode = retIdent;
	ffi_cif cif;

	if (!fn) {
		jniwrap_throw(env, FEX, "invalid function handle");
		return 0;
	}
	if (!data || resultSize < 0) {
		jniwrap_throw(env, FEX, "invalid data buffer");
		return 0;
	}
	blen = (*env)->GetArrayLength(env, data);
	if (lens) {
		nel = (*env)->GetArrayLength(env, lens);
		el = malloc((nel + 1) * sizeof(jint));
		if (!el)
			goto oom;
		(*env)->GetIntArrayRegion(env, lens, 0, nel, el);
	}
	/* check that the elements fit */
	off = resultSize;
	for (i = 0; i < nel; i++) {
		if (el[i] < 0 || off + el[i] > blen) {
			err = "element outside data buffer";
			goto fail;
		}
		off += el[i];
	}
	if (resultSize > blen) {
		err = "result slot outside data buffer";
		goto fail;
	}
	buf = malloc(blen + 1);
	if (!buf)
		goto oom;
	(*env)->GetByteArrayRegion(env, data, 0, blen, (jbyte *)buf);

	/* element 0: argument count */
	off = resultSize;
	if (nel > 0) {
		n = (int)jniwrap_read_u(buf + off, el[0], 4);
		off += el[0];
	}
	if (n < 0 || n > nel) {
		err = "bad argument count";
		goto fail;
	}
	types = calloc(n + extra + 1, sizeof(ffi_type *));
	values = calloc(n + extra + 1, sizeof(void *));
	if (!types || !values)
		goto oom;
	if (obj) {
		types[0] = &ffi_type_pointer;
		values[0] = &obj;
	}
	/* arguments: type code [, length], value */
	e = 1;
	soff = 0;
	for (k = 0; k < n; k++) {
		int code, len, sz;

		if (e >= nel)
			goto bad;
		code = (int)jniwrap_read_u(buf + off, el[e], 4);
		off += el[e++];
		len = 0;
		if (code == JW_COMPLEX) {
			if (e >= nel)
				goto bad;
			len = (int)jniwrap_read_u(buf + off, el[e], 4);
			off += el[e++];
			if (len < 0 || len > 0x1000000)
				goto bad;
		}
		if (e >= nel || code < 0 || code > JW_COMPLEX)
			goto bad;
		/* copy into a zeroed slot of >= 8 bytes, rounded up to 8 */
		sz = el[e] > len ? el[e] : len;
		sz = ROUND8(sz < 8 ? 8 : sz);
		if (soff + sz > ssize) {
			unsigned char *ns;

			ssize = 2 * (soff + sz);
			if (!(ns = realloc(slots, ssize)))
				goto oom;
			slots = ns;
		}
		memset(slots + soff, 0, sz);
		memcpy(slots + soff, buf + off, el[e]);
		off += el[e++];
		types[k + extra] = jniwrap_ffi_type(code, len);
		if (!types[k + extra])
			goto oom;
		values[k + extra] = (void *)(intptr_t)soff;	/* offset for now */
		soff += sz;
	}
	for (k = 0; k < n; k++)
		values[k + extra] = slots + (intptr_t)values[k + extra];

	/* return type */
	if (resultSize == 0)
		rtype = &ffi_type_void;
	else {
		if (rcode != JW_FLOAT && rcode != JW_DOUBLE && resultSize > 8)
			rcode = JW_COMPLEX;	/* too big for an integer */
		rtype = jniwrap_ffi_type(rcode, resultSize);
		if (!rtype)
			goto oom;
		if (ROUND8(resultSize) > (int)sizeof(rbuf_small)) {
			rbuf = calloc(1, ROUND8(resultSize));
			if (!rbuf)
				goto oom;
		}
	}
	memset(rbuf_small, 0, sizeof(rbuf_small));
	if (ffi_prep_cif(&cif, FFI_DEFAULT_ABI, n + extra, rtype, types) != FFI_OK) {
		err = "ffi_prep_cif failed";
		goto fail;
	}
	ffi_call(&cif, FFI_FN(fn), rbuf, values);

	if (resultSize > 0) {
		int c = resultSize;

		if (rtype->type != FFI_TYPE_STRUCT && c > (int)rtype->size)
			c = rtype->size;
		memcpy(buf, rbuf, c);
		if (rcode == JW_REFERENCE || rcode == JW_CHAR || rcode == JW_INT64)
			ret = (jint)(uint32_t)*(uint64_t *)rbuf;
	}
	(*env)->SetByteArrayRegion(env, data, 0, blen, (jbyte *)buf);
	goto done;

bad:
	err = "bad argument encoding";
fail:
	jniwrap_throw(env, FEX, err);
	goto done;
oom:
	jniwrap_throw(env, "java/lang/OutOfMemoryError", "jniwrap call");
done:
	if (types)
		for (i = 0; i < n + extra; i++)
			jniwrap_ffi_type_free(types[i]);
	jniwrap_ffi_type_free(rtype);
	if (rbuf != rbuf_small)
		free(rbuf);
	free(types);
	free(values);
	free(slots);
	free(buf);
	free(el);
	return ret;
}

/* ---- com.jniwrapper.Function ---- */

JNIEXPORT jint JNICALL Java_com_jniwrapper_Function_loadFunc(JNIEnv *env,
	jclass cls, jint lib, jstring name)
{
	const char *s;
	void *h, *f = NULL;
	jint r = 0;

	if (!name) {
		jniwrap_throw(env, "com/jniwrapper/NoSuchFunctionException", "null");
		return 0;
	}
	s = (*env)->GetStringUTFChars(env, name, NULL);
	if (!s)
		return 0;
	h = jniwrap_lib_get(lib);
	if (h)
		f = dlsym(h, s);
	if (f)
		r = jniwrap_ptr_register(f);
	if (!r)
		jniwrap_throw(env, "com/jniwrapper/NoSuchFunctionException", s);
	(*env)->ReleaseStringUTFChars(env, name, s);
	return r;
}

JNIEXPORT void JNICALL Java_com_jniwrapper_Function_unloadFunc(JNIEnv *env,
	jclass cls, jint lib, jint func)
{
	/* entries are shared, nothing to do */
}

JNIEXPORT jint JNICALL Java_com_jniwrapper_Function_registerPointer(JNIEnv *env,
	jclass cls, jlong addr)
{
	return jniwrap_ptr_register((void *)(intptr_t)addr);
}

JNIEXPORT jint JNICALL Java_com_jniwrapper_Function_invokeCFunc(JNIEnv *env,
	jclass cls, jint lib, jint func, jbyte conv, jbyteArray data,
	jint dataSize, jint resultSize, jintArray lens, jint retIdent)
{
	return jw_call(env, jniwrap_ptr_get(func), NULL, data, resultSize,
		lens, retIdent);
}

JNIEXPORT jint JNICALL Java_com_jniwrapper_Function_invokeVirtualFunc(JNIEnv *env,
	jclass cls, jint objHandle, jint method, jbyte conv, jbyteArray data,
	jint dataSize, jint resultSize, jintArray lens, jint retIdent)
{
	void *obj = jniwrap_ptr_get(objHandle);
	void **vtbl;

	if (!obj || method < 0 || !(vtbl = *(void ***)obj)) {
		jniwrap_throw(env, FEX, "invalid object handle");
		return 0;
	}
	return jw_call(env, vtbl[method], obj, data, resultSize, lens, retIdent);
}

/* ---- com.jniwrapper.Library ---- */

JNIEXPORT jint JNICALL Java_com_jniwrapper_Library_nativeLoadLibrary(JNIEnv *env,
	jclass cls, jstring path)
{
	const char *s = NULL;
	void *h;
	jint r;

	if (path && !(s = (*env)->GetStringUTFChars(env, path, NULL)))
		return 0;
	h = dlopen(s, RTLD_NOW | RTLD_GLOBAL);
	if (s)
		(*env)->ReleaseStringUTFChars(env, path, s);
	if (!h) {
		const char *m = dlerror();
		jniwrap_throw(env, "java/lang/UnsatisfiedLinkError", m ? m : "dlopen failed");
		return 0;
	}
	r = jniwrap_table_add(&jniwrap_libs, h, 0);
	if (!r) {
		dlclose(h);
		jniwrap_throw(env, "java/lang/OutOfMemoryError", "library table");
	}
	return r;
}

JNIEXPORT void JNICALL Java_com_jniwrapper_Library_nativeUnloadLibrary(JNIEnv *env,
	jclass cls, jint handle)
{
	void *h = jniwrap_lib_get(handle);

	if (h) {
		jniwrap_table_clear(&jniwrap_libs, handle);
		dlclose(h);
	}
}

/* ---- com.jniwrapper.MemoryManager13 ---- */

#define MM(name)	Java_com_jniwrapper_MemoryManager13_##name

JNIEXPORT jlong JNICALL MM(allocate)(JNIEnv *env, jclass cls, jint size)
{
	void *p = size >= 0 ? calloc(1, size ? size : 1) : NULL;

	if (!p)
		jniwrap_throw(env, "java/lang/OutOfMemoryError", "native allocate");
	return (jlong)(intptr_t)p;
}

JNIEXPORT void JNICALL MM(free)(JNIEnv *env, jclass cls, jlong handle)
{
	free((void *)(intptr_t)handle);
}

JNIEXPORT jlong JNICALL MM(reallocate)(JNIEnv *env, jclass cls, jlong handle,
	jint size)
{
	void *p = size >= 0 ? realloc((void *)(intptr_t)handle, size ? size : 1) : NULL;

	if (!p)
		jniwrap_throw(env, "java/lang/OutOfMemoryError", "native reallocate");
	return (jlong)(intptr_t)p;
}

JNIEXPORT void JNICALL MM(writeByteArray)(JNIEnv *env, jclass cls, jlong handle,
	jint offset, jbyteArray b, jint start, jint length)
{
	/* Java -> native; JNI checks the array bounds */
	(*env)->GetByteArrayRegion(env, b, start, length,
		(jbyte *)(intptr_t)handle + offset);
}

JNIEXPORT void JNICALL MM(readByteArray)(JNIEnv *env, jclass cls, jlong handle,
	jint offset, jbyteArray b, jint start, jint length)
{
	(*env)->SetByteArrayRegion(env, b, start, length,
		(jbyte *)(intptr_t)handle + offset);
}

JNIEXPORT jobject JNICALL MM(newDirectBuffer)(JNIEnv *env, jclass cls,
	jlong address, jint length)
{
	return (*env)->NewDirectByteBuffer(env, (void *)(intptr_t)address, length);
}

JNIEXPORT jint JNICALL MM(strlen)(JNIEnv *env, jclass cls, jlong address)
{
	return address ? (jint)strlen((const char *)(intptr_t)address) : 0;
}

/* counts 2-byte units up to a 0 unit */
JNIEXPORT jint JNICALL MM(wcslen)(JNIEnv *env, jclass cls, jlong address)
{
	const uint16_t *p = (const uint16_t *)(intptr_t)address;
	jint n = 0;

	if (p)
		while (p[n])
			n++;
	return n;
}
