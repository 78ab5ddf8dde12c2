/*
 * Uploads up to 18 waypoints to the drone one at a time and reports the outcome to a UI callback.
 * Callers add PointBean entries, then sendGPSData() starts a thread that packs each point into a
 * 12-byte payload, sends it and polls has_result, which getResult() sets when a reply is parsed. A
 * reply moves on to the next point, while an error reply or no reply ends the upload. Results
 * reach the OnResult listener on the UI thread through notifyActivity(), and start() and stop()
 * only toggle the PointFly pulse in FlyControlBean.
 */
package com.calsatix.app.bean;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.calsatix.app.R;
import com.calsatix.app.utils.CMDSendUtil;

public class GuidedModeBean extends BaseBean {
    private static final String TAG = "GuidedModeBean";
    private static final byte playload_data_len = 12;

    /**
     * Coordinates are sent as degrees times 10^7 in an int. For example, 113.25 becomes
     * 1132500000.
     */
    private static final long precision = 10000000;

    /**
     * The layout ends at bit 96, filling all 12 bytes. PointNum's 5 bits hold 0-31, enough for
     * indices 0-17. Altitude's 12 bits hold 0-4095, speed's 7 bits hold 0-127 and time's 8 bits
     * hold 0-255.
     */
    private final static int PointGpsLonOffset = 0;
    private final static int PointGpsLonLen = 32;

    private final static int PointGpsLatOffset = 32;
    private final static int PointGpsLatLen = 32;

    private final static int PointNumOffset = 64;
    private final static int PointNumLen = 5;

    private final static int PointAltitudeOffset = 69;
    private final static int PointAltitudeLen = 12;

    private final static int PointSpeedOffset = 81;
    private final static int PointSpeedLen = 7;

    private final static int PointTimeOffset = 88;
    private final static int PointTimeLen = 8;

    private static int PointGpsLon;
    private static int PointGpsLat;
    private static int PointNum;
    private static int PointAltitude;
    /**
     * Fixed speed and time values sent with every point; nothing in this class changes them.
     */
    private static int PointSpeed = 80;
    private static int PointTime = 0;

    private final static int max_gps_point = 18;

    /**
     * Static, so only one upload runs at a time across all instances. It is cleared when the
     * upload thread ends.
     */
    private static boolean isSendGPSData = false;

    private Activity activity;

    public GuidedModeBean(Context context) {
        this.activity = (Activity) context;
    }

    public static final int GUIDED_MODE_ERR = 0;
    public static final int GUIDED_MODE_SUCCESS = 1;
    public static final int GUIDED_MODE_TIMEOUT = 2;
    private OnResult onResult = null;
    /**
     * has_result is written by getResult() and reset by the upload thread before each point.
     * result_msg_id and result_code hold the values that notifyActivity() passes on.
     */
    private boolean has_result = false;
    private int result_msg_id = 0;
    private int result_code = 0;

    PointBean[] pointBeanArr = new PointBean[max_gps_point];
    private int pointBean_arr_index = 0;


    /**
     * The Runnable reads result_msg_id and result_code when it runs on the UI thread, not when it
     * is posted, so a write in between changes what the listener receives. With no listener set,
     * nothing is delivered.
     */
    private void notifyActivity() {
        Log.d(TAG, "run: notifyActivity");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "run: runOnUiThread");
                if (onResult != null) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("msg_id", result_msg_id);
                    bundle.putInt("result_code", result_code);
                    onResult.onGuidedResult(bundle);
                }
            }
        });
    }

    /**
     * Polls has_result every 150 ms up to 10 times, about 1.5 s in all. If no reply came, it
     * stores the given id and code and notifies the listener.
     */
    private void checkTimeoutResult(final int msg_id,final int result_code) {
        for (int i=0; i<10; i++) {
            try {
                Thread.sleep(150);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (has_result == true) {
                break;
            }
        }
        if (has_result == false) {
            this.result_msg_id = msg_id;
            this.result_code = result_code; //尝试次数用完 超时
            notifyActivity();
        }
    }

    /**
     * Returns the new count, from 1 to 18, or -1 when all 18 slots are used, in which case the
     * point is not stored.
     */
    public int addPoint(PointBean pointBean) {
        if (pointBean_arr_index >= max_gps_point) {
            return -1;
        }
        pointBeanArr[pointBean_arr_index] = pointBean;
        pointBean_arr_index++;
        return pointBean_arr_index;
    }

    /**
     * Only resets the count. Earlier entries stay in the array until later addPoint calls
     * overwrite them.
     */
    public void clearPoint() {
        pointBean_arr_index = 0;
    }

    public int getPointCnt() {
        return pointBean_arr_index;
    }

    /**
     * A second call while an upload is running shows a toast and returns without restarting it.
     */
    public void sendGPSData() {
        if (isSendGPSData) {
            if (activity.getApplicationContext() != null) {
                Toast.makeText(activity.getApplicationContext(), R.string.guided_mode_no_msg2, Toast.LENGTH_SHORT).show();
            }
            Log.d(TAG, "sendGPSData: true!!!!!!!!!!!!");
            return;
        } else {
            isSendGPSData = true;
        }
        // PointNum restarts at 0, so every upload begins with the first stored point.
        PointNum = 0;
        new Thread(new Runnable() {
            @Override
            public void run() {
                Thread.currentThread().setName("sendGPSData");
                final byte[] playload = new byte[playload_data_len];
                final byte[] cmd = new byte[16];

                int try_cnt = 0;
                while (true) {
                    has_result = false;
                    //填充数据
                    PointGpsLon = (int) (pointBeanArr[PointNum].getLng()*precision);
                    ArrayBitBean.setArrayBitValue(playload, playload.length, PointGpsLon, PointGpsLonOffset, PointGpsLonLen);
                    PointGpsLat = (int) (pointBeanArr[PointNum].getLat()*precision);
                    ArrayBitBean.setArrayBitValue(playload, playload.length, PointGpsLat, PointGpsLatOffset, PointGpsLatLen);
                    ArrayBitBean.setArrayBitValue(playload, playload.length, PointNum, PointNumOffset, PointNumLen);
                    // Each point carries the drone's current altitude from DroneStatusBean times
                    // 10 (for example, 12.3 becomes 123), not a value taken from the PointBean.
                    PointAltitude = (int)(DroneStatusBean.getAltitude()*10.0);
                    ArrayBitBean.setArrayBitValue(playload, playload.length, PointAltitude, PointAltitudeOffset, PointAltitudeLen);
                    ArrayBitBean.setArrayBitValue(playload, playload.length, PointSpeed, PointSpeedOffset, PointSpeedLen);
                    ArrayBitBean.setArrayBitValue(playload, playload.length, PointTime, PointTimeOffset , PointTimeLen);

                    //打包发送
                    packetMsg(cmd, 4, playload);
                    printfArray(cmd, cmd.length, TAG);
                    CMDSendUtil.send(cmd, 1, 0);
                    //wait for result
                    for (int i=0; i<10; i++) {
                        try {
                            Thread.sleep(50);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        if (has_result == true) {
                            PointNum++;//一个点成功后跳到另一个点
                            try_cnt = 0;
                            break;
                        }
                        try_cnt++;
                    }
                    // A refused point ends the upload with the drone's own result.
                    if (has_result && result_code == GUIDED_MODE_ERR) {
                        notifyActivity();
                        break;
                    }
                    Log.d(TAG, "PointNum: "+PointNum + " pointBean_arr_index:"+ pointBean_arr_index);
                    // PointNum counts the answered points, so the upload is done once it reaches
                    // the stored count. With 3 points, after replies for 0, 1 and 2, PointNum is 3
                    // and 3+1 > 3 holds.
                    if (PointNum+1 > pointBean_arr_index) {
                        Log.d(TAG, "sendGPSData over!");

                        //送点完成
                        if (onResult != null) {
                            result_msg_id = RTMSG_DRONE_GUIDED_GPS_DATA;
                            result_code = GUIDED_MODE_SUCCESS; //打点成功
                            notifyActivity();
                        }
                        break;
                    }
                    if (try_cnt > 3) {
                        //送点超时
                        Log.d(TAG, "sendGPSData Timeout!");
                        if (onResult != null) {
                            isSendGPSData = false;
                            result_msg_id = RTMSG_DRONE_GUIDED_GPS_DATA;
                            result_code = GUIDED_MODE_TIMEOUT; //尝试次数用完 超时
                            notifyActivity();
                        }
                        break;
                    }
                }
                // Reached on every exit from the loop, so the next sendGPSData call is accepted.
                isSendGPSData = false;
            }
        }).start();
    }

    public void stop() {
        FlyControlBean.disablePointFly();
    }

    /**
     * Only toggles the PointFly pulse. stop() also restarts the GpsMode pulse through
     * disablePointFly().
     */
    public void start() {
        FlyControlBean.enablePointFly();
    }

    public void stop_now() {
        stop();
    }

    /**
     * Parses a reply: byte 1 is the message id, byte 2 is a length that is returned, and byte 3 is
     * the result code. & 0xFF reads each byte as 0-255 rather than as a signed value. Setting
     * has_result first lets the upload loop move on.
     */
    public int getResult(byte[] msg, int index) {
        has_result = true;

        result_msg_id = msg[1] & 0xFF;//msg id
        int len = msg[2] & 0xFF;
        result_code = msg[3] & 0xFF;//msg result
        Log.d(TAG, "result_msg_id: "+result_msg_id+" result_code:"+result_code);
        return len;
    }

    public void setOnResult(OnResult onResult) {
        this.onResult = onResult;
    }

    public interface OnResult {
        void onGuidedResult(Bundle bundle);
    }
}
