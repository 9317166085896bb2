/*
 * Holds the backend base URL in a volatile static, so a host set on one thread is seen by all
 * threads.
 */
package com.welsatec.metrobeijing.base;

/**
 * 后台服务器地址（不带结尾的 /）
 */
public class ServerConfig {

    private static volatile String serverHost = "https://YOUR_SERVER_HOST";

    public static String getServerHost() {
        return serverHost;
    }

    public static void setServerHost(String host) {
        serverHost = host;
    }
}
