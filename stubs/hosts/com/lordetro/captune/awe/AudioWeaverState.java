// Test-side read-out written for this project: what the AudioWeaver stand-in (stubs/native/AudioWeaver.c) holds.
package com.lordetro.captune.awe;

/**
 * Test-side window on the AudioWeaver stand-in (stubs/native/AudioWeaver.c): reads back what the
 * app handed to the engine through AudioWeaverLibrary. The library is the one AudioWeaverLibrary
 * loads when the application starts; this class lives in the same class loader, so its natives
 * bind to it.
 */
public final class AudioWeaverState {

    private AudioWeaverState() {
    }

    /** The gain in dB that the engine holds for band 1..14. */
    public static native float eqValue(int band);

    public static native boolean eqEnabled();

    public static native boolean virtualizerEnabled();

    /** 0..1. */
    public static native float virtualizerStrength();
}
