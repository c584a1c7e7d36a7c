/* Stand-in for the game's native engine (libmain), which is not rebuilt: each JNI function logs what it received. */
#include "stub.h"
#include <string.h>

JNIEXPORT void JNICALL Java_com_g5e_KDNativeActivity_onCreateNative(JNIEnv *env, jobject self, jobjectArray arguments)
{
	char line[1024] = "", arg[256];
	jsize count = (*env)->GetArrayLength(env, arguments);
	for (jsize i = 0; i < count; ++i)
	{
		stub_str(env, (jstring) (*env)->GetObjectArrayElement(env, arguments, i), arg, sizeof arg);
		snprintf(line + strlen(line), sizeof line - strlen(line), "%s%s", i ? " " : "", arg);
	}
	stub_log(env, "KDNativeActivity.onCreateNative(%s)", line);
}

JNIEXPORT void JNICALL Java_com_g5e_KDNativeActivity_onDestroyNative(JNIEnv *env, jobject self)
{
	stub_log(env, "KDNativeActivity.onDestroyNative()");
}

JNIEXPORT void JNICALL Java_com_g5e_KDNativeActivity_onPauseNative(JNIEnv *env, jobject self)
{
	stub_log(env, "KDNativeActivity.onPauseNative()");
}

JNIEXPORT void JNICALL Java_com_g5e_KDNativeActivity_onResumeNative(JNIEnv *env, jobject self)
{
	stub_log(env, "KDNativeActivity.onResumeNative()");
}
