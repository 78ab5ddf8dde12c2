package com.calsatix.app.activity.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.GpsStatus;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.calsatix.app.R;
import com.calsatix.app.bean.ArrayBitBean;
import com.calsatix.app.bean.BaseBean;
import com.calsatix.app.view.Dialog_Confirm;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

/**
 * Starts MapActivity under Robolectric and plays the device on a local UDP socket: it answers the
 * presenter's hello, sends status frames and reads the frames the phone sends.
 */
public class DroneRig implements AutoCloseable {
    /**
     * The phone's LocationManager for an app that targets SDK 28, where the GpsStatus listener
     * calls still work (Robolectric refuses them above API 30 whatever the target).
     */
    @Implements(LocationManager.class)
    public static class TargetSdk28LocationManager extends ShadowLocationManager {
        @Implementation
        protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
            return true;
        }

        @Implementation
        protected void removeGpsStatusListener(GpsStatus.Listener listener) {
        }

        public final Set<GpsStatus.NmeaListener> nmeaListeners = new HashSet<>();

        @Implementation
        protected boolean addNmeaListener(GpsStatus.NmeaListener listener) {
            return nmeaListeners.add(listener);
        }

        @Implementation
        protected void removeNmeaListener(GpsStatus.NmeaListener listener) {
            nmeaListeners.remove(listener);
        }

        /** As on the phone, the GPS provider needs the fine location permission. */
        @Implementation
        protected void requestLocationUpdates(String provider, long minTime, float minDistance, LocationListener listener) {
            if (RuntimeEnvironment.getApplication().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                throw new SecurityException(provider + " needs ACCESS_FINE_LOCATION");
            super.requestLocationUpdates(provider, minTime, minDistance, listener);
        }
    }

    public final DatagramSocket device;
    public final ActivityController<MapActivity> controller;
    public final MapActivity activity;
    private volatile SocketAddress phone;
    /** The last status frame, sent again every 500 ms as the drone does, so that the link stays up. */
    private volatile byte[] lastStatus;

    public DroneRig() throws Exception {
        device = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        System.setProperty("rt.device.port", String.valueOf(device.getLocalPort()));
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // No network: the map draws no tiles from outside.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        controller = Robolectric.buildActivity(MapActivity.class).setup();
        activity = controller.get();
        Thread keepAlive = new Thread(() -> {
            while (!device.isClosed()) {
                try {
                    Thread.sleep(500);
                    if (lastStatus != null)
                        device.send(new DatagramPacket(lastStatus, lastStatus.length, phone));
                } catch (Exception e) {
                    return;
                }
            }
        });
        keepAlive.setDaemon(true);
        keepAlive.start();
    }

    /** Answers the next hello with the SD-card byte, then lets the phone take the load end. */
    public DroneRig connect() throws Exception {
        DatagramPacket p = receive(3000, d -> d.length == 5);
        assertNotNull("no hello", p);
        phone = p.getSocketAddress();
        device.send(new DatagramPacket(new byte[]{1}, 1, phone));
        idle(300);
        return this;
    }

    /** The next datagram that passes the test within timeoutMs, or null. */
    public DatagramPacket receive(long timeoutMs, Predicate<byte[]> test) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            DatagramPacket p = new DatagramPacket(new byte[256], 256);
            device.setSoTimeout((int) Math.max(1, end - System.currentTimeMillis()));
            try {
                device.receive(p);
            } catch (SocketTimeoutException e) {
                return null;
            }
            if (test.test(Arrays.copyOf(p.getData(), p.getLength())))
                return p;
        }
        return null;
    }

    /** The payload of the next phone frame with this id whose payload passes the test, or null. */
    public byte[] frame(int id, long timeoutMs, Predicate<byte[]> test) throws Exception {
        DatagramPacket p = receive(timeoutMs, d -> d.length > 3 && (d[1] & 0xFF) == id
                && test.test(Arrays.copyOfRange(d, 3, d.length - 1)));
        return p == null ? null : Arrays.copyOfRange(p.getData(), 3, p.getLength() - 1);
    }

    /** Whether a flight-control frame shows this one-shot bit (a payload bit offset) within timeoutMs. */
    public boolean pulse(int bit, long timeoutMs) throws Exception {
        return frame(1, timeoutMs, d -> ArrayBitBean.getArrayBitValue(d, d.length, bit, 1) == 1) != null;
    }

    /** Sends the phone a frame whose fields are triples of frame bit offset, length and value. */
    public byte[] send(int id, int payloadLen, long... fields) throws Exception {
        byte[] payload = new byte[payloadLen];
        byte[] cmd = new byte[payloadLen + 4];
        BaseBean.packetMsg(cmd, id, payload);
        for (int i = 0; i < fields.length; i += 3)
            ArrayBitBean.setArrayBitValue(cmd, cmd.length, (int) fields[i + 2], (int) fields[i], (int) fields[i + 1]);
        device.send(new DatagramPacket(cmd, cmd.length, phone));
        return cmd;
    }

    /** A 0x8b status frame, kept up from then on, and time for the status timer to show it. */
    public void status(int mode, int satellites, int armed, int takeoff) throws Exception {
        lastStatus = send(0x8b, 11, 80, 4, mode, 93, 5, satellites, 78, 2, armed, 90, 1, takeoff, 66, 7, 100);
        idle(1100);
    }

    /** A good phone fix: a GPGSA with PDOP 1.5 and a location from the LocationManager. */
    public Location fix(double lat, double lng) throws Exception {
        activity.nmeaListener.onNmeaReceived(0, "$GPGSA,A,3,04,05,,09,12,,,24,,,,,1.5,0.9,1.2*39");
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        idle(600);
        return location;
    }

    /** Runs the main looper for ms of real and looper time. */
    public void idle(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 50) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** Clicks a view once it is enabled again and the frames sent before are dropped. */
    public void click(int id) throws Exception {
        View view = activity.findViewById(id);
        for (int i = 0; i < 40 && !view.isEnabled(); i++)
            idle(50);
        assertTrue(view.isEnabled());
        receive(60, d -> false);
        view.performClick();
        idle(100);
    }

    /** Confirms the dialog on show, which must hold this layout. */
    public void confirm(int layoutId) throws Exception {
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        assertFalse("no dialog", fragments.isEmpty());
        Dialog_Confirm dialog = (Dialog_Confirm) fragments.get(fragments.size() - 1);
        assertEquals(layoutId, dialog.getArguments().getInt("layout_id"));
        receive(60, d -> false);
        dialog.getView().findViewById(R.id.btn_confirm).performClick();
        idle(100);
    }

    public void assertToast(int stringId) {
        assertEquals(activity.getString(stringId), ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
    }

    public static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    public static int image(View view) {
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    @Override
    public void close() {
        controller.pause().stop().destroy();
        device.close();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
