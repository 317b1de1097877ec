/*
 * Stand-in for an NTP server (the phone binding's clock check names a public one, which NtpClient.host and .port
 * point elsewhere): answers each SNTP request on 127.0.0.1 (UDP, a free port) as a stratum-1 server whose clock is
 * this machine's plus the offset it is given.
 */
package localserver;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;

public class NtpServer {
    public volatile long offsetMillis;
    private final DatagramSocket socket;

    public NtpServer() throws Exception {
        socket = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
        Thread thread = new Thread(this::serve, "NtpServer");
        thread.setDaemon(true);
        thread.start();
    }

    public int port() {
        return socket.getLocalPort();
    }

    public void stop() {
        socket.close();
    }

    private void serve() {
        byte[] buffer = new byte[48];
        while (!socket.isClosed()) {
            try {
                DatagramPacket request = new DatagramPacket(buffer, 48);
                socket.receive(request);
                byte[] reply = new byte[48];
                reply[0] = 0x1C; // no leap warning, version 3, mode 4 (server)
                reply[1] = 1;
                System.arraycopy(buffer, 40, reply, 24, 8); // the request's transmit time is the reply's originate time
                long now = System.currentTimeMillis() + offsetMillis;
                write(reply, 32, now);
                write(reply, 40, now);
                socket.send(new DatagramPacket(reply, 48, request.getSocketAddress()));
            } catch (Exception e) {
                return;
            }
        }
    }

    private static void write(byte[] buffer, int at, long millis) {
        long seconds = millis / 1000 + 2208988800L;
        long fraction = (millis % 1000) * 4294967296L / 1000;
        for (int i = 0; i < 4; i++) {
            buffer[at + i] = (byte) (seconds >> (24 - 8 * i));
            buffer[at + 4 + i] = (byte) (fraction >> (24 - 8 * i));
        }
    }
}
