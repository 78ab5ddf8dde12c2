// Stand-in for the Wi-Fi drone: answers the phone's UDP hello, streams 0x8b status and 0x8c position
// frames every 200 ms and reacts to id-1 control frames and id-4 waypoint frames. JDK only.
// Run: java stubs/DroneStandIn.java [--port N] [--satellites N] [--lat D] [--lon D] [--sdcard] [--refuse]
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class DroneStandIn {
    static int sats = 10, armed, mode, takeoff;
    static double lat = 22.5430000, lon = 113.9500000;
    static boolean sdcard, refuse;
    static DatagramSocket sock;
    static SocketAddress phone;
    static byte[] prev = new byte[13];

    public static void main(String[] a) throws IOException {
        int port = 8800;
        for (int i = 0; i < a.length; i++) {
            switch (a[i]) {
                case "--port" -> port = Integer.parseInt(a[++i]);
                case "--satellites" -> sats = Integer.parseInt(a[++i]);
                case "--lat" -> lat = Double.parseDouble(a[++i]);
                case "--lon" -> lon = Double.parseDouble(a[++i]);
                case "--sdcard" -> sdcard = true;
                case "--refuse" -> refuse = true;
                default -> throw new IllegalArgumentException("unknown option " + a[i]);
            }
        }
        sock = new DatagramSocket(new InetSocketAddress("127.0.0.1", port));
        sock.setSoTimeout(20);
        System.out.println("DroneStandIn listening on 127.0.0.1:" + port);
        byte[] buf = new byte[2048];
        long next = 0;
        while (true) {
            if (phone != null && System.currentTimeMillis() >= next) {
                next = System.currentTimeMillis() + 200;
                sendStatus();
                sendPosition();
            }
            DatagramPacket p = new DatagramPacket(buf, buf.length);
            try {
                sock.receive(p);
            } catch (SocketTimeoutException e) {
                continue;
            }
            byte[] d = Arrays.copyOf(buf, p.getLength());
            SocketAddress from = p.getSocketAddress();
            // "hello" itself starts with 0x68 ('h'), so it is matched literally as well
            if (d.length == 0 || d[0] != 0x68 || new String(d, StandardCharsets.US_ASCII).equals("hello")) {
                phone = from;
                sock.send(new DatagramPacket(new byte[] {(byte) (sdcard ? 1 : 0)}, 1, from));
                System.out.println("hello from " + from);
            } else if (d.length >= 13 && d[1] == 1) {
                control(d);
            } else if (d.length >= 2 && d[1] == 4) {
                reply(0x84, refuse ? 0 : 1);
            }
        }
    }

    static void control(byte[] d) throws IOException {
        for (int b : new int[] {71, 74, 75, 76, 77, 78, 79, 80, 81}) {
            if (!bit(d, b) || bit(prev, b)) continue;
            switch (b) {
                case 71 -> mode = 0;
                case 74 -> armed = armed == 0 ? 1 : 0;
                case 75 -> { armed = 2; takeoff = 1; }
                case 76 -> { takeoff = 0; armed = 1; }
                case 77 -> mode = mode == 1 ? 0 : 1;
                case 78 -> armed = 0;
                case 79 -> mode = 2;
                case 80 -> {
                    boolean ok = mode == 0 && !refuse;
                    reply(0x83, ok ? 1 : 0);
                    if (ok) mode = 3;
                }
                case 81 -> mode = 4;
            }
        }
        prev = d;
    }

    static void sendStatus() throws IOException {
        byte[] f = frame(0x8b, 11);
        put(f, 66, 7, 100);
        put(f, 78, 2, armed);
        put(f, 80, 4, mode);
        put(f, 90, 1, takeoff);
        put(f, 93, 5, sats);
        send(f, phone);
    }

    static void sendPosition() throws IOException {
        byte[] f = frame(0x8c, 13);
        put(f, 24, 32, Math.round(lon * 1e7));
        put(f, 56, 32, Math.round(lat * 1e7));
        put(f, 88, 12, (takeoff == 1 ? 5 : 0) * 10 + 1000);
        // distance (100, 13 bits), speed (113, 7) and vertical speed (120, 8) stay 0
        send(f, phone);
    }

    // Answers go to the phone's link (where the last hello came from), not to the request's sender.
    static void reply(int id, int value) throws IOException {
        byte[] f = frame(id, 1);
        f[3] = (byte) value;
        send(f, phone);
    }

    static byte[] frame(int id, int len) {
        byte[] f = new byte[len + 4];
        f[0] = 0x68;
        f[1] = (byte) id;
        f[2] = (byte) len;
        return f;
    }

    static void send(byte[] f, SocketAddress to) throws IOException {
        int x = 0;
        for (int i = 1; i < f.length - 1; i++) x ^= f[i];
        f[f.length - 1] = (byte) x;
        sock.send(new DatagramPacket(f, f.length, to));
    }

    static void put(byte[] f, int off, int len, long v) {
        for (int k = 0; k < len; k++) {
            if ((v >> k & 1) != 0) f[(off + k) / 8] |= 1 << ((off + k) % 8);
        }
    }

    static boolean bit(byte[] f, int n) {
        return (f[n / 8] >> (n % 8) & 1) != 0;
    }
}
