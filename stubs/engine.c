/*
 * Stand-in for the native engine, not the engine itself: it answers the Native* methods that the
 * Java layer calls back (App, UIView, HTTPConnectionImpl) and reports each call on System.out.
 * The certificate chooser takes the first certificate offered.
 */
#include <jni.h>
#include <stdio.h>

static void report(JNIEnv *env, const char *line)
{
	jclass system = (*env)->FindClass(env, "java/lang/System");
	jfieldID outField = (*env)->GetStaticFieldID(env, system, "out", "Ljava/io/PrintStream;");
	jobject out = (*env)->GetStaticObjectField(env, system, outField);
	jclass printStream = (*env)->GetObjectClass(env, out);
	jmethodID println = (*env)->GetMethodID(env, printStream, "println", "(Ljava/lang/String;)V");
	(*env)->CallVoidMethod(env, out, println, (*env)->NewStringUTF(env, line));
}

JNIEXPORT void JNICALL Java_com_e1c_mobile_App_NativeAppInit(JNIEnv *env, jclass cls, jobject arg)
{
	report(env, "engine: NativeAppInit");
}

JNIEXPORT void JNICALL Java_com_e1c_mobile_UIView_NativeOnAnimationEnd(JNIEnv *env, jclass cls,
		jlong id, jboolean finished)
{
	char line[96];
	snprintf(line, sizeof line, "engine: NativeOnAnimationEnd %lld %s", (long long) id,
			finished ? "true" : "false");
	report(env, line);
}

JNIEXPORT jint JNICALL Java_com_e1c_mobile_HTTPConnectionImpl_NativeChooseClientCertificate(
		JNIEnv *env, jclass cls, jlong handle, jobjectArray certificates)
{
	char line[96];
	snprintf(line, sizeof line, "engine: NativeChooseClientCertificate %lld %d", (long long) handle,
			(int) (*env)->GetArrayLength(env, certificates));
	report(env, line);
	return 0;
}
