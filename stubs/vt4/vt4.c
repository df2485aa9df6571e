/*
 * Stand-in for the native game library "VT4" (the game engine and renderer, not rebuilt here).
 * It implements every native method of SegaLibBridge and F2FAndroidJNI and prints each call with
 * its arguments as one line on standard output, or appends it to the file named by VT4_LOG when
 * that is set. mainLoop is only counted; the count is printed at shutdown.
 * getGamePlayState answers VT4_GAME_PLAY_STATE (0 when unset), legalGetUserAge the age last given
 * to legalSetUserAge (0 before), and GETSTR(id) "[id]": the game's strings stay in the engine.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>

static long frames = 0;
static int userAge = 0;

static void say(const char *fmt, ...)
{
    const char *path = getenv("VT4_LOG");
    FILE *out = path ? fopen(path, "a") : stdout;
    if (out == NULL)
        return;
    va_list args;
    va_start(args, fmt);
    fputs("VT4 ", out);
    vfprintf(out, fmt, args);
    fputc('\n', out);
    va_end(args);
    if (out == stdout)
        fflush(out);
    else
        fclose(out);
}

/* says name(address, name) with the two Java strings */
static void sayStrings(JNIEnv *env, const char *call, jstring a, jstring b)
{
    const char *ca = a ? (*env)->GetStringUTFChars(env, a, NULL) : NULL;
    const char *cb = b ? (*env)->GetStringUTFChars(env, b, NULL) : NULL;
    say("%s(%s, %s)", call, ca ? ca : "null", cb ? cb : "null");
    if (ca)
        (*env)->ReleaseStringUTFChars(env, a, ca);
    if (cb)
        (*env)->ReleaseStringUTFChars(env, b, cb);
}

#define BRIDGE(name) JNICALL Java_com_calvotor_vtc_SegaLibBridge_##name
#define F2F(name) JNICALL Java_com_calvotor_f2fextension_F2FAndroidJNI_##name
#define PLAIN(name) \
    JNIEXPORT void BRIDGE(name)(JNIEnv *env, jclass cls) { say(#name "()"); }

PLAIN(initLib)
PLAIN(pauseGame)
PLAIN(enabledBluetoothCallback)
PLAIN(deniedBluetoothCallback)
PLAIN(deniedDiscoverableCallback)
PLAIN(onLostCallback)
PLAIN(onRestoreCallback)
PLAIN(pauseAppRunning)
PLAIN(resumeAppRunning)
PLAIN(pauseSound)
PLAIN(resumeSound)
PLAIN(stopSoundExclusive)
PLAIN(restartSoundExclusive)
PLAIN(disconnect)
PLAIN(setPremiumUserInfo)

JNIEXPORT void BRIDGE(startup)(JNIEnv *env, jclass cls, jint pw, jint ph, jstring path)
{
    const char *cpath = path ? (*env)->GetStringUTFChars(env, path, NULL) : NULL;
    say("startup(%d, %d, %s)", pw, ph, cpath ? cpath : "null");
    if (cpath)
        (*env)->ReleaseStringUTFChars(env, path, cpath);
}

JNIEXPORT void BRIDGE(shutdown)(JNIEnv *env, jclass cls)
{
    say("shutdown() after %ld mainLoop frames", frames);
}

JNIEXPORT void BRIDGE(mainLoop)(JNIEnv *env, jclass cls)
{
    frames++;
}

JNIEXPORT jint BRIDGE(getGamePlayState)(JNIEnv *env, jclass cls)
{
    const char *state = getenv("VT4_GAME_PLAY_STATE");
    jint value = state ? atoi(state) : 0;
    say("getGamePlayState() = %d", value);
    return value;
}

JNIEXPORT void BRIDGE(updateTouchEventFromJava)(JNIEnv *env, jclass cls, jint a, jint b, jint c, jint d)
{
    say("updateTouchEventFromJava(%d, %d, %d, %d)", a, b, c, d);
}

JNIEXPORT void BRIDGE(updateKeyEventFromJava)(JNIEnv *env, jclass cls, jint mode, jint key)
{
    say("updateKeyEventFromJava(%d, %d)", mode, key);
}

JNIEXPORT void BRIDGE(setAccelerometerValue)(JNIEnv *env, jclass cls, jfloat x, jfloat y, jfloat z)
{
    say("setAccelerometerValue(%g, %g, %g)", x, y, z);
}

JNIEXPORT void BRIDGE(foundHostCallback)(JNIEnv *env, jclass cls, jstring address, jstring name)
{
    sayStrings(env, "foundHostCallback", address, name);
}

JNIEXPORT void BRIDGE(connectCallback)(JNIEnv *env, jclass cls, jstring address, jstring name)
{
    sayStrings(env, "connectCallback", address, name);
}

JNIEXPORT void BRIDGE(acceptCallback)(JNIEnv *env, jclass cls, jstring address, jstring name)
{
    sayStrings(env, "acceptCallback", address, name);
}

JNIEXPORT void BRIDGE(setAndroidType)(JNIEnv *env, jclass cls, jint type)
{
    say("setAndroidType(%d)", type);
}

JNIEXPORT void BRIDGE(offerRewardCallback)(JNIEnv *env, jclass cls, jint reward, jfloat currency)
{
    say("offerRewardCallback(%d, %g)", reward, currency);
}

JNIEXPORT void BRIDGE(ActiveGame)(JNIEnv *env, jclass cls, jboolean valid)
{
    say("ActiveGame(%s)", valid ? "true" : "false");
}

JNIEXPORT void BRIDGE(localeFromJava)(JNIEnv *env, jclass cls, jint localeId)
{
    say("localeFromJava(%d)", localeId);
}

JNIEXPORT jstring F2F(GETSTR)(JNIEnv *env, jclass cls, jint id)
{
    char text[16];
    snprintf(text, sizeof text, "[%d]", id);
    say("GETSTR(%d)", id);
    return (*env)->NewStringUTF(env, text);
}

JNIEXPORT jint F2F(legalGetUserAge)(JNIEnv *env, jclass cls)
{
    say("legalGetUserAge() = %d", userAge);
    return userAge;
}

JNIEXPORT void F2F(legalSetUserAge)(JNIEnv *env, jclass cls, jint age)
{
    userAge = age;
    say("legalSetUserAge(%d)", age);
}

JNIEXPORT jint F2F(getTypeAdsProvider)(JNIEnv *env, jclass cls, jint index)
{
    say("getTypeAdsProvider(%d) = 0", index);
    return 0;
}

JNIEXPORT void F2F(callbackPopJam)(JNIEnv *env, jclass cls, jint state)
{
    say("callbackPopJam(%d)", state);
}
