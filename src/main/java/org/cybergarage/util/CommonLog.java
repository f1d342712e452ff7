package org.cybergarage.util;

public class CommonLog {
    /**
     * Stored by setTag but never read here.
     */
    String tag = "";

    public CommonLog() {
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    // Logging is disabled; messages are discarded.
    public void d(String message) {
    }

    /**
     * Error messages are discarded too.
     */
    public void e(String message) {
    }
}
