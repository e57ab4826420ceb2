/*
 * Keeps the difference between the server and device clocks, so reading the server time needs no
 * request.
 */
package unnamed;

/**
 * The server's clock, as last told by the IM server.
 */
public class ServerTime {
    /**
     * Zero until the first sync, so before then now() is the device clock. volatile makes a new
     * offset visible to other threads.
     */
    private static volatile long offset;

    public static void sync(long serverTime) {
        offset = serverTime - System.currentTimeMillis();
    }

    /** The server time now, in ms. */
    public static long now() {
        return System.currentTimeMillis() + offset;
    }
}
