/*
 * Exposes the app's maps permission name as a string constant.
 */
package com.welviro.WelviRoRE;

public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE="com.welviro.WelviRoRE.permission.MAPS_RECEIVE";
    }
}
