package com.netease.mpay.widget.net;

import android.os.SystemClock;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * A simple NTP client for synchronizing time with network time servers.
 */
public class NtpClient {
    private static int serverResponseDelayMax = 750;
    /**
     * Compared against the toSeconds result, so 100 here allows a raw field value of up to 6553.6.
     */
    private static float rootDelayMax = 100;
    private static float rootDispersionMax = 100;

    public NtpClient() {

    }

    /**
     * Sets a NTP request packet to the given array.
     */
    private void setRequestHeader(byte[] buffer) {
        buffer[0] = 0x1B;
    }

    /**
     * Reads the big-endian "unsigned int" value in {@code bytes} which begins at {@code offset}.
     */
    private long readUnsignedInt(byte[] bytes, int offset) {
        byte b0 = bytes[offset];
        byte b1 = bytes[offset + 1];
        byte b2 = bytes[offset + 2];
        byte b3 = bytes[offset + 3];
        return ((long) toUnsigned(b0)) << 24 | ((long) toUnsigned(b1)) << 16 | ((long) toUnsigned(b2)) << 8 | ((long) toUnsigned(b3));
    }

    private int toUnsigned(byte b) {
        return b & 0xFF;
    }

    private double toSeconds(long unsignedInteger) {
        // Dividing by 65.536 equals multiplying by 1000 and dividing by 65536, so a raw 65536
        // becomes 1000.
        return unsignedInteger / 65.536;
    }

    private long calculateDelay(long[] timeResult) {
        long t1 = timeResult[0];
        long t2 = timeResult[1];
        long t3 = timeResult[2];
        long t4 = timeResult[3];
        // Worked example: t1=1000, t2=1600, t3=1610, t4=1020 gives (600 + 590) / 2 = 595.
        return ((t2 - t1) + (t3 - t4)) / 2;
    }

    /**
     * Calculates the current time based on the result of a query.
     */
    private long calculateOffset(long[] timeResult) {
        long delay = calculateDelay(timeResult);
        // Continuing the example above, 1020 + 595 = 1615 is returned as the corrected current
        // time.
        return timeResult[3] + delay;
    }

    /**
     * Writes the NTP-format timestamp corresponding to {@code time} into {@code bytes},
     * beginning at {@code offset}.
     *
     * @param buffer the buffer to write the seconds into
     * @param offset the offset to write the seconds at
     * @param time   milliseconds since the unix epoch
     */
    private void writeTimestamp(byte[] buffer, int offset, long time) {
        long seconds = time / 1000L;
        long milliseconds = time - seconds * 1000L;
        // The same constant is subtracted in readTimestamp, so the two must stay equal for the
        // echoed T1 to read back correctly.
        seconds += 0x83AA7E80L; // offset
        // write seconds in big endian format
        buffer[offset++] = (byte) (seconds >> 24);
        buffer[offset++] = (byte) (seconds >> 16);
        buffer[offset++] = (byte) (seconds >> 8);
        buffer[offset++] = (byte) (seconds);
        // write fractional seconds
        long fraction = milliseconds * 0x100000000L / 1000;
        buffer[offset++] = (byte) (fraction >> 24);
        buffer[offset++] = (byte) (fraction >> 16);
        buffer[offset++] = (byte) (fraction >> 8);
        // last byte is random
        buffer[offset++] = (byte) (Math.random() * 255.0);
    }

    /**
     * Returns the number of milliseconds since January 1, 1970, corresponding to the NTP time
     * stored {@code bytes} starting at {@code offset}.
     */
    private long readTimestamp(byte[] bytes, int offset) {
        long seconds = readUnsignedInt(bytes, offset);
        long fraction = readUnsignedInt(bytes, offset + 4);
        // The fraction is scaled back to milliseconds, e.g. 0x80000000 gives 500.
        return ((seconds - 0x83AA7E80L) * 1000) + (fraction * 1000L / 0x100000000L);
    }

    /**
     * Sends an NTP request to the given host and processes the response.
     *
     * @param host host name of the server.
     * @return the current time in milliseconds, corrected by the server clock.
     */
    public synchronized long queryTime(String host) throws IOException {

        // Slots 0 to 3 hold T1 to T4, slots 4 and 5 hold root delay and dispersion, slot 6 holds
        // stratum, and slot 7 holds the elapsedRealtime at receive.
        long[] timeResult = new long[8];

        InetAddress address = InetAddress.getByName(host);
        byte[] buffer = new byte[48];
        DatagramPacket request = new DatagramPacket(buffer, buffer.length, address, 123);
        setRequestHeader(buffer);

        long T1T2 = System.currentTimeMillis();
        // T4 is derived from the monotonic clock, so wall-clock changes during the query do not
        // shift it.
        long elapsedRealtime = SystemClock.elapsedRealtime();

        DatagramSocket socket = null;
        try {
            writeTimestamp(buffer, 40, T1T2); // T1
            socket = new DatagramSocket();
            // A receive that waits longer than 3 s throws SocketTimeoutException, which is an
            // IOException.
            socket.setSoTimeout(3000);
            socket.send(request);

            // The response overwrites the request bytes in the same 48-byte buffer.
            DatagramPacket response = new DatagramPacket(buffer, buffer.length);
            socket.receive(response);
            // Captured straight after receive, before any parsing, so T4 reflects the arrival
            // time.
            timeResult[7] = SystemClock.elapsedRealtime();
        } finally {
            if (socket != null) {
                socket.close();
            }
        }

        long T1 = readTimestamp(buffer, 24); // Originate Time
        long T2 = readTimestamp(buffer, 32); // Receive Time
        long T3 = readTimestamp(buffer, 40); // Transmit Time
        long T4 = T1T2 + timeResult[7] - elapsedRealtime; // Local time at which the response was received.

        timeResult[0] = T1;
        timeResult[1] = T2; // Remote server receive time
        timeResult[2] = T3; // Remote server reply time
        timeResult[3] = T4;

        timeResult[4] = readUnsignedInt(buffer, 4); // rootDelay
        double rootDelay = toSeconds(timeResult[4]);
        if (rootDelay > rootDelayMax) {
            throw new IOException("Invalid NTP response: rootDelay > rootDelayMax");
        }
        timeResult[5] = readUnsignedInt(buffer, 8); // rootDispersion
        double rootDisp = toSeconds(timeResult[5]);
        if (rootDisp > rootDispersionMax) {
            throw new IOException("Invalid NTP response: rootDispersion > rootDispersionMax");
        }
        // The low three bits of the first byte hold the mode. Only 4 and 5 are accepted.
        byte mode = (byte) (buffer[0] & 0x7);
        if (mode != 0x4 && mode != 0x5) {
            throw new IOException("Invalid NTP response: mode invalid");
        }
        timeResult[6] = toUnsigned(buffer[1]); // stratum
        // Stratum 0 and values above 15 are rejected.
        if (timeResult[6] < 1 || timeResult[6] > 15) {
            throw new IOException("Invalid response from NTP server: mode stratum");
        }
        // The top two bits of the first byte equal to 3 mean the server is unsynchronized.
        int validityCheck = (buffer[0] >> 6) & 0x3;
        if (validityCheck == 0x3) {
            throw new IOException("Invalid response from NTP server: unsynchronized");
        }
        // This is the round trip minus the server's processing time, and it must stay under 750
        // ms.
        long serverResponseDelay = (T4 - T1) - (T3 - T2);
        if (Math.abs(serverResponseDelay) >= serverResponseDelayMax) {
            throw new IOException("Invalid NTP response: delay >= serverResponseDelayMax");
        }
        long nowTs = System.currentTimeMillis();
        // T1 is our own transmit time echoed back, so it must be within 10 s of the local clock.
        if (Math.abs(T1 - nowTs) >= 10 * 1000L) {
            throw new IOException("Invalid NTP response: time elapsed");
        }
        return calculateOffset(timeResult);
    }

}
