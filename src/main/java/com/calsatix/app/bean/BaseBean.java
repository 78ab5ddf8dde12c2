/*
 * Shared helpers for a small binary message protocol: bit-position constants for the frame layout,
 * little-endian int/byte conversion, two checksum variants, hex logging, great-circle distance and
 * a frame builder. Every helper except one printfArray overload is static and keeps no state.
 * packetMsg writes frames in the layout that the offset constants describe.
 */
package com.calsatix.app.bean;

import android.util.Log;

public class BaseBean {
    private static final String TAG = "BaseBean";

    // Airplayne status
    public static final int RTMSG_DRONE_ENTRY_CIRCLE = 0x83; // 入场圆
    public static final int RTMSG_DRONE_GUIDED_GPS_DATA = 0x84; // guided wp
    public static final int RTMSG_DRONE_GPS_STATUS = 0x8b;  // gps
    public static final int RTMSG_DRONE_GPS_STATUS1 = 0x8c;  // gps1

    /**
     * Offsets count bits, not bytes: the header starts at bit 0, the id at bit 8, the length at
     * bit 16 and the payload at bit 24. These are byte indices 0 to 3, which is the layout
     * packetMsg writes.
     */
    public static final int MSG_HEADER_OFFSET = 0;
    public static final int MSG_HEADER_LEN = 8;

    public static final int MSG_MSGID_OFFSET = MSG_HEADER_OFFSET + MSG_HEADER_LEN;
    public static final int MSG_MSGID_LEN = 8;

    public static final int MSG_MSGLEN_OFFSET = MSG_MSGID_OFFSET + MSG_MSGID_LEN;
    public static final int MSG_MSGLEN_LEN = 8;

    public static final int MSG_PLAYLOAD_OFFSET = MSG_MSGLEN_OFFSET + MSG_MSGLEN_LEN;


    // 构造函数
    public BaseBean() {
    }

    public BaseBean(byte[] arr) {
    }


    /**
     * 取子byte数组
     */
    public static byte[] subBytes(byte[] src, int begin, int count) {
        // System.arraycopy throws if begin plus count runs past src; a count of 0 yields an empty
        // array.
        byte[] bs = new byte[count];
        System.arraycopy(src, begin, bs, 0, count);
        return bs;
    }

    /**
     * 打印byte数组
     */
    public void printfArray(byte[] b, int print_len) {
        String string = "";
        for (int i = 0; i < b.length && i < print_len; i++) {
            // Masking turns a negative byte such as -1 into 255, and one-digit results are
            // zero-padded, so {0x0A, -1} logs " 0A FF".
            String stmp = Integer.toHexString(b[i] & 0xFF);
            if (stmp.length() == 1) {
                string += " 0" + stmp;
            } else {
                string += " " + stmp;
            }
        }

        Log.d(TAG, string.toUpperCase() + "");
    }

    /**
     * 打印byte数组
     */
    public static void printfArray(byte[] b, int print_len, String tag) {
        String string = "";
        for (int i = 0; i < b.length && i < print_len; i++) {
            String stmp = Integer.toHexString(b[i] & 0xFF);
            if (stmp.length() == 1) {
                string += " 0" + stmp;
            } else {
                string += " " + stmp;
            }
        }

        Log.d(tag, string.toUpperCase() + "");
    }

    /**
     * 从data_index开始打印print_len长度
     */
    public static void printfArray(byte[] b, int data_index, int print_len, String tag) {
        String string = "";
        // The loop stops at the array end even if print_len asks for more; a data_index at or past
        // the end logs an empty string.
        for (int i = 0; data_index + i < b.length && i < print_len; i++) {
            String stmp = Integer.toHexString(b[data_index + i] & 0xFF);
            if (stmp.length() == 1) {
                string += " 0" + stmp;
            } else {
                string += " " + stmp;
            }
        }
        Log.d(tag, string.toUpperCase() + "");
    }

    /**
     * 打印int数组
     */
    public static void printfArray(int[] b, int print_len) {
        String string = "";
        for (int i = 0; i < b.length && i < print_len; i++) {
            // Only the low byte of each int is printed, so 0x1FF shows as "FF".
            String stmp = Integer.toHexString(b[i] & 0xFF);
            if (stmp.length() == 1) {
                string += " 0" + stmp;
            } else {
                string += " " + stmp;
            }
        }
        Log.d(TAG, string.toUpperCase() + "");
    }

    /**
     * 按数组长度取出字节组成整型数(小端模式)
     *
     * @param b 字节数组，长度 1，2，4  byte,short,int
     * @return int
     */
    public static int byteArrayToInt(byte[] b) {
        // b[0] is the least significant byte, so {0x34, 0x12} gives 0x1234. Any length other than
        // 1 or 2 reads four bytes, so such arrays need at least four elements.
        return b.length == 1 ? b[0] & 0xFF :
                b.length == 2 ? b[0] & 0xFF | (b[1] & 0xFF) << 8 :
                        b[0] & 0xFF | (b[1] & 0xFF) << 8 | (b[2] & 0xFF) << 16 | (b[3] & 0xFF) << 24;
    }

    /**
     * 将int数据转换为数组，调整高低位（小端模式）
     */
    public static byte[] intToByteArray(int a) {
        // 0x12345678 becomes {0x78, 0x56, 0x34, 0x12}, the inverse of byteArrayToInt.
        return new byte[]{
                (byte) (a & 0xFF),
                (byte) ((a >> 8) & 0xFF),
                (byte) ((a >> 16) & 0xFF),
                (byte) (a >> 24 & 0xFF)
        };
    }

    /**
     * 获取校验和
     */
    public static int getCheckSum(byte[] data, int data_len) {
        int check_sum = 0;
        // Sums bytes 1 to data_len-1, skipping bytes 0 and 3, and keeps the low 8 bits. For
        // example, {0x68, 0x01, 0x02, 0x99, 0x03} with data_len 5 gives 1+2+3 = 6.
        for (int i = 1; i < data_len; i++) {
            if (i != 3) {
                check_sum += data[i] & 0xFF;
            }
        }
        return check_sum & 0xFF;
    }

    /**
     * 获取校验和(从data_index取)
     */
    public static int getCheckSum(byte[] data, int data_index, int data_len) {
        int check_sum = 0;
        // The indexes are relative to data_index, so the skipped bytes are data_index and
        // data_index+3.
        for (int i = 1; i < data_len; i++) {
            if (i != 3) {
                check_sum += data[data_index + i] & 0xFF;
            }
        }
        return check_sum & 0xFF;
    }

    /**
     * 计算两个经纬度距离
     */
    public static double Distance(double long1, double lat1, double long2, double lat2) {
        double a, b;
        // Haversine formula on a sphere of radius 6378137, taking degrees and returning metres;
        // each point's longitude comes before its latitude.
        double R = 6378137; // 地球球体半径
        lat1 = lat1 * Math.PI / 180.0;
        lat2 = lat2 * Math.PI / 180.0;
        a = lat1 - lat2;
        b = (long1 - long2) * Math.PI / 180.0;
        double d;
        double sa2, sb2;
        sa2 = Math.sin(a / 2.0);
        sb2 = Math.sin(b / 2.0);
        d = 2 * R * Math.asin(Math.sqrt(sa2 * sa2 + Math.cos(lat1) * Math.cos(lat2) * sb2 * sb2));

        return d;
    }

    /**
     * 打包消息：帧头、消息id、长度、负载、异或校验
     *
     * @return 0 成功，-1 cmd长度不足
     */
    public static int packetMsg(byte[] cmd, int msgID, byte[] playload) {
        // Needs cmd.length >= payload length + 4 for the header, id, length and checksum bytes,
        // and returns -1 before writing anything otherwise. The length byte keeps only the low 8
        // bits.
        if (cmd.length - playload.length < 4) {
            return -1;
        }

        cmd[0] = 0x68; // header
        cmd[1] = (byte) msgID; // msg id
        cmd[2] = (byte) playload.length; // msg length
        System.arraycopy(playload, 0, cmd, 3, playload.length);
        // The checksum XORs the id, length and payload bytes but not the 0x68 header. For msgID
        // 0x01 and payload {0x02}, the result is 01^01^02 = 02, so the frame is 68 01 01 02 02.
        cmd[3 + playload.length] = cmd[1]; // check sum
        for (int i = 2; i <= 2 + playload.length; i++) {
            cmd[3 + playload.length] ^= cmd[i];
            Log.d(TAG, "packetMsg: ");
        }

        return 0;
    }

}
