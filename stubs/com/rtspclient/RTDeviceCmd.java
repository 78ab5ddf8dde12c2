// Stand-in for the camera module's SDK class com.rtspclient.RTDeviceCmd; sends UDP to the device through a
// socket of its own (rt.device.host / rt.device.port), so that commands still go out after the presenter has stopped.
package com.rtspclient;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;

public class RTDeviceCmd {
    /** When a datagram last came in, set by RtLivePlayPresenter. */
    public static volatile long lastHeard;
    private static DatagramSocket socket;

    public static boolean checkConnectState() {
        return System.currentTimeMillis() - lastHeard < 3000;
    }

    public static synchronized void sendData(byte[] data) {
        try {
            if (socket == null) socket = new DatagramSocket();
            socket.send(new DatagramPacket(data, data.length, new InetSocketAddress(
                    System.getProperty("rt.device.host", "127.0.0.1"), Integer.getInteger("rt.device.port", 8800))));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
