/*
 * Declares the custom C2D_MESSAGE permission name as a string constant.
 */
package id.co.quasalix.so;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "id.co.quasalix.so.permission.C2D_MESSAGE";
    }
}
