/*
 * One shared holder of the client. start closes the previous client, whose disconnect is queued on
 * that client's own executor, then builds and connects the new one. Both methods are synchronized,
 * so getImClient never sees a client between close and replacement.
 */
package com.valbevel.imsdk.netty.im;

/**
 * Holds the IM client of the signed-in user.
 */
public class ImClientBootstrap {
    private static final ImClientBootstrap INSTANCE = new ImClientBootstrap();

    /**
     * Null until the first start.
     */
    private ImClient imClient;

    public static ImClientBootstrap getInstance() {
        return INSTANCE;
    }

    /** Connects a new client for the user, closing the one before. */
    public synchronized ImClient start(String serverUrl, String uid, ImClient.Listener listener) {
        if (imClient != null) {
            imClient.close();
        }
        imClient = new ImClient(serverUrl, uid, listener);
        imClient.connect();
        return imClient;
    }

    public synchronized ImClient getImClient() {
        return imClient;
    }
}
