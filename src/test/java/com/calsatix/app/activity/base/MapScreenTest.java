/*
 * Drives MapActivity's map screen through DroneRig. The tests feed in flight status frames and a
 * phone fix, play clicks and touches on the views, and read the results back from markers,
 * visibility, icons, toasts, and the command pulses and frames the rig picks up. The helpers find
 * the MapView and its Marker overlays by title: waypoints appear as markers "1", "2" and so on,
 * while the two positions appear as "drone" and "phone". Each test opens its rig in
 * try-with-resources, so the rig is closed even when an assertion fails.
 */
package com.calsatix.app.activity.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.view.MotionEvent;
import android.view.View;

import com.calsatix.app.R;
import com.calsatix.app.bean.DroneStatusBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Overlay;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class MapScreenTest {

    /**
     * A tap is a down and an up at the same point. The 500 ms idle lets the map's tap handling and
     * redraw run before the caller checks.
     */
    private static void tap(DroneRig rig, View view, float x, float y) throws Exception {
        DroneRig.touch(view, MotionEvent.ACTION_DOWN, x, y);
        DroneRig.touch(view, MotionEvent.ACTION_UP, x, y);
        rig.idle(500);
    }

    private static MapView map(DroneRig rig) {
        return rig.activity.findViewById(R.id.mapView);
    }

    /** The titles of the map's markers. */
    private static List<String> markers(DroneRig rig) {
        // Non-marker overlays are skipped, so the list holds only marker titles, in overlay order.
        List<String> titles = new ArrayList<>();
        for (Overlay overlay : map(rig).getOverlays())
            if (overlay instanceof Marker)
                titles.add(((Marker) overlay).getTitle());
        return titles;
    }

    /**
     * Returns the first marker with exactly that title, or null when none has it. A null result
     * makes the callers' getPosition throw.
     */
    private static Marker marker(DroneRig rig, String title) {
        for (Overlay overlay : map(rig).getOverlays())
            if (overlay instanceof Marker && title.equals(((Marker) overlay).getTitle()))
                return (Marker) overlay;
        return null;
    }

    @Test
    public void waypointsAreTappedDrawnUploadedAndFlown() throws Exception {
        try (DroneRig rig = new DroneRig().connect()) {
            // Mode 0 plus a phone fix lets btn_point enter point mode.
            // modesNeedAFixAndPositionMode shows the toasts when either one is missing.
            rig.status(0, 10, 0, 0);
            rig.fix(22.543, 113.95);
            rig.click(R.id.btn_point);
            assertTrue(rig.activity.checkIsMapFullScrean());
            assertEquals(View.VISIBLE, rig.activity.findViewById(R.id.btn_drawpoint).getVisibility());
            rig.click(R.id.btn_drawpoint);
            // Two taps at distinct screen points add waypoints 1 and 2.
            tap(rig, map(rig), 100, 100);
            tap(rig, map(rig), 300, 200);
            assertEquals(2, rig.activity.guidedModeBean.getPointCnt());
            assertTrue(markers(rig).containsAll(List.of("1", "2")));
            // Pressed again, the button leaves point drawing: a tap adds no waypoint.
            rig.click(R.id.btn_drawpoint);
            tap(rig, map(rig), 200, 300);
            assertEquals(2, rig.activity.guidedModeBean.getPointCnt());

            // Line drawing replaces the tapped points, so marker 1 is gone before any stroke is
            // drawn.
            rig.click(R.id.btn_drawline);
            assertFalse(markers(rig).contains("1"));
            View drawLineView = rig.activity.findViewById(R.id.drawLineView);
            assertTrue(drawLineView.isShown());
            // A stroke of a down, three moves and an up, over four distinct positions, leaves
            // three waypoints, and the drawing view hides itself afterwards.
            DroneRig.touch(drawLineView, MotionEvent.ACTION_DOWN, 100, 100);
            DroneRig.touch(drawLineView, MotionEvent.ACTION_MOVE, 200, 100);
            DroneRig.touch(drawLineView, MotionEvent.ACTION_MOVE, 210, 100);
            DroneRig.touch(drawLineView, MotionEvent.ACTION_MOVE, 300, 150);
            DroneRig.touch(drawLineView, MotionEvent.ACTION_UP, 300, 150);
            rig.idle(100);
            assertEquals(3, rig.activity.guidedModeBean.getPointCnt());
            assertTrue(markers(rig).containsAll(List.of("1", "2", "3")));
            assertFalse(drawLineView.isShown());

            // Each of the three waypoint frames is answered with a 0x84 reply carrying 1, the
            // accepting value also used in ProtocolTest. The guided_set confirm then sends pulse
            // 57.
            rig.click(R.id.btn_submit_point);
            for (int i = 0; i < 3; i++) {
                assertNotNull(rig.frame(4, 1000, p -> true));
                rig.send(0x84, 1, 24, 8, 1);
            }
            rig.idle(300);
            rig.confirm(R.layout.guided_set);
            assertTrue(rig.pulse(57, 1000));
            // In mode 4 the same button stops the mission instead and sends pulse 47, the pulse
            // that stopping circle or follow and leaving the screen also send.
            rig.status(4, 10, 2, 1);
            rig.click(R.id.btn_point);
            assertTrue(rig.pulse(47, 1000));

            // Refused, then unanswered: each brings guided_set_err, whose confirm uploads again.
            rig.status(0, 10, 2, 1);
            rig.click(R.id.btn_submit_point);
            assertNotNull(rig.frame(4, 1000, p -> true));
            rig.send(0x84, 1, 24, 8, 0);
            rig.idle(2100);
            rig.confirm(R.layout.guided_set_err);
            assertNotNull(rig.frame(4, 1000, p -> true));
            rig.idle(800);
            rig.confirm(R.layout.guided_set_err);
            assertNotNull(rig.frame(4, 1000, p -> true));

            rig.idle(1000);
            // Clearing empties guidedModeBean and removes the numbered markers.
            rig.click(R.id.btn_clear_point);
            assertEquals(0, rig.activity.guidedModeBean.getPointCnt());
            assertFalse(markers(rig).contains("1"));
        }
    }

    @Test
    public void modesNeedAFixAndPositionMode() throws Exception {
        try (DroneRig rig = new DroneRig().connect()) {
            // Without a phone fix the GPS error toast comes first, even in mode 0. With a fix,
            // mode 1 is refused by each of the three mode buttons.
            rig.status(0, 10, 0, 0);
            rig.click(R.id.btn_point);
            rig.assertToast(R.string.flow_entry_gps_err);
            rig.fix(22.543, 113.95);
            rig.status(1, 10, 0, 0);
            rig.click(R.id.btn_point);
            rig.assertToast(R.string.flow_entry_position_err);
            rig.click(R.id.btn_surround);
            rig.assertToast(R.string.flow_entry_position_err);
            rig.click(R.id.btn_follow);
            rig.assertToast(R.string.flow_entry_position_err);
            // None of the refused clicks enters full screen or adds a fragment.
            assertFalse(rig.activity.checkIsMapFullScrean());
            assertTrue(rig.activity.getSupportFragmentManager().getFragments().isEmpty());
        }
    }

    @Test
    public void returnHomeAndCircleStartAndStop() throws Exception {
        try (DroneRig rig = new DroneRig().connect()) {
            // In mode 0, return home asks for confirmation and then sends pulse 53. In mode 1 the
            // button shows btn_flyback2, and a click sends 53 again with no confirm step.
            rig.status(0, 10, 2, 1);
            rig.click(R.id.btn_flyBack);
            rig.confirm(R.layout.flyback_set);
            assertTrue(rig.pulse(53, 1000));
            rig.status(1, 10, 2, 1);
            assertEquals(R.mipmap.btn_flyback2, DroneRig.image(rig.activity.findViewById(R.id.btn_flyBack)));
            rig.click(R.id.btn_flyBack);
            assertTrue(rig.pulse(53, 1000));
            rig.status(3, 10, 2, 1);
            // In mode 3 the circle button stops rather than starts: pulse 47 goes out, and 56, the
            // start pulse seen in ProtocolTest, does not.
            rig.click(R.id.btn_surround);
            assertTrue(rig.pulse(47, 1000));
            assertFalse(rig.pulse(56, 300));
        }
    }

    @Test
    public void fullScreenSwitchesAndHiding() throws Exception {
        try (DroneRig rig = new DroneRig().connect()) {
            MapView map = map(rig);
            // At first the map is narrower than the screen. A tap on it switches it to full screen
            // width.
            assertTrue(map.getWidth() < rig.activity.rtPresenter.getScreenWidth());
            tap(rig, map, 20, 20);
            assertTrue(rig.activity.checkIsMapFullScrean());
            assertEquals(rig.activity.rtPresenter.getScreenWidth(), map.getWidth());
            // Hide makes the top and right bars INVISIBLE, so they keep their space. A click on
            // the small surface view brings them back and leaves full screen.
            rig.click(R.id.btn_hide);
            assertEquals(View.INVISIBLE, rig.activity.findViewById(R.id.layout_top).getVisibility());
            assertEquals(View.INVISIBLE, rig.activity.findViewById(R.id.layout_right).getVisibility());
            rig.click(R.id.surfaceView_small);
            assertEquals(View.VISIBLE, rig.activity.findViewById(R.id.layout_top).getVisibility());
            assertEquals(View.VISIBLE, rig.activity.findViewById(R.id.layout_right).getVisibility());
            assertFalse(rig.activity.checkIsMapFullScrean());
            assertTrue(map.getWidth() < rig.activity.rtPresenter.getScreenWidth());
        }
    }

    @Test
    public void markersFollowTheDroneAndThePhone() throws Exception {
        try (DroneRig rig = new DroneRig().connect()) {
            // The 0x8c frame carries 1139876543 and 225430000, which the drone marker shows as
            // 113.9876543 and 22.543: degrees times 10^7.
            rig.send(0x8c, 13, 24, 32, 1139876543, 56, 32, 225430000, 88, 12, 1000);
            rig.idle(1100);
            assertEquals(113.9876543, marker(rig, "drone").getPosition().getLongitude(), 1e-7);
            assertEquals(22.543, marker(rig, "drone").getPosition().getLatitude(), 1e-7);
            // The phone marker takes up the new fix within the 2100 ms idle.
            rig.fix(22.55, 113.96);
            rig.idle(2100);
            assertEquals(22.55, marker(rig, "phone").getPosition().getLatitude(), 1e-7);
            assertEquals(113.96, marker(rig, "phone").getPosition().getLongitude(), 1e-7);
        }
    }

    @Test
    public void phoneGpsIsHeardWhileShownAndOnlyWithFinePermission() throws Exception {
        try (DroneRig rig = new DroneRig()) {
            // The shadowed location manager exposes its NMEA listener set, so the test can watch
            // registration follow resume and pause.
            DroneRig.TargetSdk28LocationManager gps = Shadow.extract(rig.activity.manager);
            assertEquals(Set.of(rig.activity.nmeaListener), gps.nmeaListeners);
            rig.controller.pause();
            assertTrue(gps.nmeaListeners.isEmpty());
            rig.controller.resume();
            assertEquals(Set.of(rig.activity.nmeaListener), gps.nmeaListeners);
            // Approximate location alone: coming back asks for the fine one and listens to nothing.
            rig.controller.pause();
            // Denying fine location while paused leaves coarse granted. On resume nothing is
            // registered and fine location is asked for again.
            shadowOf(rig.activity.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
            rig.controller.resume();
            assertTrue(gps.nmeaListeners.isEmpty());
            assertTrue(Arrays.asList(shadowOf(rig.activity).getLastRequestedPermission().requestedPermissions)
                    .contains(Manifest.permission.ACCESS_FINE_LOCATION));
        }
    }

    @Test
    public void leavingStopsTheRunningModeAndComingBackLinksAnew() throws Exception {
        try (DroneRig rig = new DroneRig().connect()) {
            // An RSSI of -70 is expected to show as btn_signal_wifi_2 once the link is rebuilt.
            WifiManager wifi = (WifiManager) rig.activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            shadowOf(wifi.getConnectionInfo()).setRssi(-70);
            // Modes 2, 3 and 4 each send pulse 47 on leaving. After restart, a fresh hello
            // rebuilds the link, and the last reported mode is still in the static
            // DroneStatusBean.
            for (int mode : new int[]{2, 3, 4}) {
                rig.status(mode, 10, 2, 1);
                // Lets 60 ms pass so the new mode reaches the app before the activity is paused.
                rig.receive(60, d -> false);
                rig.controller.pause().stop();
                assertTrue("mode " + mode, rig.pulse(47, 1000));
                rig.idle(1100);
                // Coming back links anew: the device answers the new hello.
                rig.controller.restart().resume();
                rig.connect().idle(1100);
                assertEquals(R.mipmap.aircraft_connected, DroneRig.image(rig.activity.findViewById(R.id.tv_conn_status)));
                assertEquals(R.mipmap.btn_signal_wifi_2, DroneRig.image(rig.activity.findViewById(R.id.btn_signal_wifi)));
                assertNotNull(rig.receive(1000, d -> d.length == 13));
                assertEquals(mode, DroneStatusBean.getFlightMode());
            }
        }
    }
}
