/*
 * Holds the app's own permission name strings as constants inside a nested permission class.
 */
package pl.welvilor.smieciarka;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "pl.welvilor.smieciarka.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE = "pl.welvilor.smieciarka.permission.MAPS_RECEIVE";
    }
}
