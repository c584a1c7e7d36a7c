/* Stand-in for the native KD runtime (libmain and libxpromo both carry it): logs what the Java side hands on. */
#include "stub.h"
#include <string.h>

JNIEXPORT void JNICALL Java_com_g5e_KDNativeContext_nativeStart(JNIEnv *env, jobject self, jobject context)
{
	stub_log(env, "KDNativeContext.start(%s)", context != NULL ? "context" : "null");
}

JNIEXPORT void JNICALL Java_com_g5e_KDNativeContext_nativeStop(JNIEnv *env, jobject self)
{
	stub_log(env, "KDNativeContext.stop()");
}

JNIEXPORT void JNICALL Java_com_g5e_KDNativeContext_nativeActivityResult(JNIEnv *env, jobject self, jint requestCode, jint resultCode, jobject data)
{
	stub_log(env, "KDNativeContext.onActivityResult(%d, %d, %s)", requestCode, resultCode, data != NULL ? "intent" : "null");
}

JNIEXPORT void JNICALL Java_com_g5e_KDNativeContext_nativeRequestPermissionsResult(JNIEnv *env, jobject self, jint requestCode, jobjectArray permissions, jintArray grantResults)
{
	jsize count = grantResults != NULL ? (*env)->GetArrayLength(env, grantResults) : 0;
	jint results[64] = {0};
	if (count > 64) count = 64;
	if (count > 0) (*env)->GetIntArrayRegion(env, grantResults, 0, count, results);
	char line[512] = "";
	for (jsize i = 0; i < count; ++i)
		snprintf(line + strlen(line), sizeof line - strlen(line), "%s%d", i ? "," : "", results[i]);
	stub_log(env, "KDNativeContext.onRequestPermissionsResult(%d, [%s])", requestCode, line);
}

JNIEXPORT void JNICALL Java_com_g5e_KDNativeNotification_nativeInit(JNIEnv *env, jclass clazz, jobject activity)
{
	stub_log(env, "KDNativeNotification.init(%s)", activity != NULL ? "activity" : "null");
}
