/*
 * Streams a follow target's GPS position to the drone from a background thread as an 8-byte
 * payload of two 32-bit fixed-point coordinates, switching FollowMe in FlyControlBean on at
 * start() and off at stop().
 */
package com.calsatix.app.bean;

import android.app.Activity;
import android.content.Context;

import com.calsatix.app.utils.CMDSendUtil;

public class FollowBean extends BaseBean {

    private static final String TAG = "FlowBean";

    private static final byte playload_data_len = 8;

    /**
     * Degrees are scaled by 10^7 into an int. For example, 22.5 becomes 225000000, and 180 becomes
     * 1800000000, which is still under the int limit of 2147483647. The cast drops any digits
     * beyond the seventh decimal.
     */
    private static final long precision = 10000000;

    /**
     * Longitude fills bits 0-31 and latitude fills bits 32-63, exactly the 64 bits of the payload.
     */
    private final static int FollowGpsLonOffset = 0;
    private final static int FollowGpsLonLen = 32;

    private final static int FollowGpsLatOffset = 32;
    private final static int FollowGpsLatLen = 32;

    private static int FollowGpsLon;
    private static int FollowGpsLat;

    private Activity activity;

    private static volatile boolean isStopThread = false;
    private static volatile Thread sender;

    /**
     * The context must be an Activity; anything else throws ClassCastException at this cast.
     */
    public FollowBean(Context context) {
        this.activity = (Activity)context;
    }

    public static void setLatitude(double dval) {
        FollowGpsLat = (int)(dval * precision);
    }

    public static void setLongitude(double dval) {
        FollowGpsLon = (int)(dval * precision);
    }

    /**
     * Also starts the FollowMe pulse in the flight-control frame and ends the follow thread an
     * earlier start() began. isStopThread is static, so stop() on any instance ends it.
     */
    public void start() {
        isStopThread = false;
        sender = new Thread(new Runnable() {
            final byte[] playload = new byte[playload_data_len];
            final byte[] cmd = new byte[12];
            @Override
            public void run() {
                Thread.currentThread().setName("FollowBean");
                while (true) {
                    // Exits once stop() sets the shared flag or a newer start() replaces sender.
                    if (isStopThread || sender != Thread.currentThread()) {
                        break;
                    }
                    //填充数据
                    ArrayBitBean.setArrayBitValue(playload, playload.length, FollowGpsLon, FollowGpsLonOffset, FollowGpsLonLen);
                    ArrayBitBean.setArrayBitValue(playload, playload.length, FollowGpsLat, FollowGpsLatOffset, FollowGpsLatLen);
                    //打包发送
                    packetMsg(cmd, 2, playload);
                    CMDSendUtil.send(cmd, 1, 200);
                }
            }
        });
        sender.start();
        // The FollowMe bit only reaches the drone while FlyControlBean's sender thread is running.
        FlyControlBean.enableFollowMe();
    }

    public void stop_now() {
        stop();
    }

    public void stop() {
        isStopThread = true;
        FlyControlBean.disableFollowMe();
    }

}
