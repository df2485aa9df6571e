package com.calvotor.f2fextension;

/**
 * Native entry points of the engine that the shell calls, in the same "VT4" library as
 * SegaLibBridge.
 */
public class F2FAndroidJNI
{
    static {
        System.loadLibrary("VT4");
    }

    public static native String GETSTR(int stringId);

    public static native int legalGetUserAge();

    public static native void legalSetUserAge(int age);

    public static native int getTypeAdsProvider(int index);

    public static native void callbackPopJam(int state);
}
