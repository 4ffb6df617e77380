/*
 * Stand-in for libttf2, the game's native engine, which is not rebuilt here.
 * Each native method that the Java side calls logs its name and arguments through
 * android.util.Log.i under the tag "ttf2" (a null object is logged as null), and does nothing else.
 */
#include <jni.h>
#include <stdio.h>

#define SIZE 4096

static void say(JNIEnv *env, const char *msg) {
	jclass log = (*env)->FindClass(env, "android/util/Log");
	jmethodID i = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
	jstring tag = (*env)->NewStringUTF(env, "ttf2");
	jstring text = (*env)->NewStringUTF(env, msg);
	(*env)->CallStaticIntMethod(env, log, i, tag, text);
	(*env)->DeleteLocalRef(env, text);
	(*env)->DeleteLocalRef(env, tag);
	(*env)->DeleteLocalRef(env, log);
}

/* String.valueOf(obj) into buf. */
static const char *text(JNIEnv *env, jobject obj, char *buf) {
	jclass string = (*env)->FindClass(env, "java/lang/String");
	jmethodID valueOf = (*env)->GetStaticMethodID(env, string, "valueOf", "(Ljava/lang/Object;)Ljava/lang/String;");
	jstring s = (jstring) (*env)->CallStaticObjectMethod(env, string, valueOf, obj);
	const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
	snprintf(buf, SIZE, "%s", chars);
	(*env)->ReleaseStringUTFChars(env, s, chars);
	(*env)->DeleteLocalRef(env, s);
	(*env)->DeleteLocalRef(env, string);
	return buf;
}

#define NO_ARGS(prefix, jname, name) \
	JNIEXPORT void JNICALL prefix##jname(JNIEnv *env, jclass c) { say(env, name "()"); }

#define GL_AND_LIFECYCLE(prefix) \
	NO_ARGS(prefix, native_1gl_1render, "native_gl_render") \
	NO_ARGS(prefix, native_1gl_1resume, "native_gl_resume") \
	NO_ARGS(prefix, native_1resume, "native_resume") \
	NO_ARGS(prefix, native_1pause, "native_pause") \
	JNIEXPORT void JNICALL prefix##native_1gl_1resize(JNIEnv *env, jclass c, jint w, jint h) { \
		char msg[SIZE]; \
		snprintf(msg, SIZE, "native_gl_resize(%d, %d)", w, h); \
		say(env, msg); \
	} \
	JNIEXPORT void JNICALL prefix##native_1on_1touch(JNIEnv *env, jclass c, jint type, jfloat x, jfloat y) { \
		char msg[SIZE]; \
		snprintf(msg, SIZE, "native_on_touch(%d, %.1f, %.1f)", type, x, y); \
		say(env, msg); \
	}

GL_AND_LIFECYCLE(Java_com_cyreria_ttf2_GlTTF2View_)
GL_AND_LIFECYCLE(Java_com_lansaria_ttf2_NativeBridge_)

NO_ARGS(Java_com_lansaria_ttf2_NativeBridge_, native_1back_1pressed, "native_back_pressed")
NO_ARGS(Java_com_lansaria_ttf2_NativeBridge_, onAlarmTimer, "onAlarmTimer")
NO_ARGS(Java_com_lansaria_ttf2_AmazonGameCircle_, GameCircleInited, "GameCircleInited")

JNIEXPORT void JNICALL Java_com_cyreria_ttf2_GlTTF2View_native_1start(JNIEnv *env, jclass c,
		jstring path, jobject assets, jstring dataDir, jstring locale) {
	char msg[SIZE], a[SIZE], b[SIZE], d[SIZE], e[SIZE];
	snprintf(msg, SIZE, "native_start(%s, %s, %s, %s)", text(env, path, a), text(env, assets, b),
			text(env, dataDir, d), text(env, locale, e));
	say(env, msg);
}

JNIEXPORT void JNICALL Java_com_lansaria_ttf2_NativeBridge_native_1start(JNIEnv *env, jclass c,
		jstring path, jobject assets, jstring filesDir, jstring locale, jstring phone) {
	char msg[SIZE], a[SIZE], b[SIZE], d[SIZE], e[SIZE], f[SIZE];
	snprintf(msg, SIZE, "native_start(%s, %s, %s, %s, %s)", text(env, path, a), text(env, assets, b),
			text(env, filesDir, d), text(env, locale, e), text(env, phone, f));
	say(env, msg);
}

JNIEXPORT void JNICALL Java_com_lansaria_ttf2_NativeBridge_native_1google_1buy_1result(JNIEnv *env, jclass c,
		jint id, jint state) {
	char msg[SIZE];
	snprintf(msg, SIZE, "native_google_buy_result(%d, %d)", id, state);
	say(env, msg);
}

JNIEXPORT void JNICALL Java_com_lansaria_ttf2_NativeBridge_nativeInitBitmapDC(JNIEnv *env, jclass c,
		jint width, jint height, jbyteArray pixels) {
	char msg[SIZE];
	snprintf(msg, SIZE, "nativeInitBitmapDC(%d, %d, %d)", width, height,
			pixels == NULL ? 0 : (int) (*env)->GetArrayLength(env, pixels));
	say(env, msg);
}

JNIEXPORT void JNICALL Java_com_lansaria_ttf2_NativeBridge_fbInviteEnd(JNIEnv *env, jclass c, jobjectArray args) {
	char msg[SIZE], item[SIZE];
	int n = snprintf(msg, SIZE, "fbInviteEnd([");
	jsize count = args == NULL ? 0 : (*env)->GetArrayLength(env, args);
	for (jsize i = 0; i < count && n < SIZE; i++) {
		jobject element = (*env)->GetObjectArrayElement(env, args, i);
		n += snprintf(msg + n, SIZE - n, "%s%s", i > 0 ? ", " : "", text(env, element, item));
		(*env)->DeleteLocalRef(env, element);
	}
	if (n < SIZE)
		snprintf(msg + n, SIZE - n, "])");
	say(env, msg);
}
