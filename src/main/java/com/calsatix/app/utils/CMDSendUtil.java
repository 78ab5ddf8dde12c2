package com.calsatix.app.utils;

import com.rtspclient.RTDeviceCmd;

/**
 * Sends commands to the device while connected.
 */
public class CMDSendUtil {
    private static volatile boolean connected = false;

    public static void connect() {
        connected = true;
    }

    public static void disconnect() {
        connected = false;
    }

    /**
     * Sends cmd times times while connected, sleeping delay_ms after each, connected or not: the
     * sender threads rely on the pause.
     */
    public static void send(byte[] cmd, int times, int delay_ms) {
        for (int i = 0; i < times; i++) {
            if (connected) {
                RTDeviceCmd.sendData(cmd);
            }
            try {
                Thread.sleep(delay_ms);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
