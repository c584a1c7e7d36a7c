/* Stand-in for the cross-promotion library (libxpromo), which is not rebuilt: each JNI function logs what it received. */
#include "stub.h"

JNIEXPORT void JNICALL Java_com_g5e_xpromo_IsolatedHelperService_nativeCreate(JNIEnv *env, jobject self)
{
	stub_log(env, "IsolatedHelperService.nativeCreate()");
}

JNIEXPORT void JNICALL Java_com_g5e_xpromo_IsolatedHelperService_nativeDestroy(JNIEnv *env, jobject self)
{
	stub_log(env, "IsolatedHelperService.nativeDestroy()");
}

/* With no cross-promotion server here there is no playground: an empty JSON object. */
JNIEXPORT jstring JNICALL Java_com_g5e_xpromo_IsolatedHelperService_00024Impl_getPlaygroundJson(JNIEnv *env, jobject self)
{
	stub_log(env, "IHelperService.getPlaygroundJson()");
	return (*env)->NewStringUTF(env, "{}");
}

JNIEXPORT jboolean JNICALL Java_com_g5e_xpromo_IsolatedHelperService_00024Impl_sendReport(JNIEnv *env, jobject self, jstring filename, jstring data)
{
	char name[256], line[1024];
	stub_log(env, "IHelperService.sendReport(%s, %s)", stub_str(env, filename, name, sizeof name), stub_str(env, data, line, sizeof line));
	return JNI_TRUE;
}
