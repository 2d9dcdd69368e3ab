/*
 * Holds the custom HALL_CHANGE permission name as a string constant.
 */
package com.bravimex.folio;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String HALL_CHANGE="com.tinno.leather.permission.HALL_CHANGE";
    }
}
