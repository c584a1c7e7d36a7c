/* Stand-in for the game engine's (libmain) Facebook callbacks: each logs what it received. */
#include "stub.h"

JNIEXPORT void JNICALL Java_com_gardeza_engine_KissEngineRenderer_nativeFacebookDidLogin(JNIEnv *env, jclass cls)
{
	stub_log(env, "nativeFacebookDidLogin()");
}

JNIEXPORT void JNICALL Java_com_gardeza_engine_KissEngineRenderer_nativeFacebookDidLogout(JNIEnv *env, jclass cls)
{
	stub_log(env, "nativeFacebookDidLogout()");
}

JNIEXPORT void JNICALL Java_com_gardeza_engine_KissEngineRenderer_nativeFacebookPosted(JNIEnv *env, jclass cls, jstring id)
{
	char buf[256];
	stub_log(env, "nativeFacebookPosted(%s)", stub_str(env, id, buf, sizeof buf));
}
