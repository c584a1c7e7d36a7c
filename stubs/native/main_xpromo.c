/* Stand-in for the game engine's (libmain) callbacks of the cross-promotion adapters: each logs what it received. */
#include "stub.h"

JNIEXPORT void JNICALL Java_com_g5e_xpromo_PushwooshBloatware_gotHardwareID(JNIEnv *env, jobject self, jstring id)
{
	char buf[256];
	stub_log(env, "PushwooshBloatware.gotHardwareID(%s)", stub_str(env, id, buf, sizeof buf));
}

JNIEXPORT void JNICALL Java_com_g5e_xpromo_SwrveBloatware_onEvent(JNIEnv *env, jobject self, jstring type, jstring action)
{
	char t[256], a[1024];
	stub_log(env, "SwrveBloatware.onEvent(%s, %s)", stub_str(env, type, t, sizeof t), stub_str(env, action, a, sizeof a));
}
