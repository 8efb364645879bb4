/*
 * Stand-in for the game's native library GameLauncher: GameActivity's natives and those of
 * com.obtarel.wrapper. Each prints one line, its name and arguments, on Java's System.out.
 * nativeGetSessionId gives back the session of the last nativeLoginComplete, and
 * nativeIsSupportFunction answers true for "exit" while the plug-ins are loaded.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>

static char session[512];
static int pluginsLoaded;

/* Appends a Java string to the line, "null" for null. */
static void add(JNIEnv *env, char *line, size_t size, jstring s) {
	const char *text = s ? (*env)->GetStringUTFChars(env, s, NULL) : "null";
	size_t len = strlen(line);
	snprintf(line + len, size - len, "%s%s", line[len - 1] == '(' ? "" : ", ", text);
	if (s) (*env)->ReleaseStringUTFChars(env, s, text);
}

static void say(JNIEnv *env, const char *line) {
	jclass system = (*env)->FindClass(env, "java/lang/System");
	jfieldID outId = (*env)->GetStaticFieldID(env, system, "out", "Ljava/io/PrintStream;");
	jobject out = (*env)->GetStaticObjectField(env, system, outId);
	jclass stream = (*env)->GetObjectClass(env, out);
	jmethodID println = (*env)->GetMethodID(env, stream, "println", "(Ljava/lang/String;)V");
	(*env)->CallVoidMethod(env, out, println, (*env)->NewStringUTF(env, line));
}

static void addInt(char *line, size_t size, int value) {
	size_t len = strlen(line);
	snprintf(line + len, size - len, "%s%d", line[len - 1] == '(' ? "" : ", ", value);
}

/* Closes the argument list and prints the line. */
static void sayLine(JNIEnv *env, char *line) {
	strncat(line, ")", 4095 - strlen(line));
	say(env, line);
}

static void sayStrings(JNIEnv *env, const char *name, int n, jstring *args) {
	char line[4096];
	snprintf(line, sizeof line, "%s(", name);
	for (int i = 0; i < n; i++) add(env, line, sizeof line, args[i]);
	sayLine(env, line);
}

#define NOARGS(cls, name) \
	JNIEXPORT void JNICALL Java_##cls##_##name(JNIEnv *env, jclass c) { say(env, #name "()"); }

NOARGS(org_brironor_GameActivity, pauseAllBackgroundMusic)
NOARGS(org_brironor_GameActivity, resumeBackgroundMusic)
NOARGS(org_brironor_GameActivity, nativeInit)
NOARGS(com_obtarel_wrapper, nativeInitSdkComplete)
NOARGS(com_obtarel_wrapper, nativeLogin)
NOARGS(com_obtarel_wrapper, nativeLogout)
NOARGS(com_obtarel_wrapper, nativeAccountSwitch)
NOARGS(com_obtarel_wrapper, nativeStartSession)
NOARGS(com_obtarel_wrapper, nativePause)
NOARGS(com_obtarel_wrapper, nativeStopSession)
NOARGS(com_obtarel_wrapper, nativeDestroy)
NOARGS(com_obtarel_wrapper, nativeExit)
NOARGS(com_obtarel_wrapper, nativeResetPayState)

JNIEXPORT void JNICALL Java_com_obtarel_wrapper_nativeInitPlugins(JNIEnv *env, jclass c) {
	pluginsLoaded = 1;
	say(env, "nativeInitPlugins()");
}

JNIEXPORT void JNICALL Java_com_obtarel_wrapper_nativeUnLoadPlugins(JNIEnv *env, jclass c) {
	pluginsLoaded = 0;
	say(env, "nativeUnLoadPlugins()");
}

JNIEXPORT void JNICALL Java_com_obtarel_wrapper_nativeSetOpenId(JNIEnv *env, jclass c, jint sdkId,
		jstring packageName, jstring deviceInfo, jstring versionName) {
	char line[4096] = "nativeSetOpenId(";
	addInt(line, sizeof line, sdkId);
	add(env, line, sizeof line, packageName);
	add(env, line, sizeof line, deviceInfo);
	add(env, line, sizeof line, versionName);
	sayLine(env, line);
}

JNIEXPORT void JNICALL Java_com_obtarel_wrapper_nativeLoginComplete(JNIEnv *env, jclass c,
		jstring userId, jstring sessionId, jstring userName, jstring deviceId) {
	jstring args[] = {userId, sessionId, userName, deviceId};
	session[0] = 0;
	if (sessionId) {
		const char *text = (*env)->GetStringUTFChars(env, sessionId, NULL);
		snprintf(session, sizeof session, "%s", text);
		(*env)->ReleaseStringUTFChars(env, sessionId, text);
	}
	sayStrings(env, "nativeLoginComplete", 4, args);
}

JNIEXPORT jstring JNICALL Java_com_obtarel_wrapper_nativeGetSessionId(JNIEnv *env, jclass c) {
	say(env, "nativeGetSessionId()");
	return (*env)->NewStringUTF(env, session);
}

JNIEXPORT jboolean JNICALL Java_com_obtarel_wrapper_nativeIsSupportFunction(JNIEnv *env, jclass c,
		jstring functionName) {
	const char *name = (*env)->GetStringUTFChars(env, functionName, NULL);
	jboolean supported = pluginsLoaded && strcmp(name, "exit") == 0;
	(*env)->ReleaseStringUTFChars(env, functionName, name);
	sayStrings(env, "nativeIsSupportFunction", 1, &functionName);
	return supported;
}

JNIEXPORT void JNICALL Java_com_obtarel_wrapper_nativePay(JNIEnv *env, jclass c, jstring price,
		jstring oriPrice, jstring count, jstring productId, jstring productName, jstring param,
		jstring orderId) {
	jstring args[] = {price, oriPrice, count, productId, productName, param, orderId};
	sayStrings(env, "nativePay", 7, args);
}

JNIEXPORT void JNICALL Java_com_obtarel_wrapper_nativeOnPayResult(JNIEnv *env, jclass c,
		jstring orderId, jstring productId, jint result, jstring msg, jstring extra) {
	char line[4096] = "nativeOnPayResult(";
	add(env, line, sizeof line, orderId);
	add(env, line, sizeof line, productId);
	addInt(line, sizeof line, result);
	add(env, line, sizeof line, msg);
	add(env, line, sizeof line, extra);
	sayLine(env, line);
}
