/*
 * Exposes the app's C2D_MESSAGE permission name as one string constant.
 */
package com.zennenex.app;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.zennenex.app.permission.C2D_MESSAGE";
    }
}
