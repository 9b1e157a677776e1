/*
 * Holds the app's MiPush receive permission name as a constant.
 */
package com.drasanex.blue.au;

public final class Manifest {
    public static final class permission {
        public static final String MIPUSH_RECEIVE = "com.drasanex.blue.permission.MIPUSH_RECEIVE";
    }
}
