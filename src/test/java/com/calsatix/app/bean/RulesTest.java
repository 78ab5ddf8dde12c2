/*
 * Checks, with hand-worked values, the rules the frames rest on and BaseGPSActivity's GSA parsing.
 * These are bit fields numbered from the least significant bit that span bytes, the start,
 * command, length, data and checksum packet layout, little-endian integers, equator distances and
 * battery bars.
 */
package com.calsatix.app.bean;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.calsatix.app.activity.base.BaseGPSActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the frames and the GPS checks rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void bitFieldsCrossByteBordersAndKeepTheirNeighbours() {
        byte[] arr = {(byte) 0xFF, (byte) 0xFF, (byte) 0xFF};
        // Bits count from the least significant bit of byte 0. 0x0A5 goes into bits 5–13: its low
        // three bits, 101, become bits 5–7 of byte 0, giving 0xBF with bits 0–4 kept. The
        // remaining 010100 fill bits 0–5 of byte 1, giving 0xD4 with its top two bits kept, and
        // byte 2 is untouched.
        ArrayBitBean.setArrayBitValue(arr, arr.length, 0x0A5, 5, 9);
        assertArrayEquals(new byte[]{(byte) 0xBF, (byte) 0xD4, (byte) 0xFF}, arr);
        assertEquals(0x0A5, ArrayBitBean.getArrayBitValue(arr, arr.length, 5, 9));
        byte[] wide = new byte[5];
        // A negative 32-bit value starting at bit 3 reads back unchanged and leaves bits 0–2 of
        // byte 0 at zero.
        ArrayBitBean.setArrayBitValue(wide, wide.length, -123456789, 3, 32);
        assertEquals(-123456789, ArrayBitBean.getArrayBitValue(wide, wide.length, 3, 32));
        assertEquals(0, wide[0] & 0x07);
    }

    @Test
    public void packetsCarryTheXorChecksumAndRefuseShortBuffers() {
        byte[] cmd = new byte[5];
        // The trailing 0x80 equals 0x84 ^ 0x01 ^ 0x05, the XOR of command, length and data. One
        // data byte needs 5 bytes in all, so a 4-byte buffer gets -1 and stays all zero.
        assertEquals(0, BaseBean.packetMsg(cmd, 0x84, new byte[]{0x05}));
        assertArrayEquals(new byte[]{0x68, (byte) 0x84, 0x01, 0x05, (byte) 0x80}, cmd);
        byte[] shortCmd = new byte[4];
        assertEquals(-1, BaseBean.packetMsg(shortCmd, 0x84, new byte[]{0x05}));
        assertArrayEquals(new byte[4], shortCmd);
        assertEquals(0x11, BaseBean.getCheckSum(new byte[]{0x68, (byte) 0xF0, 0x20, 0x55, 0x01}, 5));
    }

    @Test
    public void integersAreLittleEndian() {
        assertEquals(0x1234, BaseBean.byteArrayToInt(new byte[]{0x34, 0x12}));
        assertEquals(0xFF, BaseBean.byteArrayToInt(new byte[]{(byte) 0xFF}));
        // Four bytes fill the whole int, so a top byte of 0x80 comes back as a negative value.
        assertEquals(0x80000001, BaseBean.byteArrayToInt(new byte[]{1, 0, 0, (byte) 0x80}));
        assertArrayEquals(new byte[]{0x78, 0x56, 0x34, 0x12}, BaseBean.intToByteArray(0x12345678));
        assertEquals(-5, BaseBean.byteArrayToInt(BaseBean.intToByteArray(-5)));
    }

    @Test
    public void distanceIsInMetres() {
        // One degree at the equator, along either axis, is about 111319.49 m.
        assertEquals(111319.49, BaseBean.Distance(0, 0, 1, 0), 0.01);
        assertEquals(111319.49, BaseBean.Distance(113.9, 0, 113.9, 1), 0.01);
    }

    @Test
    public void batteryBarsRoundUp() {
        // Each pair is a raw 7-bit battery value and the bars it should give. 50 gives 2 but 51
        // gives 3, and 127, the largest 7-bit value, gives 6.
        int[][] cases = {{50, 2}, {51, 3}, {0, 0}, {127, 6}};
        for (int[] c : cases) {
            byte[] frame = {0x68, (byte) 0x8b, 11, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
            ArrayBitBean.setArrayBitValue(frame, frame.length, c[0], 66, 7);
            new DroneStatusBean().getResult(frame, 0);
            assertEquals(c[1], DroneStatusBean.getFlyVol());
        }
    }

    @Test
    public void dopAndFixModeComeFromGsaSentences() {
        // PDOP is the field after the twelve satellite fields, and the fix mode is the third
        // field. An empty or non-numeric field gives null rather than an exception.
        assertEquals(2.5, BaseGPSActivity.getDop("$GPGSA,A,3,04,05,,09,12,,,24,,,,,2.5,1.3,2.1*39").getPositionDop(), 0);
        assertEquals(3, BaseGPSActivity.getFixMode("$GPGSA,A,3,04,05,,09,12,,,24,,,,,2.5,1.3,2.1*39").getFixMode());
        assertEquals(1.8, BaseGPSActivity.getDop("$GNGSA,A,2,04,05,,09,12,,,24,,,,,1.8,1.0,1.5*33").getPositionDop(), 0);
        assertEquals(2, BaseGPSActivity.getFixMode("$GNGSA,A,2,04,05,,09,12,,,24,,,,,1.8,1.0,1.5*33").getFixMode());
        assertNull(BaseGPSActivity.getDop("$GPGSA,A,3,04,05,,09,12,,,24,,,,,,1.3,2.1*39"));
        assertNull(BaseGPSActivity.getDop("$GPGSA,A,3,04,05,,09,12,,,24,,,,,x,1.3,2.1*39"));
        assertNull(BaseGPSActivity.getFixMode("$GPGSA,A,,04,05,,09,12,,,24,,,,,2.5,1.3,2.1*39"));
        assertNull(BaseGPSActivity.getFixMode("$GPGSA,A,x,04,05,,09,12,,,24,,,,,2.5,1.3,2.1*39"));
    }
}
