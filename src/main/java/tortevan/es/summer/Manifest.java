/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package tortevan.es.summer;

public final class Manifest {

    public static final class permission {

        public static final String C2D_MESSAGE = "tortevan.es.summer.permission.C2D_MESSAGE";
    }

}
