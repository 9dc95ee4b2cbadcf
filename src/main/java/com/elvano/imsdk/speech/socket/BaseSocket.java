package com.elvano.imsdk.speech.socket;

import android.text.TextUtils;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Where the voice server is: host, port and the path its requests go under.
 */
public class BaseSocket {
    private static String sHost;
    private static int sPort;
    private static String sPath;

    /**
     * False, and nothing changes, for an empty host or a port outside 1-65535.
     */
    public static boolean setHost(String host, int port, String path) {
        if (TextUtils.isEmpty(host) || port < 1 || port > 65535) {
            return false;
        }
        sHost = host;
        sPort = port;
        sPath = path == null ? "" : path.replaceAll("^/+|/+$", "");
        return true;
    }

    /**
     * The address of a request to the voice server, or null before setHost.
     */
    static URL url(String request) throws MalformedURLException {
        if (sHost == null) {
            return null;
        }
        return new URL("http", sHost, sPort, (sPath.isEmpty() ? "" : "/" + sPath) + "/" + request);
    }
}
