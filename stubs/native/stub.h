/* Shared helper of the native engine stand-ins: writes what a JNI call received through android.util.Log. */
#ifndef STUB_H
#define STUB_H

#include <jni.h>
#include <stdarg.h>
#include <stdio.h>

/* Logs one line with tag "native" through android.util.Log.i. */
static void stub_log(JNIEnv *env, const char *fmt, ...)
{
	char line[2048];
	va_list args;
	va_start(args, fmt);
	vsnprintf(line, sizeof line, fmt, args);
	va_end(args);
	jclass log = (*env)->FindClass(env, "android/util/Log");
	jmethodID info = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
	(*env)->CallStaticIntMethod(env, log, info, (*env)->NewStringUTF(env, "native"), (*env)->NewStringUTF(env, line));
}

/* Copies a Java string into buf ("(null)" for null) and returns buf. */
static const char *stub_str(JNIEnv *env, jstring s, char *buf, size_t size)
{
	if (s == NULL)
	{
		snprintf(buf, size, "(null)");
		return buf;
	}
	const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
	snprintf(buf, size, "%s", chars);
	(*env)->ReleaseStringUTFChars(env, s, chars);
	return buf;
}

#endif
