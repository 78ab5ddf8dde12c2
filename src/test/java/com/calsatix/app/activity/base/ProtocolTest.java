/*
 * Checks the frame formats through MapActivity and the bean classes. Status frames 0x8b and 0x8c
 * decode into DroneStatusBean's static getters and then into the status bar. FlyControlBean
 * settings show up in the type-1 control frame, and follow mode streams the phone position in
 * type-2 frames. Waypoint upload reports a single result for success, refusal and silence, and
 * circle mode gives an icon, an error toast or a timeout toast. Bean state is static and outlives
 * a test, so the control test puts its settings back at the end.
 */
package com.calsatix.app.activity.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.widget.TextView;

import com.calsatix.app.R;
import com.calsatix.app.bean.ArrayBitBean;
import com.calsatix.app.bean.DroneStatusBean;
import com.calsatix.app.bean.FlyControlBean;
import com.calsatix.app.bean.PointBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The frames the phone and the drone exchange, through the app's beans. */
@RunWith(RobolectricTestRunner.class)
public class ProtocolTest {

    private static String text(DroneRig rig, int id) {
        return ((TextView) rig.activity.findViewById(id)).getText().toString();
    }

    @Test
    public void statusFramesDecodeAndShow() throws Exception {
        try (DroneRig rig = new DroneRig().connect()) {
            // 0x8b: battery 51 at bit 66, armed 1 at 78, mode 2 at 80, takeoff 1 at 90, 12 satellites at 93.
            rig.activity.callBack_rvsData(new byte[]{0x68, (byte) 0x8b, 11, 0, 0, 0, 0, 0,
                    (byte) 0xCC, 0x40, 0x02, (byte) 0x84, 0x01, 0, 0}, 0);
            // 0x8c: lon 113.9876543, lat 22.5430000, raw altitude 1250, distance 123, speed 45, vertical 246.
            rig.activity.callBack_rvsData(new byte[]{0x68, (byte) 0x8c, 13, (byte) 0xBF, 0x22, (byte) 0xF1, 0x43,
                    (byte) 0xF0, (byte) 0xC9, 0x6F, 0x0D, (byte) 0xE2, (byte) 0xB4, 0x07, 0x5A, (byte) 0xF6, 0}, 0);
            // The getters are read straight after callBack_rvsData, and the views are read only
            // after the 1100 ms idle below. Battery 51 gives 3 bars, as in RulesTest, while
            // distance 123 and speed 45 read as 12.3 and 4.5.
            assertEquals(2, DroneStatusBean.getFlightMode());
            assertTrue(DroneStatusBean.checkFollowMode());
            assertEquals(12, DroneStatusBean.getNumSV());
            assertEquals(1, DroneStatusBean.getArmed());
            assertEquals(1, DroneStatusBean.getTakeoff());
            assertEquals(3, DroneStatusBean.getFlyVol());
            // BF 22 F1 43 read little-endian is 0x43F122BF = 1139876543, which divided by 10^7
            // gives 113.9876543. Latitude works the same way from F0 C9 6F 0D, giving 225430000.
            assertEquals(113.9876543, DroneStatusBean.getLon(), 1e-7);
            assertEquals(22.543, DroneStatusBean.getLat(), 1e-7);
            assertEquals(25.0, DroneStatusBean.getAltitude(), 1e-9);
            assertEquals(12.3, DroneStatusBean.getDistance(), 1e-9);
            assertEquals(4.5, DroneStatusBean.getSpeed(), 1e-9);
            assertEquals(-1.0, DroneStatusBean.getVelocity(), 1e-9);
            rig.idle(1100);
            assertEquals("12", text(rig, R.id.tv_gps));
            assertEquals("25.0", text(rig, R.id.tv_height));
            assertEquals("-1.0", text(rig, R.id.tv_velocity));
            assertEquals(R.mipmap.btn_fly_vol_3, DroneRig.image(rig.activity.findViewById(R.id.btn_fly_vol)));
            assertEquals(R.mipmap.btn_follow2, DroneRig.image(rig.activity.findViewById(R.id.btn_follow)));
        }
    }

    @Test
    public void flightControlFrameHoldsFieldsAndPulses33Frames() throws Exception {
        try (DroneRig rig = new DroneRig().connect()) {
            // These statics feed each control frame the app builds until they are reset at the end
            // of the test.
            FlyControlBean.setTrimPitch(5);
            FlyControlBean.setCFMode(1);
            FlyControlBean.setCtrlPanel(1);
            FlyControlBean.enableLevelCor();
            // Waits for the first type-1 frame whose bit 48 is set after enableLevelCor.
            byte[] d = rig.frame(1, 1000, p -> ArrayBitBean.getArrayBitValue(p, p.length, 48, 1) == 1);
            assertNotNull(d);
            assertEquals(0x80, d[0] & 0xFF);
            assertEquals(0x80, d[1] & 0xFF);
            assertEquals(0x80, d[2] & 0xFF);
            assertEquals(0x80, d[3] & 0xFF);
            // Byte 4 plus the low nibble of byte 5 form a 12-bit field, where trim 5 reads as 5 <<
            // 6 = 320. The high nibble of byte 5 reads 0x20, and bytes 6 and 8 hold 1, the values
            // given to setCFMode and setCtrlPanel.
            assertEquals(5 << 6, (d[4] & 0xFF) | (d[5] & 0x0F) << 8);
            assertEquals(0x20, d[5] & 0xF0);
            assertEquals(1, d[6]);
            assertEquals(1, d[8]);
            // Counting starts at 1 for the frame found above and goes on while bit 48 stays set in
            // the nine data bytes. The flag lasts 33 frames and then stays clear for at least 500
            // ms.
            int pulses = 1;
            while (ArrayBitBean.getArrayBitValue(rig.frame(1, 1000, p -> true), 9, 48, 1) == 1)
                pulses++;
            assertEquals(33, pulses);
            assertNull(rig.frame(1, 500, p -> ArrayBitBean.getArrayBitValue(p, p.length, 48, 1) == 1));
            FlyControlBean.setTrimPitch(0);
            FlyControlBean.setCFMode(0);
            FlyControlBean.setCtrlPanel(0);
        }
    }

    @Test
    public void followSendsThePhonePositionUntilStopped() throws Exception {
        try (DroneRig rig = new DroneRig().connect()) {
            rig.status(0, 10, 0, 0);
            // Seven decimals make the fix an exact integer times 10^7: 113.9512345 becomes
            // 1139512345.
            rig.fix(22.5432101, 113.9512345);
            rig.click(R.id.btn_follow);
            rig.confirm(R.layout.follow_set);
            assertTrue(rig.pulse(55, 1000));
            byte[] d = rig.frame(2, 1000, p -> true);
            assertNotNull(d);
            // The 8-byte type-2 frame holds longitude in bits 0–31 and latitude in bits 32–63.
            assertEquals(1139512345, ArrayBitBean.getArrayBitValue(d, 8, 0, 32));
            assertEquals(225432101, ArrayBitBean.getArrayBitValue(d, 8, 32, 32));
            rig.status(2, 10, 0, 0);
            rig.click(R.id.btn_follow);
            assertTrue(rig.pulse(47, 1000));
            // Lets 300 ms pass before checking that no further type-2 frame or 55 pulse comes.
            rig.receive(300, p -> false);
            assertNull(rig.frame(2, 600, p -> true));
            assertFalse(rig.pulse(55, 300));
        }
    }

    @Test
    public void waypointUploadReportsOnceForSuccessRefusalAndSilence() throws Exception {
        try (DroneRig rig = new DroneRig().connect()) {
            List<int[]> results = new ArrayList<>();
            // The listener records the message id and result code of each report, and each
            // scenario below expects exactly one report.
            rig.activity.guidedModeBean.setOnResult((Bundle b) -> results.add(new int[]{b.getInt("msg_id"), b.getInt("result_code")}));
            for (int i = 0; i < 3; i++)
                rig.activity.guidedModeBean.addPoint(new PointBean(22.5 + i / 100.0, 113.9));
            rig.activity.guidedModeBean.sendGPSData();
            for (int i = 0; i < 3; i++) {
                final int num = i;
                byte[] d = rig.frame(4, 1000, p -> true);
                assertNotNull(d);
                // Each 12-byte type-4 frame holds the point index in bits 64–68, latitude times
                // 10^7 in bits 32–63 and longitude times 10^7 in bits 0–31, where 113.9 gives
                // 1139000000.
                assertEquals(num, ArrayBitBean.getArrayBitValue(d, 12, 64, 5));
                assertEquals((int) ((22.5 + i / 100.0) * 1E07), ArrayBitBean.getArrayBitValue(d, 12, 32, 32));
                assertEquals(1139000000, ArrayBitBean.getArrayBitValue(d, 12, 0, 32));
                rig.send(0x84, 1, 24, 8, 1);
            }
            rig.idle(300);
            assertEquals(1, results.size());
            // 132 is 0x84, the reply command, and code 1 follows the replies that carried 1.
            assertEquals(132, results.get(0)[0]);
            assertEquals(1, results.get(0)[1]);

            results.clear();
            rig.activity.guidedModeBean.sendGPSData();
            assertNotNull(rig.frame(4, 1000, p -> true));
            rig.send(0x84, 1, 24, 8, 0);
            rig.idle(300);
            assertEquals(1, results.size());
            assertEquals(0, results.get(0)[1]);
            // A refusal ends the upload: the report carries code 0, and no further point frame
            // follows.
            assertNull(rig.frame(4, 300, p -> true));

            results.clear();
            rig.activity.guidedModeBean.sendGPSData();
            // A second call during a running upload only raises the toast. Just one frame goes
            // out, and with no reply the single report carries code 2.
            rig.activity.guidedModeBean.sendGPSData();
            rig.assertToast(R.string.guided_mode_no_msg2);
            assertNotNull(rig.frame(4, 1000, p -> true));
            assertNull(rig.frame(4, 800, p -> true));
            rig.idle(300);
            assertEquals(1, results.size());
            assertEquals(2, results.get(0)[1]);
        }
    }

    @Test
    public void circleReportsEnteredRefusedAndTimeout() throws Exception {
        try (DroneRig rig = new DroneRig().connect()) {
            rig.status(0, 10, 0, 0);
            rig.click(R.id.btn_surround);
            rig.confirm(R.layout.surround_set);
            assertTrue(rig.pulse(56, 1000));
            rig.send(0x83, 1, 24, 8, 1);
            rig.idle(200);
            assertEquals(R.mipmap.btn_surrond2, DroneRig.image(rig.activity.findViewById(R.id.btn_surround)));

            rig.click(R.id.btn_surround);
            rig.confirm(R.layout.surround_set);
            rig.send(0x83, 1, 24, 8, 0);
            rig.idle(200);
            rig.assertToast(R.string.entry_mode_err);

            rig.click(R.id.btn_surround);
            rig.confirm(R.layout.surround_set);
            // With no reply there is still no toast after 1200 ms, but the timeout toast is up by
            // 1800 ms, so the wait ends between the two.
            rig.idle(1200);
            assertNull(ShadowToast.getTextOfLatestToast());
            rig.idle(600);
            rig.assertToast(R.string.set_timeout);
        }
    }
}
