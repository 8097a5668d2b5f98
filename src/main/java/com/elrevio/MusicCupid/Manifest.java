package com.elrevio.MusicCupid;

/**
 * Permission names declared in the AndroidManifest.
 */
public final class Manifest {
    public static final class permission {
        /**
         * C2DM requires this to be the package name plus ".permission.C2D_MESSAGE".
         */
        public static final String C2D_MESSAGE="com.elrevio.MusicCupid.permission.C2D_MESSAGE";
    }
}
