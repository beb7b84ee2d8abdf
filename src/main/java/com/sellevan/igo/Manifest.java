/*
 * Holds the package's MIPUSH_RECEIVE permission name as a constant.
 */
package com.sellevan.igo;

public final class Manifest {
    public static final class permission {
        public static final String MIPUSH_RECEIVE = "com.sellevan.igo.permission.MIPUSH_RECEIVE";
    }
}
