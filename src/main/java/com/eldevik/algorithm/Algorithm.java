/*
 * Declares the static native entry points into four JNI libraries loaded when the class
 * initializes: a selector setAlg, two parallel heart method sets (plain and suffixed 2) that take
 * int sample arrays or return float results, and a standalone translate. No Java logic sits
 * between callers and the native code.
 */
package com.eldevik.algorithm;

import android.os.Build;

public class Algorithm {

    static{
        // If any of these libraries cannot be loaded, loadLibrary throws and class initialization
        // fails, so no native method here becomes callable.
        System.loadLibrary("WeCoachJni");
        System.loadLibrary("WeCoachHeartrate");
        System.loadLibrary("WeCoachHeartrate2");
        System.loadLibrary("WeCoachUniversalAlg");
    }

    public native static void setAlg(int alg);

    public native static void heartTranslate(int[] nIRRefAdr);

    public native static void heartInitAlg();

    public native static float heartGetHeartRateOutput();

    public native static float heartGetCadanceOutput();

    public native static float[] heartGetHrSigRawTimeDomain(final int size);


    public native static void heartTranslate2(int[] nIRRefAdr);

    public native static void heartInitAlg2();

    public native static float heartGetHeartRateOutput2();

    public native static float heartGetCadanceOutput2();

    public native static float[] heartGetHrSigRawTimeDomain2(final int size);


    public native static int translate(int[] nIRRefAdr);

    private static final int currentapiVersion = android.os.Build.VERSION.SDK_INT;
    /**
     * Evaluates to 1 when the device API level is 19 or lower, otherwise 0, fixed once at class
     * initialization.
     */
    private static final int isRelease =  currentapiVersion <= 19 ? 1 : 0;
    private static Object algLock = null;


}
