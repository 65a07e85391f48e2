/*
 * Exposes the app's C2D_MESSAGE permission name as a constant under Manifest.permission.
 */
package com.ice.tweaks;

public final class Manifest {
    public final static class permission {
        public static final String C2D_MESSAGE = "com.ice.tweaks.permission.C2D_MESSAGE";
    }
}
