/*
 * Holds the current stick, trim and mode inputs in static fields and streams them to the drone
 * from a background thread as a 9-byte bit-packed payload. The setters and enable/disable methods
 * only write those fields. The sender thread rereads every field on each pass, packs it at its bit
 * offset, wraps the payload in a 13-byte frame with packetMsg and hands it to CMDSendUtil.send.
 * Command bits such as takeoff, land or go-home are pulses: an enable call resets a counter, and
 * the thread then sends the bit as 1 for a limited number of passes and 0 after that. Nothing
 * reaches the drone until create() has started the thread, and destroy() ends the loop.
 */
package com.calsatix.app.bean;

import android.util.Log;

import com.calsatix.app.utils.CMDSendUtil;

public class FlyControlBean extends BaseBean {

    private final static String TAG = "FlyControlBean";

    //通讯
    private static final byte playload_data_len = 9;
    //左右摇杆数据
    public static final int ROLL_MIN_VALUE = 0;
    /**
     * Each stick axis spans the full 8-bit field: 0 and 255 are the two ends and 0x80 is the
     * neutral centre.
     */
    public static final int ROLL_MID_VALUE = 0x80;//128
    public static final int ROLL_MAX_VALUE = 0xFF;
    public static final int PITCH_MIN_VALUE = 0;
    public static final int PITCH_MID_VALUE = 0x80;//128
    public static final int PITCH_MAX_VALUE = 0xFF;
    public static final int THRO_MIN_VALUE = 0;
    public static final int THRO_MID_VALUE = 0x80;//128
    public static final int THRO_MAX_VALUE = 0xFF;
    public static final int YAW_MIN_VALUE = 0;
    public static final int YAW_MID_VALUE = 0x80;//128
    public static final int YAW_MAX_VALUE = 0xFF;

    /**
     * Bit layout of the payload. Each field starts where the one before it ends, so offset plus
     * length gives the next offset. For example, TrimRoll at 32 for 6 bits puts TrimPitch at 38,
     * and TrimPitch ends at 44, where FastMode begins. Changing any length shifts every later
     * offset.
     */
    private final static int RollOffset = 0;
    private final static int RollLen = 8;
    private final static int PitchOffset = 8;
    private final static int PitchLen = 8;
    private final static int ThroOffset = 16;
    private final static int ThroLen = 8;
    private final static int YawOffset = 24;
    private final static int YawLen = 8;
    /**
     * Trims get 6 bits each, so only values 0-63 fit.
     */
    private final static int TrimRollOffset = 32;
    private final static int TrimRollLen = 6;
    private final static int TrimPitchOffset = 38;
    private final static int TrimPitchLen = 6;
    //飞行模式
    private final static int FastModeOffset = 44;
    private final static int FastModeLen = 1;
    private final static int CFModeOffset = 45;
    private final static int CFModeLen = 1;
    //飞行模式
    private final static int FlipModeOffset = 46;
    private final static int FlipModeLen = 1;
    private final static int GpsModeOffset = 47;
    private final static int GpsModeLen = 1;

    private final static int LevelCorOffset = 48;
    private final static int LevelCorLen = 1;
    private final static int MagCorOffset = 49;
    private final static int MagCorLen = 1;
    private final static int LockUnlockOffset = 50;
    private final static int LockUnlockLen = 1;
    //自动控制
    private final static int AutoTakeoffOffset = 51;
    private final static int AutoTakeoffLen = 1;
    private final static int AutoLandOffset = 52;
    private final static int AutoLandLen = 1;
    private final static int GoHomeOffset = 53;
    private final static int GoHomeLen = 1;
    private final static int StopOffset = 54;
    private final static int StopLen = 1;
    //帧操作，图传开关云台
    private final static int FollowMeOffset = 55;
    private final static int FollowMeLen = 1;
    private final static int CircleFlyOffset = 56;
    private final static int CircleFlyLen = 1;
    private final static int PointFlyOffset = 57;
    private final static int PointFlyLen = 1;
    private final static int PhotoOffset = 58;
    private final static int PhotoLen = 1;
    private final static int VideoOffset = 59;
    private final static int VideoLen = 1;
    /**
     * The gimbal fields take 2 bits each, so PTZ_H and PTZ_V can carry values 0-3.
     */
    private final static int PTZ_HOffset = 60;
    private final static int PTZ_HLen = 2;
    private final static int PTZ_VOffset = 62;
    private final static int PTZ_VLen = 2;
    private final static int CtrlPanelOffset = 64;
    private final static int CtrlPanelLen = 1;
    private final static int displayOffset = 65;
    private final static int displayLen = 1;

    //控制命令数据
    private static int Roll; //0-255
    private static int Pitch; //0-255
    private static int Thro; //0-255
    private static int Yaw; //0-255
    private static int TrimRoll; //0-63
    private static int TrimPitch; //0-63

    private static int FastMode; //1 enabled, 0 disabled
    private static int CFMode; //1 enabled, 0 disabled

    private static int FlipMode; //1 enabled, 0 disabled

    private static int GpsMode; //1 enabled, 0 disabled

    /**
     * For the pulse commands this field only marks the command as requested. Whether the bit is
     * actually sent also depends on the command's cur...Time counter.
     */
    private static int LevelCor; //1 enabled, 0 disabled
    private static int MagCor; //1 enabled, 0 disabled
    private static int LockUnlock; //1 enabled, 0 disabled
    private static int AutoTakeoff; //1 enabled, 0 disabled
    private static int AutoLand; //1 enabled, 0 disabled
    private static int GoHome; //1 enabled, 0 disabled
    private static int Stop; //1 enabled, 0 disabled

    private static int FollowMe; //1 enabled, 0 disabled
    private static int CircleFly; //1 enabled, 0 disabled
    private static int PointFly; //1 enabled, 0 disabled
    private static int Photo = 0; //1 enabled, 0 disabled
    private static int Video = 0; //1 enabled, 0 disabled
    private static int PTZ_H = 0;
    private static int PTZ_V = 0;
    private static int CtrlPanel = 0;
    private static int display = 0;//0: off 1:on

    //内部自带线程
    private static volatile boolean isStopThread = false;
    private static volatile Thread sender;

    /**
     * Each call starts a sender thread that owns its own payload and frame buffers and ends the
     * one an earlier call started; destroy() stops it.
     */
    public static void create() {
        // These buffers are created per call and captured only by this thread. A replaced thread
        // keeps writing its own arrays and never touches the frame of the new one.
        byte[] playload = new byte[playload_data_len];
        byte[] cmd = new byte[13];
        // The flag is cleared before the new thread starts, so an earlier destroy() does not also
        // stop this one. Any older thread still exits, because sender no longer refers to it.
        isStopThread = false;

        sender = new Thread(new Runnable() {
            @Override
            public void run() {
                Thread.currentThread().setName("FlyControl");
                // There are two exit conditions. destroy() sets isStopThread, and a later create()
                // points sender at a new thread, which ends this one without touching the flag.
                while (!isStopThread && sender == Thread.currentThread()) {
                    //填充数据
                    ArrayBitBean.setArrayBitValue(playload, playload.length, Roll, RollOffset, RollLen);
                    ArrayBitBean.setArrayBitValue(playload, playload.length, Pitch, PitchOffset, PitchLen);
                    ArrayBitBean.setArrayBitValue(playload, playload.length, Thro, ThroOffset, ThroLen);
                    ArrayBitBean.setArrayBitValue(playload, playload.length, Yaw, YawOffset, YawLen);

                    ArrayBitBean.setArrayBitValue(playload, playload.length, TrimRoll, TrimRollOffset, TrimRollLen);
                    ArrayBitBean.setArrayBitValue(playload, playload.length, TrimPitch, TrimPitchOffset, TrimPitchLen);

                    ArrayBitBean.setArrayBitValue(playload, playload.length, FastMode, FastModeOffset, FastModeLen);
                    ArrayBitBean.setArrayBitValue(playload, playload.length, CFMode, CFModeOffset, CFModeLen);
                    ArrayBitBean.setArrayBitValue(playload, playload.length, FlipMode, FlipModeOffset, FlipModeLen);

                    Log.d(TAG, "Roll:"+Roll+" Pitch:"+Pitch+" Thro:"+Thro+" Yaw:"+Yaw);
                    // one-shot bits stay set for 33 send cycles after being enabled
                    if (GpsMode == 1 && curGpsModeTime < 33) {
                        ArrayBitBean.setArrayBitValue(playload, playload.length, 1, GpsModeOffset, GpsModeLen);
                        curGpsModeTime++;
                    } else {
                        ArrayBitBean.setArrayBitValue(playload, playload.length, 0, GpsModeOffset, GpsModeLen);
                    }
                    if (LevelCor == 1 && curLevelCorTime < 33) {
                        ArrayBitBean.setArrayBitValue(playload, playload.length, 1, LevelCorOffset, LevelCorLen);
                        curLevelCorTime++;
                    } else {
                        ArrayBitBean.setArrayBitValue(playload, playload.length, 0, LevelCorOffset, LevelCorLen);
                    }
                    if (MagCor == 1 && curMagCorTime < 33) {
                        ArrayBitBean.setArrayBitValue(playload, playload.length, 1, MagCorOffset, MagCorLen);
                        curMagCorTime++;
                    } else {
                        ArrayBitBean.setArrayBitValue(playload, playload.length, 0, MagCorOffset, MagCorLen);
                    }
                    if (LockUnlock == 1 && curLockUnlockTime < 33) {
                        ArrayBitBean.setArrayBitValue(playload, playload.length, 1, LockUnlockOffset, LockUnlockLen);
                        curLockUnlockTime++;
                    } else {
                        ArrayBitBean.setArrayBitValue(playload, playload.length, 0, LockUnlockOffset, LockUnlockLen);
                    }
                    if (AutoTakeoff == 1 && curAutoTakeoffTime < 33) {
                        ArrayBitBean.setArrayBitValue(playload, playload.length, 1, AutoTakeoffOffset, AutoTakeoffLen);
                        curAutoTakeoffTime++;
                    } else {
                        ArrayBitBean.setArrayBitValue(playload, playload.length, 0, AutoTakeoffOffset, AutoTakeoffLen);
                    }
                    if (AutoLand == 1 && curAutoLandTime < 33) {
                        ArrayBitBean.setArrayBitValue(playload, playload.length, 1, AutoLandOffset, AutoLandLen);
                        curAutoLandTime++;
                    } else {
                        ArrayBitBean.setArrayBitValue(playload, playload.length, 0, AutoLandOffset, AutoLandLen);
                    }
                    // After enableGoHome() resets curGoHomeTime to 0, passes see counts 0 through
                    // 32 and send 1, which is 33 passes in all. On the 34th pass the count is 33,
                    // so 0 is sent, while GoHome itself stays 1.
                    if (GoHome == 1 && curGoHomeTime < 33) {
                        ArrayBitBean.setArrayBitValue(playload, playload.length, 1, GoHomeOffset, GoHomeLen);
                        curGoHomeTime++;
                    } else {
                        ArrayBitBean.setArrayBitValue(playload, playload.length, 0, GoHomeOffset, GoHomeLen);
                    }
                    if (Stop == 1 && curStopTime < 33) {
                        ArrayBitBean.setArrayBitValue(playload, playload.length, 1, StopOffset, StopLen);
                        curStopTime++;
                    } else {
                        ArrayBitBean.setArrayBitValue(playload, playload.length, 0, StopOffset, StopLen);
                    }

                    if (FollowMe == 1 && curFollowMeTime < 33) {
                        ArrayBitBean.setArrayBitValue(playload, playload.length, 1, FollowMeOffset, FollowMeLen);
                        curFollowMeTime++;
                    } else {
                        ArrayBitBean.setArrayBitValue(playload, playload.length, 0, FollowMeOffset, FollowMeLen);
                    }
                    if (CircleFly == 1 && curCircleFlyTime < 33) {
                        ArrayBitBean.setArrayBitValue(playload, playload.length, 1, CircleFlyOffset, CircleFlyLen);
                        curCircleFlyTime++;
                    } else {
                        ArrayBitBean.setArrayBitValue(playload, playload.length, 0, CircleFlyOffset, CircleFlyLen);
                    }
                    if (PointFly == 1 && curPointFlyTime < 33) {
                        ArrayBitBean.setArrayBitValue(playload, playload.length, 1, PointFlyOffset, PointFlyLen);
                        curPointFlyTime++;
                    } else {
                        ArrayBitBean.setArrayBitValue(playload, playload.length, 0, PointFlyOffset, PointFlyLen);
                    }
                    // From here on, values are copied straight into the payload with no pulse
                    // counter, so they are sent on every pass for as long as the field holds them.
                    ArrayBitBean.setArrayBitValue(playload, playload.length, Photo, PhotoOffset, PhotoLen);
                    ArrayBitBean.setArrayBitValue(playload, playload.length, Video, VideoOffset, VideoLen);
                    ArrayBitBean.setArrayBitValue(playload, playload.length, PTZ_H, PTZ_HOffset, PTZ_HLen);
                    ArrayBitBean.setArrayBitValue(playload, playload.length, PTZ_V, PTZ_VOffset, PTZ_VLen);
                    ArrayBitBean.setArrayBitValue(playload, playload.length, CtrlPanel, CtrlPanelOffset, CtrlPanelLen);
                    ArrayBitBean.setArrayBitValue(playload, playload.length, display, displayOffset, displayLen);

                    // Checked again after packing, so a thread that was stopped or replaced during
                    // this pass does not send one more frame.
                    if (isStopThread || sender != Thread.currentThread()) {
                        break;
                    }
                    //打包发送
                    packetMsg(cmd, 1, playload);
                    printfArray(cmd, cmd.length, TAG);
                    // The loop has no sleep, so this call alone sets how often frames go out. The
                    // length of the 33-pass pulses in time depends on it as well.
                    CMDSendUtil.send(cmd, 1, 30);
                }
            }
        });
        sender.start();
    }

    /**
     * Only sets the flag and does not wait for the thread. A frame that has already passed the
     * last check may still be sent after this returns.
     */
    public static void destroy() {
        isStopThread = true;
    }

    //=====================帧操作，图传，云台==================
    private static int curFollowMeTime = 0;
    public static void enableFollowMe() {
        curFollowMeTime = 0;
        FollowMe = 1;
    }
    /**
     * Ending follow-me clears FollowMe and starts a fresh GpsMode pulse, so the next 33 frames
     * carry the GPS mode bit as 1.
     */
    public static void disableFollowMe() {
        curGpsModeTime = 0;
        GpsMode= 1;
        FollowMe = 0;
    }

    private static int curCircleFlyTime = 0;
    public static void enableCircleFly() {
        curCircleFlyTime = 0;
        CircleFly = 1;
    }
    /**
     * Same pattern as disableFollowMe, applied to circle flight.
     */
    public static void disableCircleFly() {
        curGpsModeTime = 0;
        GpsMode= 1;
        CircleFly =0;
    }

    private static int curPointFlyTime = 0;
    public static void enablePointFly() {
        curPointFlyTime = 0;
        PointFly = 1;
    }
    /**
     * Same pattern as disableFollowMe, applied to point flight. GuidedModeBean.stop() reaches this
     * method.
     */
    public static void disablePointFly() {
        curGpsModeTime = 0;
        GpsMode= 1;
        PointFly = 0;
    }

    //==========================自动操作==================================

    private static int curGpsModeTime = 0;

    private static int curGoHomeTime = 0;
    public static void enableGoHome() {
        curGoHomeTime = 0;
        GoHome = 1;
    }
    public static void disableGoHome() {
        curGoHomeTime = 0;
        GoHome = 1;
    }


    /**
     * These commands have only an enable method. The field stays 1 afterwards, and only the
     * counter reaching 33 stops the bit from being sent.
     */
    private static  int curLockUnlockTime = 0;
    public static void enableLockUnlock() {
        curLockUnlockTime = 0;
        LockUnlock = 1;
    }

    private static  int curAutoTakeoffTime = 0;
    public static void enableAutoTakeoff() {
        curAutoTakeoffTime = 0;
        AutoTakeoff = 1;
    }

    private static  int curAutoLandTime = 0;
    public static void enableAutoLand() {
        curAutoLandTime = 0;
        AutoLand = 1;
    }

    private static  int curStopTime = 0;
    public static void enableStop() {
        curStopTime = 0;
        Stop = 1;
    }

    //=================自动矫正，检测=========================
    private static int curLevelCorTime = 0;
    public static void enableLevelCor() {
        curLevelCorTime = 0;
        LevelCor = 1;
    }
    private static int curMagCorTime = 0;
    public static void enableMagCor() {
        curMagCorTime = 0;
        MagCor = 1;
    }

    /**
     * No range check is done here. The value is packed into the 8-bit Roll field on the next pass,
     * so callers keep it within 0-255, with 128 as centre.
     */
    public static void setRoll(int value) {
        Roll = value;
    }

    public static void setPitch(int value) {
        Pitch = value;
    }

    public static void setThro(int value) {
        Thro = value;
    }

    public static void setYaw(int value) {
        Yaw = value;
    }

    /**
     * CtrlPanel is sent as given in a 1-bit field, so only 0 and 1 fit.
     */
    public static void setCtrlPanel(int value) {
        CtrlPanel = value;
    }

    /**
     * TrimPitch fills a 6-bit field, so keep it within 0-63.
     */
    public static void setTrimPitch(int value) {
        TrimPitch = value;
    }

    /**
     * CFMode is a 1-bit field sent on every pass as given, with no pulse counter.
     */
    public static void setCFMode(int value) {
        CFMode = value;
    }
}
