/*
 * Checks that a server version is no newer than the highest supported one, 2.1.1.
 */
package club.weldebex.tcp;

public class WeldebexTCPServerSettings {

    private static final int MAX_SERVER_MAJOR_VERSION = 2;
    private static final int MAX_SERVER_MINOR_VERSION = 1;
    private static final int MAX_SERVER_RELEASE_VERSION = 1;

    private WeldebexTCPServerSettings() {
    }

    public static boolean isValidServerVersion(int majorVersion, int minorVersion, int releaseVersion) {
        // Packs each version into one number, so 2.1.1 is 2001001. For example, 2.0.5 gives
        // 2000005 and passes, and 2.2.0 gives 2002000 and fails. Minor and release must stay below
        // 1000.
        return majorVersion*1000000 + minorVersion*1000 + releaseVersion <= MAX_SERVER_MAJOR_VERSION*1000000 + MAX_SERVER_MINOR_VERSION*1000 + MAX_SERVER_RELEASE_VERSION;
    }
}
