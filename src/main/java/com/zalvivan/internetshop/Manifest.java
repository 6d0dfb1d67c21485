package com.zalvivan.internetshop;

/**
 * Permission names declared for this package, exposed to code as string constants.
 */
public final class Manifest {
    public static final class permission {

        /**
         * Permission protecting C2D messages addressed to this application.
         */
        public static final java.lang.String C2D_MESSAGE = "com.zalvivan.sushifries.permission.C2D_MESSAGE";
    }
}
