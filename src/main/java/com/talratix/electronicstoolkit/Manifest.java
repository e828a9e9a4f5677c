/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package com.talratix.electronicstoolkit;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.sampledev.electronicstoolkit.permission.C2D_MESSAGE";
    }
}
