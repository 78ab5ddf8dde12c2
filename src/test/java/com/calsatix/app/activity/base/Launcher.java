/*
 * Runs MapActivity under Robolectric against a separate DroneStandIn process on a free UDP port,
 * and prints one status line per second of both real time and looper time. The child process
 * starts first. Its port is then published as a system property and location permission is
 * granted, all before the activity is built. The finally block tears down the activity and kills
 * the process even when the loop throws.
 */
package com.calsatix.app.activity.base;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import com.calsatix.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.DatagramSocket;
import java.time.Duration;

/**
 * Starts the drone stand-in and MapActivity against it, prints the status bar once a second for
 * -Dseconds (default 10), then stops both. Left out of the plain test run; see the README.
 */
@RunWith(org.robolectric.RobolectricTestRunner.class)
public class Launcher {

    private static String text(MapActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void run() throws Exception {
        int port;
        // Binding to port 0 lets the OS pick a free UDP port. The socket closes at the end of the
        // try, so the child can bind that number.
        try (DatagramSocket probe = new DatagramSocket(0)) {
            port = probe.getLocalPort();
        }
        Process drone = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/DroneStandIn.java",
                "--port", String.valueOf(port), "--sdcard").redirectErrorStream(true).start();
        // Copies the child's output to the console on its own thread, so the pipe keeps draining
        // while the loop below runs.
        new Thread(() -> {
            try {
                drone.getInputStream().transferTo(System.out);
            } catch (Exception ignored) {
            }
        }).start();
        System.setProperty("rt.device.port", String.valueOf(port));
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // setup runs create through resume, so the activity is live before the first line is
        // printed.
        ActivityController<MapActivity> controller = Robolectric.buildActivity(MapActivity.class).setup();
        MapActivity activity = controller.get();
        try {
            // The bound is inclusive, so the default of 10 prints 11 lines, at 0 s through 10 s.
            for (int t = 0; t <= Integer.getInteger("seconds", 10); t++) {
                int link = DroneRig.image(activity.findViewById(R.id.tv_conn_status));
                System.out.printf("%3ds  link %-22s satellites %s  height %s m  distance %s m  speed %s m/s  vertical %s m/s%n", t,
                        activity.getResources().getResourceEntryName(link), text(activity, R.id.tv_gps), text(activity, R.id.tv_height),
                        text(activity, R.id.tv_distance), text(activity, R.id.tv_speed), text(activity, R.id.tv_velocity));
                // Twenty 50 ms steps make one second. The real sleep gives UDP traffic time to
                // arrive, and idleFor moves the paused main looper's clock by the same amount so
                // its scheduled UI updates run.
                for (int i = 0; i < 20; i++) {
                    Thread.sleep(50);
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                }
            }
        } finally {
            controller.pause().stop().destroy();
            drone.destroy();
        }
    }
}
