/*
 * Exposes one permission name constant, nested under the package's Manifest class.
 */
package cn.lanbedor.xhzjcpub;

public final class Manifest {
    public static final class permission {
        /**
         * The package-name prefix keeps this permission name distinct from other apps'.
         */
        public static final String MIPUSH_RECEIVE = "cn.lanbedor.xhzjcpub.permission.MIPUSH_RECEIVE";
    }
}
