/*
 * Sends the circle-flight command and reports one outcome to OnResult: the drone's reply handed to
 * getResult, or a timeout raised by the watcher thread that start() launches. The thread and the
 * reply path share has_result, result_msg_id and result_code, and notifyActivity copies the two
 * numbers into a Bundle under "msg_id" and "result_code" on the UI thread.
 */
package com.calsatix.app.bean;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

/**
 * Circle flight. start() sends the CircleFly pulse and waits 1.5 s for the drone's 0x83 answer;
 * the answer (1 entered, 0 refused) or, with none, result 2 reaches OnResult on the UI thread.
 */
public class CircleModeBean extends BaseBean {
    private static final String TAG = "CircleModeBean";

    /**
     * The result_code sent with RTMSG_DRONE_ENTRY_CIRCLE when no reply arrives in time.
     */
    public static final int CIRCLE_MODE_TIMEOUT = 2;

    private Activity activity;
    private OnResult onResult = null;
    /**
     * Volatile so the watcher thread sees getResult's write while it polls.
     */
    private volatile boolean has_result = false;
    private int result_msg_id = 0;
    private int result_code = 0;

    public CircleModeBean(Context context) {
        // The context must be an Activity, or this cast throws ClassCastException.
        this.activity = (Activity) context;
    }

    private void notifyActivity() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (onResult != null) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("msg_id", result_msg_id);
                    bundle.putInt("result_code", result_code);
                    onResult.onCircleResult(bundle);
                }
            }
        });
    }

    public void start() {
        // Cleared before sending, so a reply to an earlier start cannot end this wait.
        has_result = false;
        FlyControlBean.enableCircleFly();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Polls up to 10 times 150 ms, 1.5 s in all, and stops early once a reply sets
                // has_result.
                for (int i = 0; i < 10 && !has_result; i++) {
                    try {
                        Thread.sleep(150);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // A reply has already notified, so only the timeout path writes results here.
                if (!has_result) {
                    result_msg_id = RTMSG_DRONE_ENTRY_CIRCLE;
                    result_code = CIRCLE_MODE_TIMEOUT;
                    notifyActivity();
                }
            }
        }).start();
    }

    public void stop() {
        FlyControlBean.disableCircleFly();
    }

    public void stop_now() {
        stop();
    }

    /**
     * msg holds the 0x83 frame: byte 1 the id, byte 2 the length and byte 3 the result.
     */
    public int getResult(byte[] msg, int index) {
        result_msg_id = msg[1] & 0xFF;
        result_code = msg[3] & 0xFF;
        has_result = true;
        Log.d(TAG, "result_msg_id: " + result_msg_id + " result_code:" + result_code);
        notifyActivity();
        // Returns the frame's length byte.
        return msg[2] & 0xFF;
    }

    public void setOnResult(OnResult onResult) {
        this.onResult = onResult;
    }

    public interface OnResult {
        void onCircleResult(Bundle bundle);
    }
}
