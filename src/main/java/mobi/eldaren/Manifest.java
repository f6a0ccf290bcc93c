/*
 * Exposes the package-scoped C2D_MESSAGE permission name as a constant string.
 */
package mobi.eldaren;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "mobi.eldaren.permission.C2D_MESSAGE";
    }
}
