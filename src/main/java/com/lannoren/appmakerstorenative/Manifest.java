/*
 * Exposes one permission name string as a constant, inside a nested permission class.
 */
package com.lannoren.appmakerstorenative;

public final class Manifest {

    public static final class permission {

        public static final String C2D_MESSAGE = "org.example.appSampleShop.permission.C2D_MESSAGE";

    }
}
