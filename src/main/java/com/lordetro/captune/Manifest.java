/*
 * Holds the app's custom C2D message permission name as a constant.
 */
package com.lordetro.captune;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.lordetro.captune.permission.C2D_MESSAGE";
    }
}
