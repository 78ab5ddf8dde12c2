/*
 * Robolectric tests that drive the control screen through DroneRig: status frames set the flight
 * mode, satellite count, armed and takeoff fields, clicks go to the real buttons, and the checks
 * read button images, toasts and bits in the flight-control frames, id 1, that the phone sends
 * back. Each test opens its rig in try-with-resources, so the activity is torn down and the socket
 * closed even when an assertion fails. Together they pin which buttons act in which drone state
 * and which bits and icons follow.
 */
package com.calsatix.app.activity.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;

import com.calsatix.app.R;
import com.calsatix.app.bean.ArrayBitBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ControlPanelTest {

    /**
     * The resource id that the ImageView's drawable was made from.
     */
    private static int image(DroneRig rig, int id) {
        return DroneRig.image(rig.activity.findViewById(id));
    }

    /** Whether a flight-control frame shows this payload field at this value within a second. */
    private static boolean field(DroneRig rig, int offset, int len, int value) throws Exception {
        // Any frame seen within the second counts, so frames sent before the action must already
        // be dropped, which rig.click does.
        return rig.frame(1, 1000, p -> ArrayBitBean.getArrayBitValue(p, p.length, offset, len) == value) != null;
    }

    /**
     * Mode 0 with 10 satellites, the state in which unlock sends its pulse, then one unlock click;
     * the status still reports unarmed.
     */
    private static DroneRig unlocked() throws Exception {
        DroneRig rig = new DroneRig().connect();
        rig.status(0, 10, 0, 0);
        rig.click(R.id.btn_unlock);
        return rig;
    }

    @Test
    public void sticksSetThrottleAndRoll() throws Exception {
        try (DroneRig rig = new DroneRig().connect()) {
            View left = rig.activity.findViewById(R.id.JoystickControlViewLeft);
            View right = rig.activity.findViewById(R.id.JoystickControlViewRight);
            // Both sticks are taken to be the same size, so the left one's centre serves for the
            // right.
            float cx = left.getWidth() / 2f, cy = left.getHeight() / 2f;
            assertTrue(cx > 0);
            DroneRig.touch(left, MotionEvent.ACTION_DOWN, cx, cy);
            // y 0 is the left pad's top edge, pushing that stick fully to one side of its vertical
            // range.
            DroneRig.touch(left, MotionEvent.ACTION_MOVE, cx, 0);
            DroneRig.touch(right, MotionEvent.ACTION_DOWN, cx, cy);
            // The right pad's right edge deflects that stick fully along X.
            DroneRig.touch(right, MotionEvent.ACTION_MOVE, right.getWidth(), cy);
            // Full deflection shows as 255 in payload byte 2 for the left stick and byte 0 for the
            // right.
            assertNotNull(rig.frame(1, 1000, p -> (p[2] & 0xFF) == 255 && (p[0] & 0xFF) == 255));
            DroneRig.touch(left, MotionEvent.ACTION_UP, cx, 0);
            DroneRig.touch(right, MotionEvent.ACTION_UP, right.getWidth(), cy);
            // After release both bytes go back to 128, the centred value.
            assertNotNull(rig.frame(1, 1000, p -> (p[2] & 0xFF) == 128 && (p[0] & 0xFF) == 128));
        }
    }

    @Test
    public void controlPanelNeedsPositionModeAndSatellitesFirst() throws Exception {
        try (DroneRig rig = new DroneRig().connect()) {
            View panel = rig.activity.findViewById(R.id.layout_joystick_control);
            // No satellites in mode 0, then 10 satellites in mode 1, both get the GPS error toast;
            // only mode 0 with satellites opens the panel.
            rig.status(0, 0, 0, 0);
            rig.click(R.id.btn_off);
            rig.assertToast(R.string.drone_gps_err);
            rig.status(1, 10, 0, 0);
            rig.click(R.id.btn_off);
            rig.assertToast(R.string.drone_gps_err);
            assertEquals(View.INVISIBLE, panel.getVisibility());
            rig.status(0, 10, 0, 0);
            rig.click(R.id.btn_off);
            assertEquals(View.VISIBLE, panel.getVisibility());
            assertEquals(R.mipmap.btn_on, image(rig, R.id.btn_off));
            // Opening the panel sets payload bit 64, and closing it clears the bit again.
            assertTrue(field(rig, 64, 1, 1));
            rig.click(R.id.btn_off);
            assertEquals(View.INVISIBLE, panel.getVisibility());
            assertEquals(R.mipmap.btn_off, image(rig, R.id.btn_off));
            assertTrue(field(rig, 64, 1, 0));
        }
    }

    @Test
    public void lockAndUnlockFollowTheArmedState() throws Exception {
        try (DroneRig rig = new DroneRig().connect()) {
            // Without satellites the unlock click sends no bit 50 pulse within 400 ms.
            rig.status(0, 0, 0, 0);
            rig.click(R.id.btn_unlock);
            assertFalse(rig.pulse(50, 400));
            rig.status(0, 10, 0, 0);
            rig.click(R.id.btn_unlock);
            assertTrue(rig.pulse(50, 1000));
            assertEquals(R.mipmap.btn_unlock2, image(rig, R.id.btn_unlock));
            // Once the status reports armed, the same button locks: it sends the bit 50 pulse
            // again and the icon goes back to btn_unlock.
            rig.status(0, 10, 1, 0);
            rig.click(R.id.btn_unlock);
            assertTrue(rig.pulse(50, 1000));
            assertEquals(R.mipmap.btn_unlock, image(rig, R.id.btn_unlock));
        }
    }

    @Test
    public void takeOffAndLandOnlyWhileUnlocked() throws Exception {
        try (DroneRig rig = new DroneRig().connect()) {
            // Before unlocking, take-off sends no bit 51 pulse.
            rig.status(0, 10, 0, 0);
            rig.click(R.id.btn_up);
            assertFalse(rig.pulse(51, 400));
            rig.click(R.id.btn_unlock);
            rig.status(0, 10, 1, 0);
            rig.click(R.id.btn_up);
            assertTrue(rig.pulse(51, 1000));
            assertEquals(R.mipmap.btn_down, image(rig, R.id.btn_up));
            // With takeoff reported, the button lands instead, sending bit 52 and showing btn_up
            // again.
            rig.status(0, 10, 2, 1);
            rig.click(R.id.btn_up);
            assertTrue(rig.pulse(52, 1000));
            assertEquals(R.mipmap.btn_up, image(rig, R.id.btn_up));
        }
    }

    @Test
    public void stopLevelAndCompassSendTheirPulses() throws Exception {
        // Stop, fix and flip each send their own one-shot bit: 54, 48 and 49.
        try (DroneRig rig = unlocked()) {
            rig.click(R.id.btn_stop);
            assertTrue(rig.pulse(54, 1000));
            rig.click(R.id.btn_fix);
            assertTrue(rig.pulse(48, 1000));
            rig.click(R.id.btn_flip);
            assertTrue(rig.pulse(49, 1000));
        }
    }

    @Test
    public void speedAndHeadlessToggle() throws Exception {
        try (DroneRig rig = unlocked()) {
            rig.click(R.id.btn_speed);
            // Speed is a 6-bit field at offset 38 that toggles between 1 and 0; headless is the
            // single bit 45.
            assertTrue(field(rig, 38, 6, 1));
            assertEquals(R.mipmap.btn_speed_high, image(rig, R.id.btn_speed));
            rig.click(R.id.btn_speed);
            assertTrue(field(rig, 38, 6, 0));
            assertEquals(R.mipmap.btn_speed_low, image(rig, R.id.btn_speed));
            rig.click(R.id.btn_head);
            assertTrue(field(rig, 45, 1, 1));
            rig.click(R.id.btn_head);
            assertTrue(field(rig, 45, 1, 0));
        }
    }

    @Test
    public void statusBarIconsFollowArmedAndTakeoff() throws Exception {
        try (DroneRig rig = new DroneRig().connect()) {
            // Icons follow the status frames alone, with no clicks; 10 satellites show the
            // btn_signal_gps1 icon.
            rig.status(0, 10, 1, 1);
            assertEquals(R.mipmap.btn_unlock2, image(rig, R.id.btn_unlock));
            assertEquals(R.mipmap.btn_down, image(rig, R.id.btn_up));
            assertEquals(R.mipmap.btn_signal_gps1, image(rig, R.id.btn_signal_gps));
            rig.status(0, 10, 0, 0);
            assertEquals(R.mipmap.btn_unlock, image(rig, R.id.btn_unlock));
            assertEquals(R.mipmap.btn_up, image(rig, R.id.btn_up));
        }
    }
}
