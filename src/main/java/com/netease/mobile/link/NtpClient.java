/*
 * Asks an NTP server for the current time over UDP and returns it in Unix milliseconds.
 * getNetworkTime builds the request with writeTimestamp and decodes the reply with readTimestamp
 * and readUInt32. It rejects any reply that fails its sanity checks, then corrects the local
 * receive time by the computed clock offset.
 */
package com.netease.mobile.link;

import android.os.SystemClock;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public final class NtpClient {
    private static final double RootDelayMax = 100.0D;

    private static final double RootDispersionMax = 100.0D;

    private static final double ServerResponseDelayMax = 750.0D;

    private static final long TimeElapsedMax = 10000L;

    /** The NTP server asked; a setting. */
    public static String host = "ntp1.aliyun.com";

    public static int port = 123;

    // Converts an NTP timestamp (seconds since 1900 plus a 32-bit fraction) to Unix milliseconds.
    public final long readTimestamp(byte[] buffer, int offset) {
        long seconds = readUInt32(buffer, offset);
        // The 32-bit fraction is scaled to milliseconds by multiplying by 1000 and dividing by
        // 2^32; for example, a fraction of 2147483648 adds 500 ms.
        return readUInt32(buffer, offset + 4) * 1000L / 4294967296L + (seconds - 2208988800L) * 1000L;
    }

    public final long readUInt32(byte[] buffer, int offset) {
        // Each byte is masked with 0xFF before shifting, so a negative byte does not sign-extend
        // into the high bits.
        return ((long) (buffer[offset] & 0xFF) << 24) + ((long) (buffer[offset + 1] & 0xFF) << 16) + ((long) (buffer[offset + 2] & 0xFF) << 8) + (buffer[offset + 3] & 0xFF);
    }

    // Writes the transmit timestamp into bytes 40..47 of the request.
    public final void writeTimestamp(byte[] buffer, long timeMillis) {
        long seconds = timeMillis / 1000L;
        long ntpSeconds = seconds + 2208988800L;
        buffer[40] = (byte)(int)(ntpSeconds >> 24L);
        buffer[41] = (byte)(int)(ntpSeconds >> 16L);
        buffer[42] = (byte)(int)(ntpSeconds >> 8L);
        buffer[43] = (byte)(int)ntpSeconds;
        // For 1500 ms, seconds is 1 and fraction is 500 × 2^32 / 1000 = 2147483648; the top three
        // bytes of the fraction fill bytes 44 to 46, and byte 47 gets a random value instead.
        long fraction = (timeMillis - seconds * 1000L) * 4294967296L / 1000L;
        buffer[44] = (byte)(int)(fraction >> 24L);
        buffer[45] = (byte)(int)(fraction >> 16L);
        buffer[46] = (byte)(int)(fraction >> 8L);
        buffer[47] = (byte)(int)(Math.random() * 255.0D);
    }

    public final synchronized long getNetworkTime() throws IOException {
        DatagramSocket datagramSocket = null;
        try {
            byte[] buffer = new byte[48];
            InetAddress address = InetAddress.getByName(host);
            DatagramPacket request = new DatagramPacket(buffer, 48, address, port);
            // LI = 0, version = 3, mode = 3 (client)
            buffer[0] = 27;
            long requestTime = System.currentTimeMillis();
            // The reply time is later taken as requestTime plus the elapsed-realtime ticks, so a
            // wall-clock change during the exchange does not skew it.
            long requestTicks = SystemClock.elapsedRealtime();
            writeTimestamp(buffer, requestTime);
            datagramSocket = new DatagramSocket();
            datagramSocket.setSoTimeout(30000);
            datagramSocket.send(request);
            long[] values = new long[8];
            datagramSocket.receive(new DatagramPacket(buffer, 48));
            long responseTicks = values[7] = SystemClock.elapsedRealtime();
            // The server echoes the request's transmit timestamp into bytes 24 to 31, so
            // originateTime is this request's send time.
            long originateTime = readTimestamp(buffer, 24);
            long receiveTime = readTimestamp(buffer, 32);
            long transmitTime = readTimestamp(buffer, 40);
            long responseTime = responseTicks - requestTicks + requestTime;
            values[0] = originateTime;
            values[1] = receiveTime;
            values[2] = transmitTime;
            values[3] = responseTime;
            // Root delay and root dispersion are 16.16 fixed-point seconds, and dividing by 65.536
            // turns them into milliseconds for comparison with the 100 ms limits.
            if ((values[4] = readUInt32(buffer, 4)) / 65.536 > RootDelayMax)
                throw new IOException("Invalid NTP response: rootDelay > rootDelayMax");
            if ((values[5] = readUInt32(buffer, 8)) / 65.536 > RootDispersionMax)
                throw new IOException("Invalid NTP response: rootDispersion > rootDispersionMax");
            byte header = buffer[0];
            byte mode = (byte) (header & 7);
            // Modes 4 and 5 are server and broadcast replies. The stratum must be 1 to 15, and a
            // leap indicator of 3 marks an unsynchronized server.
            if (mode != 4 && mode != 5)
                throw new IOException("Invalid NTP response: mode invalid");
            int stratum = buffer[1] & 0xFF;
            values[6] = stratum;
            if (stratum < 1 || stratum > 15)
                throw new IOException("Invalid response from NTP server: mode stratum");
            if ((byte) (header >> 6 & 3) == 3)
                throw new IOException("Invalid response from NTP server: unsynchronized");
            // This is the round trip minus the server's processing time. With originate 1000,
            // receive 1600, transmit 1610 and response 1100, the delay is 100 − 10 = 90, which is
            // under the limit.
            if (Math.abs(responseTime - originateTime - (transmitTime - receiveTime)) >= ServerResponseDelayMax)
                throw new IOException("Invalid NTP response: delay >= serverResponseDelayMax");
            if (Math.abs(originateTime - System.currentTimeMillis()) >= TimeElapsedMax)
                throw new IOException("Invalid NTP response: time elapsed");
            // Clock offset: ((receive - originate) + (transmit - response)) / 2
            long clockOffset = (values[2] - values[3] + (values[1] - values[0])) / 2L;
            // With the same numbers the offset is (600 + 510) / 2 = 555, so the method returns
            // 1100 + 555 = 1655.
            return values[3] + clockOffset;
        } finally {
            if (datagramSocket != null)
                datagramSocket.close();
        }
    }
}
