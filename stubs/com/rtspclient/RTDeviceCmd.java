// Stand-in for the camera module's SDK class com.rtspclient.RTDeviceCmd; sends UDP through the presenter's socket.
package com.rtspclient;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;

public class RTDeviceCmd {
    /** Shared with RtLivePlayPresenter: its socket, the device address and when a datagram last came in. */
    public static volatile DatagramSocket socket;
    public static volatile InetSocketAddress device;
    public static volatile long lastHeard;

    public static boolean checkConnectState() {
        return System.currentTimeMillis() - lastHeard < 3000;
    }

    public static void sendData(byte[] data) {
        DatagramSocket s = socket;
        if (s == null) return;
        try {
            s.send(new DatagramPacket(data, data.length, device));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
