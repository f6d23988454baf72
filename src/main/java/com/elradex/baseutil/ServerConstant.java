package com.elradex.baseutil;

/**
 * The server environment the SDK talks to: 999 is the test server, anything else production.
 */
public class ServerConstant {
    public static final int TEST_SERVER = 999;
    private static int server = 1;

    public static void init(int env) {
        server = env;
    }

    /** Sent to the servers as "e". */
    public static int getServer() {
        return server;
    }

    public static boolean isTestServer() {
        return server == TEST_SERVER;
    }

    /** The Remote Config key that holds the user's group. */
    public static String getUserGroupKey() {
        return isTestServer() ? "user_group_test" : "user_group";
    }
}
