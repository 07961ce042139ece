package com.wellatix.android.guide.dst;

public final class Manifest {
    /**
     * Permission name, built from this package, that the GCM push message setup requires.
     */
    public static final class permission {
        /**
         * Permission required to use the GCM Service push messages.
         */
        public static final String C2D_MESSAGE = "com.wellatix.android.guide.dst.permission.C2D_MESSAGE";
    }
}
