/*
 * jniwrap.h - declarations shared by the native files of the jniwrap library.
 */
#ifndef JNIWRAP_H
#define JNIWRAP_H

#include <jni.h>
#include <ffi.h>
#include <dlfcn.h>
#include <pthread.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

/* Type codes of the argument encoding (see CallbackLayout) */
#define JW_REFERENCE	0
#define JW_CHAR		1
#define JW_INT64	2
#define JW_FLOAT	3
#define JW_DOUBLE	4
#define JW_COMPLEX	5

/* Growable table of pointers guarded by a mutex */
typedef struct {
	void **v;
	int n;		/* used entries, including the unused slot 0 */
	int cap;
	pthread_mutex_t mu;
} jw_table;

/* Helpers shared by the native files */
extern JavaVM *jniwrap_vm;
int jniwrap_table_add(jw_table *t, void *p, int dedup);
void *jniwrap_table_get(jw_table *t, int idx);
void jniwrap_table_clear(jw_table *t, int idx);
int jniwrap_ptr_register(void *p);
void *jniwrap_ptr_get(int idx);
void *jniwrap_lib_get(int idx);
ffi_type *jniwrap_ffi_type(int code, int len);
void jniwrap_ffi_type_free(ffi_type *t);
void jniwrap_throw(JNIEnv *env, const char *cls, const char *msg);
uint64_t jniwrap_read_u(const unsigned char *p, int len, int max);

extern jw_table jniwrap_ptrs;
extern jw_table jniwrap_libs;

#endif
