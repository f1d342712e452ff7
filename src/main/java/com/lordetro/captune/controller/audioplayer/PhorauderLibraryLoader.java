/*
 * Loads the native library "Phorauder" when the class is first initialized, before any of its
 * methods can run. Each public static method forwards its arguments to one private native method
 * and returns that result unchanged, so the meaning of the return values is set on the native
 * side.
 */
package com.lordetro.captune.controller.audioplayer;

public class PhorauderLibraryLoader {


    static {

        // If loading fails, the error is printed and the whole process exits with status 1, so no
        // method here can run without the library.
        try {
            System.loadLibrary("Phorauder");
        } catch (UnsatisfiedLinkError ule) {
            System.err.println(
                    "Phorauder: Native code library failed to load.\n" + ule);
            System.exit(1);
        }

        System.err.println("Phorauder: Native library loaded\n");

    }

    /**
     * PhorauderLibrary passes the int 44100, which is widened to float here.
     */
    public static int PhorauderInit(float sampleRate) {
        return a(sampleRate);
    }

    public static int PhorauderShutdown() {
        return b();
    }

    public static boolean PhorauderIsSessionActive() {
        return c();
    }

    public static int PhorauderCreateNewSession(String sessionName) {
        return d(sessionName);
    }

    public static int PhorauderSelectA() {
        return e();
    }

    public static int PhorauderSelectB() {
        return f();
    }

    public static int PhorauderSelectNone() {
        return g();
    }

    public static int PhorauderGetNumTestsRemaining() {
        return h();
    }

    public static int PhorauderPrepareNextRound() {
        return i();
    }

    /**
     * These three band methods pass the caller's array to native code as-is; the caller chooses
     * its length.
     */
    public static int PhorauderGetBandsA(float[] bands) {
        return j(bands);
    }

    public static int PhorauderGetBandsB(float[] bands) {
        return k(bands);
    }

    public static int PhorauderGetSessionBands(float[] bands) {
        return l(bands);
    }

    // declare native methods

    private static native int a(float sampleRate);

    private static native int b();

    private static native boolean c();

    private static native int d(String sessionName);

    private static native int e();

    private static native int f();

    private static native int g();

    private static native int h();

    private static native int i();

    private static native int j(float[] bands);

    private static native int k(float[] bands);

    private static native int l(float[] bands);
}
