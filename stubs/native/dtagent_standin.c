/*
 * A stand-in for the native agent library ("dtagent") that the agent's Java side is loaded by.
 * It is no agent: it implements only the static natives that the Java side writes its events
 * through (BufferManager, EventBuffer, EventSender) plus AgentNative.getMetadataProperties and
 * AgentNative.getLibraryStatus, and keeps every event handed to it in memory, where
 * com.dynatrace.diagnostics.agent.standin.StandInEvents reads them. The rest of AgentNative is
 * stood in for in Java by com.dynatrace.diagnostics.agent.standin.StandInAgentNative.
 *
 * Kept events: a sequence of records, each [int type][int length][length bytes], big-endian.
 * A record committed through BufferManager.releaseBuffer has the event type passed to
 * requestBuffer and the bytes the EventBuffer puts wrote (big-endian). The events EventSender
 * sends natively are kept as records of their arguments: 1 method entry (methodId, serialNo,
 * tickCount, cpuTime, tagId, tagHopCount), 2 method exit (serialNo, tickCount, cpuTime,
 * tagHopCount), 36 link and 37 asynchronous link (tagId, tagHopCount), and end path under the
 * stand-in's own type 100 (tagId, skippedEvents). A buffer holds at most bufferSize bytes
 * (default 8192, StandInEvents.setBufferSize); a put beyond it throws BufferOverflowException.
 *
 * Build: stubs/native/build.sh [output dir], which runs
 *   gcc -shared -fPIC -O2 -I$JAVA_HOME/include -I$JAVA_HOME/include/linux -o OUT/libdtagent.so dtagent_standin.c -lpthread
 */
#include <jni.h>
#include <pthread.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

#define END_PATH_EVENT 100

typedef struct {
	jint type;
	jint len;
	jint cap;
	unsigned char data[];
} buffer_t;

static pthread_mutex_t store_lock = PTHREAD_MUTEX_INITIALIZER;
static unsigned char *store = NULL;
static size_t store_len = 0, store_cap = 0;
static jint skipped_events = 0;
static jint buffer_size = 8192;

static void be32(unsigned char *p, uint32_t v) {
	p[0] = (unsigned char) (v >> 24); p[1] = (unsigned char) (v >> 16);
	p[2] = (unsigned char) (v >> 8); p[3] = (unsigned char) v;
}

static void be64(unsigned char *p, uint64_t v) {
	be32(p, (uint32_t) (v >> 32));
	be32(p + 4, (uint32_t) v);
}

/* Appends one record to the kept events. */
static int store_record(jint type, const unsigned char *bytes, jint len) {
	int ok = 1;
	pthread_mutex_lock(&store_lock);
	size_t need = store_len + 8 + (size_t) len;
	if (need > store_cap) {
		size_t cap = store_cap ? store_cap : 65536;
		while (cap < need) cap *= 2;
		unsigned char *grown = realloc(store, cap);
		if (grown == NULL) {
			ok = 0;
		} else {
			store = grown;
			store_cap = cap;
		}
	}
	if (ok) {
		be32(store + store_len, (uint32_t) type);
		be32(store + store_len + 4, (uint32_t) len);
		memcpy(store + store_len + 8, bytes, (size_t) len);
		store_len = need;
	}
	pthread_mutex_unlock(&store_lock);
	return ok;
}

/* Room for n more bytes, or a pending BufferOverflowException and NULL. */
static unsigned char *reserve(JNIEnv *env, jlong handle, jint n) {
	buffer_t *b = (buffer_t *) (intptr_t) handle;
	if (b->len + n > b->cap) {
		jclass c = (*env)->FindClass(env, "com/dynatrace/diagnostics/agent/BufferOverflowException");
		if (c != NULL) (*env)->ThrowNew(env, c, "event buffer full");
		return NULL;
	}
	unsigned char *p = b->data + b->len;
	b->len += n;
	return p;
}

#define AGENT(name) Java_com_dynatrace_diagnostics_agent_##name
#define STANDIN(name) Java_com_dynatrace_diagnostics_agent_standin_StandInEvents_##name

/* ---- BufferManager ---- */

JNIEXPORT jlong JNICALL AGENT(BufferManager_requestBuffer)(JNIEnv *env, jclass cls, jint type) {
	buffer_t *b = malloc(sizeof(buffer_t) + (size_t) buffer_size);
	if (b == NULL) return 0;
	b->type = type;
	b->len = 0;
	b->cap = buffer_size;
	return (jlong) (intptr_t) b;
}

JNIEXPORT void JNICALL AGENT(BufferManager_releaseBuffer)(JNIEnv *env, jclass cls, jlong handle) {
	buffer_t *b = (buffer_t *) (intptr_t) handle;
	store_record(b->type, b->data, b->len);
	free(b);
}

JNIEXPORT void JNICALL AGENT(BufferManager_revertBuffer)(JNIEnv *env, jclass cls, jlong handle) {
	free((buffer_t *) (intptr_t) handle);
}

/* ---- EventBuffer ---- */

JNIEXPORT void JNICALL AGENT(EventBuffer_put)(JNIEnv *env, jclass cls, jlong h, jbyte v) {
	unsigned char *p = reserve(env, h, 1);
	if (p) p[0] = (unsigned char) v;
}

JNIEXPORT void JNICALL AGENT(EventBuffer_put2)(JNIEnv *env, jclass cls, jlong h, jbyte v1, jbyte v2) {
	unsigned char *p = reserve(env, h, 2);
	if (p) { p[0] = (unsigned char) v1; p[1] = (unsigned char) v2; }
}

JNIEXPORT void JNICALL AGENT(EventBuffer_put3)(JNIEnv *env, jclass cls, jlong h, jbyte v1, jbyte v2, jbyte v3) {
	unsigned char *p = reserve(env, h, 3);
	if (p) { p[0] = (unsigned char) v1; p[1] = (unsigned char) v2; p[2] = (unsigned char) v3; }
}

JNIEXPORT void JNICALL AGENT(EventBuffer_putShort)(JNIEnv *env, jclass cls, jlong h, jshort v) {
	unsigned char *p = reserve(env, h, 2);
	if (p) { p[0] = (unsigned char) ((uint16_t) v >> 8); p[1] = (unsigned char) v; }
}

JNIEXPORT void JNICALL AGENT(EventBuffer_putChar)(JNIEnv *env, jclass cls, jlong h, jchar v) {
	unsigned char *p = reserve(env, h, 2);
	if (p) { p[0] = (unsigned char) (v >> 8); p[1] = (unsigned char) v; }
}

JNIEXPORT void JNICALL AGENT(EventBuffer_putCharChar)(JNIEnv *env, jclass cls, jlong h, jchar v1, jchar v2) {
	unsigned char *p = reserve(env, h, 4);
	if (p) { p[0] = (unsigned char) (v1 >> 8); p[1] = (unsigned char) v1; p[2] = (unsigned char) (v2 >> 8); p[3] = (unsigned char) v2; }
}

JNIEXPORT void JNICALL AGENT(EventBuffer_putInt)(JNIEnv *env, jclass cls, jlong h, jint v) {
	unsigned char *p = reserve(env, h, 4);
	if (p) be32(p, (uint32_t) v);
}

JNIEXPORT void JNICALL AGENT(EventBuffer_putInt2)(JNIEnv *env, jclass cls, jlong h, jint v1, jint v2) {
	unsigned char *p = reserve(env, h, 8);
	if (p) { be32(p, (uint32_t) v1); be32(p + 4, (uint32_t) v2); }
}

JNIEXPORT void JNICALL AGENT(EventBuffer_putInt3)(JNIEnv *env, jclass cls, jlong h, jint v1, jint v2, jint v3) {
	unsigned char *p = reserve(env, h, 12);
	if (p) { be32(p, (uint32_t) v1); be32(p + 4, (uint32_t) v2); be32(p + 8, (uint32_t) v3); }
}

JNIEXPORT void JNICALL AGENT(EventBuffer_putLong)(JNIEnv *env, jclass cls, jlong h, jlong v) {
	unsigned char *p = reserve(env, h, 8);
	if (p) be64(p, (uint64_t) v);
}

JNIEXPORT void JNICALL AGENT(EventBuffer_putLong2)(JNIEnv *env, jclass cls, jlong h, jlong v1, jlong v2) {
	unsigned char *p = reserve(env, h, 16);
	if (p) { be64(p, (uint64_t) v1); be64(p + 8, (uint64_t) v2); }
}

JNIEXPORT void JNICALL AGENT(EventBuffer_putFloat)(JNIEnv *env, jclass cls, jlong h, jfloat v) {
	uint32_t bits;
	memcpy(&bits, &v, 4);
	unsigned char *p = reserve(env, h, 4);
	if (p) be32(p, bits);
}

JNIEXPORT void JNICALL AGENT(EventBuffer_putDouble)(JNIEnv *env, jclass cls, jlong h, jdouble v) {
	uint64_t bits;
	memcpy(&bits, &v, 8);
	unsigned char *p = reserve(env, h, 8);
	if (p) be64(p, bits);
}

JNIEXPORT void JNICALL AGENT(EventBuffer_skip)(JNIEnv *env, jclass cls, jlong h, jint length) {
	unsigned char *p = reserve(env, h, length);
	if (p) memset(p, 0, (size_t) length);
}

/* Reserves an int and returns its address, which fixupInt later fills. */
JNIEXPORT jlong JNICALL AGENT(EventBuffer_skipInt)(JNIEnv *env, jclass cls, jlong h) {
	unsigned char *p = reserve(env, h, 4);
	if (p == NULL) return 0;
	memset(p, 0, 4);
	return (jlong) (intptr_t) p;
}

JNIEXPORT void JNICALL AGENT(EventBuffer_fixupInt)(JNIEnv *env, jclass cls, jlong pos, jint v) {
	be32((unsigned char *) (intptr_t) pos, (uint32_t) v);
}

/* ---- EventSender ---- */

JNIEXPORT void JNICALL AGENT(EventSender_incrementSkippedEvents)(JNIEnv *env, jclass cls, jint type) {
	pthread_mutex_lock(&store_lock);
	skipped_events++;
	pthread_mutex_unlock(&store_lock);
}

static jboolean store_ints(jint type, jint a, jint b) {
	unsigned char rec[8];
	be32(rec, (uint32_t) a);
	be32(rec + 4, (uint32_t) b);
	return store_record(type, rec, 8) ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL AGENT(EventSender_addInsertLinkEvent)(JNIEnv *env, jclass cls, jint tagId, jint hops) {
	return store_ints(36, tagId, hops);
}

JNIEXPORT jboolean JNICALL AGENT(EventSender_addInsertAsyncLinkEvent)(JNIEnv *env, jclass cls, jint tagId, jint hops) {
	return store_ints(37, tagId, hops);
}

JNIEXPORT jboolean JNICALL AGENT(EventSender_addEndPathEvent)(JNIEnv *env, jclass cls, jint tagId, jint skipped) {
	return store_ints(END_PATH_EVENT, tagId, skipped);
}

JNIEXPORT jboolean JNICALL AGENT(EventSender_addMethodEntryEventNative)(JNIEnv *env, jobject self, jint methodId, jint serialNo,
		jlong tickCount, jlong cpuTime, jint tagId, jint hops) {
	unsigned char rec[32];
	be32(rec, (uint32_t) methodId);
	be32(rec + 4, (uint32_t) serialNo);
	be64(rec + 8, (uint64_t) tickCount);
	be64(rec + 16, (uint64_t) cpuTime);
	be32(rec + 24, (uint32_t) tagId);
	be32(rec + 28, (uint32_t) hops);
	return store_record(1, rec, 32) ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL AGENT(EventSender_addMethodExitNative)(JNIEnv *env, jobject self, jint serialNo, jlong tickCount,
		jlong cpuTime, jint hops) {
	unsigned char rec[24];
	be32(rec, (uint32_t) serialNo);
	be64(rec + 4, (uint64_t) tickCount);
	be64(rec + 12, (uint64_t) cpuTime);
	be32(rec + 20, (uint32_t) hops);
	return store_record(2, rec, 24) ? JNI_TRUE : JNI_FALSE;
}

/* ---- AgentNative (the parts a stand-in instance cannot take) ---- */

/* The stand-in has no version properties to add. */
JNIEXPORT void JNICALL AGENT(AgentNative_getMetadataProperties)(JNIEnv *env, jclass cls) {
}

/* 1: loaded once (0 would mean loaded twice from different places). */
JNIEXPORT jint JNICALL AGENT(AgentNative_getLibraryStatus)(JNIEnv *env, jclass cls) {
	return 1;
}

/* ---- reading the kept events ---- */

/* The records kept since the last call, which are then dropped. */
JNIEXPORT jbyteArray JNICALL STANDIN(drain)(JNIEnv *env, jclass cls) {
	pthread_mutex_lock(&store_lock);
	jbyteArray result = (*env)->NewByteArray(env, (jsize) store_len);
	if (result != NULL) {
		(*env)->SetByteArrayRegion(env, result, 0, (jsize) store_len, (const jbyte *) store);
		store_len = 0;
	}
	pthread_mutex_unlock(&store_lock);
	return result;
}

JNIEXPORT jint JNICALL STANDIN(skippedEvents)(JNIEnv *env, jclass cls) {
	pthread_mutex_lock(&store_lock);
	jint n = skipped_events;
	pthread_mutex_unlock(&store_lock);
	return n;
}

JNIEXPORT void JNICALL STANDIN(setBufferSize)(JNIEnv *env, jclass cls, jint size) {
	buffer_size = size;
}
