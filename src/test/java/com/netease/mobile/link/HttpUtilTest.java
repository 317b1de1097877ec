/*
 * Checks the error codes that HttpUtil.request reports when a request fails, using local servers
 * only. An NTP server on the loopback stands in for the network clock through NtpClient's static
 * host and port, and a raw socket server answers every connection with the current reply text. The
 * same HTTPS address is tried under two clock offsets, then the server's reply is swapped for one
 * that is not HTTP, then an empty address is tried.
 */
package com.netease.mobile.link;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;

import localserver.NtpServer;

/** A request's failure codes: an SSL failure tells a device clock far from the network's (8) from another (6). */
@RunWith(RobolectricTestRunner.class)
public class HttpUtilTest {
    /**
     * Volatile because the accept thread reads it for each connection while the test thread swaps
     * it before the plain-HTTP case.
     */
    private volatile String reply = "HTTP/1.1 400 Bad Request\r\n\r\n";

    /**
     * Expects the request to throw RequestException and returns its message, such as "Error Code:
     * 8"; fail() ends the test if the request returns normally.
     */
    private static String failure(String url) {
        try {
            HttpUtil.request(1, url, new HashMap<String, String>(), new ArrayList(), new ArrayList());
            fail();
        } catch (HttpUtil.RequestException e) {
            return e.getMessage();
        }
        // Reached only if fail() returns; the compiler needs it because it cannot see that fail()
        // throws.
        return null;
    }

    @Test
    public void sslFailureChecksTheClock() throws Exception {
        NtpServer ntp = new NtpServer();
        // NtpClient's static host and port point at the local NTP server, so the clock check run
        // after the SSL failure asks it.
        NtpClient.host = "127.0.0.1";
        NtpClient.port = ntp.port();
        // a server that answers plain HTTP, asked over HTTPS: the handshake fails
        ServerSocket plain = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        // Each accepted socket gets the reply and is closed by try-with-resources; once plain is
        // closed, accept throws and the thread ends.
        new Thread(() -> {
            while (true) {
                try (Socket socket = plain.accept()) {
                    socket.getOutputStream().write(reply.getBytes());
                } catch (Exception e) {
                    return;
                }
            }
        }).start();
        String https = "https://127.0.0.1:" + plain.getLocalPort();
        // The test expects a 7-hour offset to count as far from the device clock (8) and a 5-hour
        // offset not to (6).
        ntp.offsetMillis = 7 * 3600 * 1000L;
        assertEquals("Error Code: 8", failure(https));
        ntp.offsetMillis = 5 * 3600 * 1000L;
        assertEquals("Error Code: 6", failure(https));
        ntp.stop();
        // an answer that is not HTTP
        reply = "not http\r\n\r\n";
        assertEquals("Error Code: 3", failure("http://127.0.0.1:" + plain.getLocalPort()));
        plain.close();
        // An empty address fails before any connection is made, so no server is needed.
        assertEquals("Error Code: 4", failure(""));
    }
}
