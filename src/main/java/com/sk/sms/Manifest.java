/*
 * Exposes the app-specific C2D_MESSAGE permission name as a string constant.
 */
package com.sk.sms;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.sk.sms.permission.C2D_MESSAGE";
    }
}
