/* Stand-in for the Kiss engine's JNI functions in libmain: each logs what it received; nativeQueryFile serves plain files of the data folder. */
#include "stub.h"
#include <sys/stat.h>

static char data_dir[1024] = ".";

#define KISS(name) JNIEXPORT void JNICALL Java_com_gardeza_engine_KissEngineRenderer_##name

KISS(nativeLog)(JNIEnv *env, jclass clazz, jstring message)
{
	char text[1800];
	stub_log(env, "Kiss: %s", stub_str(env, message, text, sizeof text));
}

KISS(nativeInit)(JNIEnv *env, jclass clazz, jint w, jint h, jstring soundDriver, jstring apkPath, jstring binDir, jstring dataDir,
	jint dataDirUsesExternalStorage, jstring leDir, jstring nookToken, jboolean bnAvailable, jstring storeId, jstring bnsdkVer)
{
	char sound[64], apk[256], bin[256], le[256], nook[64], store[128], bnsdk[64];
	stub_str(env, dataDir, data_dir, sizeof data_dir);
	stub_log(env, "nativeInit(%d, %d, %s, %s, %s, %s, %d, %s, %s, %d, %s, %s)", w, h, stub_str(env, soundDriver, sound, sizeof sound),
		stub_str(env, apkPath, apk, sizeof apk), stub_str(env, binDir, bin, sizeof bin), data_dir, dataDirUsesExternalStorage,
		stub_str(env, leDir, le, sizeof le), stub_str(env, nookToken, nook, sizeof nook), bnAvailable,
		stub_str(env, storeId, store, sizeof store), stub_str(env, bnsdkVer, bnsdk, sizeof bnsdk));
}

KISS(nativeResize)(JNIEnv *env, jclass clazz, jobject eng, jint w, jint h, jint keepaspectratio)
{
	stub_log(env, "nativeResize(%d, %d, %d)", w, h, keepaspectratio);
}

KISS(nativeRender)(JNIEnv *env, jclass clazz) { stub_log(env, "nativeRender()"); }
KISS(nativeDone)(JNIEnv *env, jclass clazz) { stub_log(env, "nativeDone()"); }
KISS(nativePause)(JNIEnv *env, jclass clazz) { stub_log(env, "nativePause()"); }
KISS(nativeResume)(JNIEnv *env, jclass clazz) { stub_log(env, "nativeResume()"); }
KISS(nativeIAPFinishProducts)(JNIEnv *env, jclass clazz) { stub_log(env, "nativeIAPFinishProducts()"); }

KISS(nativeKey)(JNIEnv *env, jclass clazz, jint down, jint code, jint charc)
{
	stub_log(env, "nativeKey(%d, %d, %d)", down, code, charc);
}

KISS(nativeIAPAddProduct)(JNIEnv *env, jclass clazz, jstring bazaarId, jstring ident)
{
	char id[256], product[256];
	stub_log(env, "nativeIAPAddProduct(%s, %s)", stub_str(env, bazaarId, id, sizeof id), stub_str(env, ident, product, sizeof product));
}

KISS(nativeIAPFinished)(JNIEnv *env, jclass clazz, jstring id, jstring receipt)
{
	char product[256], text[1024];
	stub_log(env, "nativeIAPFinished(%s, %s)", stub_str(env, id, product, sizeof product), stub_str(env, receipt, text, sizeof text));
}

JNIEXPORT void JNICALL Java_com_gardeza_engine_KissEngineMovie_VideoSkipped(JNIEnv *env, jclass clazz)
{
	stub_log(env, "VideoSkipped()");
}

/* A plain file under the data folder, whole; length 0 when there is none. */
JNIEXPORT jobject JNICALL Java_com_gardeza_engine_KissEngineRenderer_nativeQueryFile(JNIEnv *env, jclass clazz, jstring path)
{
	char name[1024], file[2048];
	struct stat st;
	snprintf(file, sizeof file, "%s/%s", data_dir, stub_str(env, path, name, sizeof name));
	jlong length = stat(file, &st) == 0 && S_ISREG(st.st_mode) ? (jlong) st.st_size : 0;
	stub_log(env, "nativeQueryFile(%s) -> %s, 0, %lld", name, file, (long long) length);
	jclass type = (*env)->FindClass(env, "com/gardeza/engine/KissFileDescription");
	jobject descr = (*env)->NewObject(env, type, (*env)->GetMethodID(env, type, "<init>", "()V"));
	(*env)->SetObjectField(env, descr, (*env)->GetFieldID(env, type, "filename", "Ljava/lang/String;"), (*env)->NewStringUTF(env, file));
	(*env)->SetLongField(env, descr, (*env)->GetFieldID(env, type, "offset", "J"), 0);
	(*env)->SetLongField(env, descr, (*env)->GetFieldID(env, type, "length", "J"), length);
	return descr;
}
