/*
 * Holds the C2D_MESSAGE permission name as a string constant.
 */
package com.rentefen.nikkitw;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.rentefen.nikkitw.permission.C2D_MESSAGE";
    }
}
