/*
 * Holds a custom permission name as a string constant.
 */
package jp.co.velralio.advop.smartscanner;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String SERVICE="jp.co.velralio.advop.programinfoservice.SERVICE";
    }
}
