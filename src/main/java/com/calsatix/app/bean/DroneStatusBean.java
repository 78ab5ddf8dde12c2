/*
 * Decodes two telemetry message types into static fields that the static getters expose. getResult
 * reads the id from byte 1. For 0x8b it extracts attitude, sensor-init and calibration flags,
 * battery, alarms, mode and GPS status. For 0x8c it extracts position, altitude, distance and
 * speeds, scaled to physical units. Each value comes from ArrayBitBean.getArrayBitValue with the
 * bit offset and bit length declared beside its field. The values are static, so all instances
 * share them, and a getter returns what the latest matching message set, or the Java default
 * before one arrives.
 */
package com.calsatix.app.bean;

import android.util.Log;

public class DroneStatusBean extends BaseBean {
    private static final String TAG = "DroneStatusBean";
    /**
     * 10e6 is 1e7, so coordinates keep seven decimals: a raw longitude of 1139876543 becomes
     * 113.9876543 degrees.
     */
    private static final long precision = (long) 10e6;

    private static double AirplaneLon;
    /**
     * The 0x8c fields sit back to back from payload bit 24: longitude 24-55, latitude 56-87,
     * altitude 88-99, distance 100-112, speed 113-119 and vertical speed 120-127. That is a
     * 13-byte payload.
     */
    private static final int AirplaneLonOffset = BaseBean.MSG_PLAYLOAD_OFFSET;
    private static final int AirplaneLonLen = 32;

    private static double AirplaneLat;
    private static final int AirplaneLatOffset = AirplaneLonOffset + AirplaneLonLen;
    private static final int AirplaneLatLen = 32;

    // 飞机相对高度 （距离起飞点）
    private static double Altitude;
    private static final int AltitudeOffset = AirplaneLatOffset + AirplaneLatLen;
    private static final int AltitudeLen = 12;

    private static double Distance = 0;
    private static final int DistanceOffset = AltitudeOffset + AltitudeLen;
    private static final int DistanceLen = 13;

    // 速度
    private static double Speed;
    private static final int SpeedOffset = DistanceOffset + DistanceLen;
    private static final int SpeedLen = 7;

    // Z轴速度
    private static double Velocity;
    private static final int VelocityOffset = SpeedOffset + SpeedLen;
    private static final int VelocityLen = 8;

    private static int FlyMode;// flight_mode 飞行模式
    /**
     * In the 0x8b layout some offsets are chained and some are fixed at the payload offset plus
     * 27, 28, 30, 31, 42, 56 or 69. Each fixed value equals the end of the field before it, so the
     * fields fill bits 24 to 107 with no gaps. Changing any length means re-checking every fixed
     * offset after it.
     */
    private static final int FlyModeOffset = BaseBean.MSG_PLAYLOAD_OFFSET + 56;
    private static final int FlyModeLen = 4;

    // 当前卫星数
    private static int GpsNum;
    private static final int GpsNumOffset = BaseBean.MSG_PLAYLOAD_OFFSET + 69;
    private static final int GpsNumLen = 5;

    private static int GpsFine;
    private static final int GpsFineOffset = GpsNumOffset + GpsNumLen;
    private static final int GpsFineLen = 1;

    private static int GpsQuality;
    private static final int GpsQualityOffset = GpsFineOffset + GpsFineLen;
    private static final int GpsQualityLen = 7;

    // 电池电量
    private static int BatVal = 0;
    private static final int BatValOffset = BaseBean.MSG_PLAYLOAD_OFFSET + 42;
    private static final int BatValLen = 7;

    private static int LowBat;
    private static final int LowBatOffset = BatValOffset + BatValLen;
    private static final int LowBatLen = 2;

    private static int TempOver;
    private static final int TempOverOffset = LowBatOffset + LowBatLen;
    private static final int TempOverLen = 1;

    private static int CurrOver;
    private static final int CurrOverOffset = TempOverOffset + TempOverLen;
    private static final int CurrOverLen = 2;

    private static int Armed;
    private static final int ArmedOffset = CurrOverOffset + CurrOverLen;
    private static final int ArmedLen = 2;

    private static int GoHomeStatu;
    private static final int GoHomeStatuOffset = FlyModeOffset + FlyModeLen;
    private static final int GoHomeStatuLen = 3;

    private static int Photo;
    private static final int PhotoOffset = GoHomeStatuOffset + GoHomeStatuLen;
    private static final int PhotoLen = 1;

    private static int Camera;
    private static final int CameraOffset = PhotoOffset + PhotoLen;
    private static final int CameraLen = 1;

    private static int VideoOn;
    private static final int VideoOnOffset = CameraOffset + CameraLen;
    private static final int VideoOnLen = 1;

    private static int Takeoff;
    private static final int TakeoffOffset = VideoOnOffset + VideoOnLen;
    private static final int TakeoffLen = 1;

    private static int AutoLand; // 自动返航到接近降落点以一个最小速度降落
    private static final int AutoLandOffset = TakeoffOffset + TakeoffLen;
    private static final int AutoLandLen = 1;

    private static int LandFinish; // 飞机降落到地面自动上锁
    private static final int LandFinishOffset = AutoLandOffset + AutoLandLen;
    private static final int LandFinishLen = 1;

    private static int FlowInitOk;
    private static final int FlowInitOkOffset = BaseBean.MSG_PLAYLOAD_OFFSET + 31;
    private static final int FlowInitOkLen = 1;

    private static int GpsInitOk;
    private static final int GpsInitOkOffset = BaseBean.MSG_PLAYLOAD_OFFSET + 30;
    private static final int GpsInitOkLen = 1;

    private static int BaroInitOk;
    private static final int BaroInitOkOffset = BaseBean.MSG_PLAYLOAD_OFFSET + 28;
    private static final int BaroInitOkLen = 1;

    private static int MagInitOk;
    private static final int MagInitOkOffset = BaroInitOkOffset + BaroInitOkLen;
    private static final int MagInitOkLen = 1;

    private static int InsInitOk;
    private static final int InsInitOkOffset = BaseBean.MSG_PLAYLOAD_OFFSET + 27;
    private static final int InsInitOkLen = 1;

    private static int InsCalib;
    private static final int InsCalibOffset = FlowInitOkOffset + FlowInitOkLen;
    private static final int InsCalibLen = 1;

    private static int MagXYCalib;
    private static final int MagXYCalibOffset = InsCalibOffset + InsCalibLen;
    private static final int MagXYCalibLen = 1;

    private static int MagZCalib;
    private static final int MagZCalibOffset = MagXYCalibOffset + MagXYCalibLen;
    private static final int MagZCalibLen = 1;

    private static int CalibProgress;
    private static final int CalibProgressOffset = MagZCalibOffset + MagZCalibLen;
    private static final int CalibProgressLen = 7;


    private static final int mode_gpsLen = 2;
    private static final int mode_gpsOffset = GpsQualityOffset + GpsQualityLen;
    private static int mode_gps;// flight_mode_gps 飞行模式分辨（单gps/双gps）
    /**
     * header_len equals MSG_PLAYLOAD_OFFSET (24 bits). Roll therefore opens the 0x8b payload at
     * bit 24, with pitch at 33 and yaw at 42, each nine bits.
     */
    private static final int header_len = 24;

    // Roll
    private static int AttitudeRoll;
    private static final int AttitudeRollOffset = header_len;
    private static final int AttitudeRollLen = 9;

    // Pitch
    private static int AttitudePitch;
    private static final int AttitudePitchOffset = AttitudeRollOffset + AttitudeRollLen;
    private static final int AttitudePitchLen = 9;

    // Yaw
    private static int AttitudeYaw;
    private static final int AttitudeYawOffset = AttitudePitchOffset + AttitudePitchLen;
    private static final int AttitudeYawLen = 9;

    // 当前消息长度
    private int len = 0;

    /**
     * 解析
     */
    public int getResult(byte[] data, int data_index) {
        // 偏移量以位计，除以8得到字节下标
        int msg_id = data[MSG_MSGID_OFFSET / 8] & 0xFF;
        // The id and length are always read from bytes 1 and 2 of data. msg_len is returned for
        // any id, and an id matching neither branch changes no field.
        int msg_len = data[MSG_MSGLEN_OFFSET / 8] & 0xFF;

        if (msg_id == RTMSG_DRONE_GPS_STATUS) {

            // roll
            AttitudeRoll = ArrayBitBean.getArrayBitValue(data, data.length, AttitudeRollOffset, AttitudeRollLen);

            // pitch
            AttitudePitch = ArrayBitBean.getArrayBitValue(data, data.length, AttitudePitchOffset, AttitudePitchLen);

            // yaw
            AttitudeYaw = ArrayBitBean.getArrayBitValue(data, data.length, AttitudeYawOffset, AttitudeYawLen);

            // 初始化状态
            InsInitOk = ArrayBitBean.getArrayBitValue(data, data.length, InsInitOkOffset, InsInitOkLen);
            // The order of these reads doesn't matter, because each field is located only by its
            // own offset and length constants.
            BaroInitOk = ArrayBitBean.getArrayBitValue(data, data.length, BaroInitOkOffset, BaroInitOkLen);
            MagInitOk = ArrayBitBean.getArrayBitValue(data, data.length, MagInitOkOffset, MagInitOkLen);
            GpsInitOk = ArrayBitBean.getArrayBitValue(data, data.length, GpsInitOkOffset, GpsInitOkLen);
            FlowInitOk = ArrayBitBean.getArrayBitValue(data, data.length, FlowInitOkOffset, FlowInitOkLen);
            InsCalib = ArrayBitBean.getArrayBitValue(data, data.length, InsCalibOffset, InsCalibLen);
            MagXYCalib = ArrayBitBean.getArrayBitValue(data, data.length, MagXYCalibOffset, MagXYCalibLen);
            MagZCalib = ArrayBitBean.getArrayBitValue(data, data.length, MagZCalibOffset, MagZCalibLen);
            CalibProgress = ArrayBitBean.getArrayBitValue(data, data.length, CalibProgressOffset, CalibProgressLen);
            // BatVal is a 7-bit raw reading; getFlyVol later turns it into steps of 25.
            BatVal = ArrayBitBean.getArrayBitValue(data, data.length, BatValOffset, BatValLen);
            Log.d(TAG, "BatVal: " + BatVal);


            LowBat = ArrayBitBean.getArrayBitValue(data, data.length, LowBatOffset, LowBatLen);
            TempOver = ArrayBitBean.getArrayBitValue(data, data.length, TempOverOffset, TempOverLen);
            CurrOver = ArrayBitBean.getArrayBitValue(data, data.length, CurrOverOffset, CurrOverLen);
            Armed = ArrayBitBean.getArrayBitValue(data, data.length, ArmedOffset, ArmedLen);

            Log.d(TAG, "Armed: " + Armed);

            FlyMode = ArrayBitBean.getArrayBitValue(data, data.length, FlyModeOffset, FlyModeLen);

            Log.d(TAG, "FlyMode: " + FlyMode);

            GoHomeStatu = ArrayBitBean.getArrayBitValue(data, data.length, GoHomeStatuOffset, GoHomeStatuLen);

            Log.d(TAG, "GoHomeStatu: " + GoHomeStatu);

            Photo = ArrayBitBean.getArrayBitValue(data, data.length, PhotoOffset, PhotoLen);
            Camera = ArrayBitBean.getArrayBitValue(data, data.length, CameraOffset, CameraLen);
            VideoOn = ArrayBitBean.getArrayBitValue(data, data.length, VideoOnOffset, VideoOnLen);

            Takeoff = ArrayBitBean.getArrayBitValue(data, data.length, TakeoffOffset, TakeoffLen);

            AutoLand = ArrayBitBean.getArrayBitValue(data, data.length, AutoLandOffset, AutoLandLen);
            LandFinish = ArrayBitBean.getArrayBitValue(data, data.length, LandFinishOffset, LandFinishLen);
            GpsNum = ArrayBitBean.getArrayBitValue(data, data.length, GpsNumOffset, GpsNumLen);
            GpsFine = ArrayBitBean.getArrayBitValue(data, data.length, GpsFineOffset, GpsFineLen);
            GpsQuality = ArrayBitBean.getArrayBitValue(data, data.length, GpsQualityOffset, GpsQualityLen);
            mode_gps = ArrayBitBean.getArrayBitValue(data, data.length, mode_gpsOffset, mode_gpsLen);
        } else if (msg_id == RTMSG_DRONE_GPS_STATUS1) {
            // Logs the whole frame in hex under the tag "Velocity" before decoding. Coordinates
            // are raw divided by 1e7. Altitude is (raw - 1000) / 10, so raw 1250 gives 25.0 and
            // raw 0 gives -100.0. Distance and speed are raw tenths, so 57 gives 5.7.
            printfArray(data, data.length, "Velocity");
            // 经度
            AirplaneLon = (double) ArrayBitBean.getArrayBitValue(data, data.length, AirplaneLonOffset, AirplaneLonLen) / precision;

            // 纬度
            AirplaneLat = (double) ArrayBitBean.getArrayBitValue(data, data.length, AirplaneLatOffset, AirplaneLatLen) / precision;

            // 相对高度
            Altitude = (ArrayBitBean.getArrayBitValue(data, data.length, AltitudeOffset, AltitudeLen) - 1000) / 10.0;

            // 起飞点距离
            Distance = ArrayBitBean.getArrayBitValue(data, data.length, DistanceOffset, DistanceLen) / 10.0;

            // 速度
            Speed = ArrayBitBean.getArrayBitValue(data, data.length, SpeedOffset, SpeedLen) / 10.0;

            // The 8-bit vertical speed uses a threshold of 150 for its sign. Raw values 150-255
            // become -(256 - raw) / 10, so 250 gives -0.6 and 150 gives -10.6. Raw values 0-149
            // are positive tenths, so 149 gives 14.9.
            if (ArrayBitBean.getArrayBitValue(data, data.length, VelocityOffset, VelocityLen) >= 150) {
                Velocity = -1 * (255 - ArrayBitBean.getArrayBitValue(data, data.length, VelocityOffset, VelocityLen) + 1) / 10.0;
            } else {
                Velocity = ArrayBitBean.getArrayBitValue(data, data.length, VelocityOffset, VelocityLen) / 10.0;
            }

            // Logs the raw 8-bit value, not the converted Velocity.
            Log.d("Velocity", "Velocity = " + ArrayBitBean.getArrayBitValue(data, data.length, VelocityOffset, VelocityLen));
        }

        // This is the payload length byte from the frame, not a count of bytes consumed here.
        return msg_len;
    }

    /**
     * These getters return the last decoded 0x8c values, or 0.0 before any 0x8c message has been
     * parsed.
     */
    public static double getLon() {
        return AirplaneLon;
    }

    public static double getLat() {
        return AirplaneLat;
    }

    public static double getAltitude() {
        return Altitude;
    }

    public static double getDistance() {
        return Distance;
    }

    public static double getSpeed() {
        return Speed;
    }

    public static double getVelocity() {
        return Velocity;
    }

    /**
     * Returns a constant 0 that no message changes; getFenceDistance, getCircleRadius, getStatus1,
     * getControlSignal and getControlVol do the same.
     */
    public static int getFenceAltitude() {
        return 0;
    }

    public static int getFenceDistance() {
        return 0;
    }

    public static int getCircleRadius() {
        return 0;
    }

    /**
     * The raw 4-bit mode field from the latest 0x8b message.
     */
    public static int getFlightMode() {
        return FlyMode;
    }

    /**
     * The 5-bit satellite count from the latest 0x8b message.
     */
    public static int getNumSV() {
        return GpsNum;
    }

    public static int getStatus1() {
        return 0;
    }


    public static int getControlSignal() {
        return 0;
    }

    public static int getControlVol() {
        return 0;
    }


    /**
     * Each check compares FlyMode with one fixed code from 0 to 4. Before any 0x8b message FlyMode
     * is 0, so checkPositionMode returns true and the other checks return false.
     */
    public static boolean checkPositionMode() {
        return FlyMode == 0;
    }

    public static boolean checkRTLMode() {
        return FlyMode == 1;
    }

    public static boolean checkFollowMode() {
        return FlyMode == 2;
    }

    public static boolean checkCircleMode() {
        return FlyMode == 3;
    }

    public static boolean checkGuidedMode() {
        return FlyMode == 4;
    }

    public static int getFlyVol() {
        // Rounds BatVal / 25 up. BatVal 60 gives 2 with remainder 10, so 3. BatVal 50 gives
        // exactly 2, and BatVal 0 gives 0.
        int val = BatVal / 25;

        return val + ((BatVal % 25 != 0) ? 1 : 0);
    }

    /**
     * The raw 2-bit armed field from the latest 0x8b message, 0 before one arrives.
     */
    public static int getArmed() {
        return Armed;
    }

    /**
     * A single-bit flag from the latest 0x8b message, 0 before one arrives.
     */
    public static int getLandFinish() { // 降落自动检锁
        return LandFinish;
    }

    /**
     * A single-bit flag from the 0x8b status bits, read just before AutoLand and LandFinish.
     */
    public static int getTakeoff() { // 一键起飞
        return Takeoff;
    }


}
