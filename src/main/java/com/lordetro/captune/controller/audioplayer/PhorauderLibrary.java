/*
 * Static facade that renames each PhorauderLibraryLoader call and passes its int or boolean result
 * back unchanged. Startup fixes the sample rate at 44100, and a new session is always named
 * "MAIN". The band getters hand the caller's float array straight through to the loader.
 */
package com.lordetro.captune.controller.audioplayer;

public class PhorauderLibrary {

    public static int start_process() {
        return PhorauderLibraryLoader.PhorauderInit(44100);

    }

    public static int stop_process() {
        return PhorauderLibraryLoader.PhorauderShutdown();
    }

    public static int start_session() {
        return PhorauderLibraryLoader.PhorauderCreateNewSession("MAIN");
    }

    public static int getBandsA(float[] bands) {
        return PhorauderLibraryLoader.PhorauderGetBandsA(bands);
    }

    public static int getBandsB(float[] bands) {
        return PhorauderLibraryLoader.PhorauderGetBandsB(bands);
    }

    public static int getBandsFinal(float[] bands) {
        return PhorauderLibraryLoader.PhorauderGetSessionBands(bands);
    }

    /**
     * neither, a and b forward to SelectNone, SelectA and SelectB respectively.
     */
    public static int neither() {
        return PhorauderLibraryLoader.PhorauderSelectNone();
    }

    public static int a() {
        return PhorauderLibraryLoader.PhorauderSelectA();
    }

    public static int b() {
        return PhorauderLibraryLoader.PhorauderSelectB();
    }

    public static boolean isSessionActive() {
        return PhorauderLibraryLoader.PhorauderIsSessionActive();
    }

    public static int prepareNextRound() {

        return PhorauderLibraryLoader.PhorauderPrepareNextRound();
    }

    public static int getRemainingTests() {
        return PhorauderLibraryLoader.PhorauderGetNumTestsRemaining();
    }
}
