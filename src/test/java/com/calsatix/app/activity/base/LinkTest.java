/*
 * Checks the UDP link as MapActivity drives it against DroneRig: the connection icon, the 13-byte
 * flight-control frames and their pace once the device answers, the fall back to 5-byte hellos
 * after silence, and the return of frames with a single FlyControl sender thread after a
 * reconnect.
 */
package com.calsatix.app.activity.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.calsatix.app.R;
import com.calsatix.app.bean.BaseBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.DatagramPacket;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LinkTest {

    /**
     * A 13-byte frame is start byte 0x68, command 1, length 9, nine data bytes and one final byte
     * (1+1+1+9+1). Rebuilding the packet from the received data with packetMsg and comparing only
     * that last byte checks the checksum against the app's own rule.
     */
    private static void assertFlightControlFrame(DatagramPacket p) {
        byte[] d = Arrays.copyOf(p.getData(), p.getLength());
        assertEquals(13, d.length);
        assertEquals(0x68, d[0] & 0xFF);
        assertEquals(1, d[1]);
        assertEquals(9, d[2]);
        byte[] expected = new byte[13];
        BaseBean.packetMsg(expected, 1, Arrays.copyOfRange(d, 3, 12));
        assertEquals(expected[12], d[12]);
    }

    @Test
    public void linkLoadsThenSendsFlightControlEvery30ms() throws Exception {
        try (DroneRig rig = new DroneRig()) {
            assertEquals(R.mipmap.aircraft_not_connected, DroneRig.image(rig.activity.findViewById(R.id.tv_conn_status)));
            assertNull("no frames before the device answers", rig.receive(500, d -> d.length == 13));
            rig.connect();
            assertEquals(R.mipmap.aircraft_connected, DroneRig.image(rig.activity.findViewById(R.id.tv_conn_status)));
            assertEquals(View.GONE, rig.activity.findViewById(R.id.iv_bg).getVisibility());
            // A predicate that never matches just lets 300 ms pass, so the timed run below starts
            // after the link has settled.
            rig.receive(300, d -> false);
            long start = System.currentTimeMillis();
            for (int i = 0; i < 20; i++) {
                DatagramPacket p = rig.receive(1000, d -> true);
                assertNotNull(p);
                assertFlightControlFrame(p);
            }
            long took = System.currentTimeMillis() - start;
            // At one frame per 30 ms, 20 frames take about 600 ms. The 400–1500 ms window allows
            // for scheduling jitter in either direction.
            assertTrue("20 frames took " + took + " ms", took > 400 && took < 1500);
        }
    }

    @Test
    public void silenceBringsLoadingStopsSendingAndAnswerResumes() throws Exception {
        try (DroneRig rig = new DroneRig().connect()) {
            assertNotNull(rig.receive(1000, d -> d.length == 13));
            // The device falls silent: after 3 s the phone shows loading and sends hellos only.
            DatagramPacket hello = rig.receive(6000, d -> d.length == 5);
            assertNotNull(hello);
            // Gives the main looper time to show the lost link before the icon is read.
            rig.idle(200);
            rig.receive(100, d -> false);
            assertEquals(R.mipmap.aircraft_not_connected, DroneRig.image(rig.activity.findViewById(R.id.tv_conn_status)));
            assertNull(rig.receive(500, d -> d.length == 13));
            rig.connect();
            DatagramPacket p = rig.receive(1000, d -> d.length == 13);
            assertNotNull(p);
            assertFlightControlFrame(p);
            assertEquals(R.mipmap.aircraft_connected, DroneRig.image(rig.activity.findViewById(R.id.tv_conn_status)));
            // A load end right on the heels of loading leaves one sender.
            rig.activity.callBack_loading();
            rig.activity.callBack_loadEnd(true);
            rig.idle(200);
            // Counts live threads by name across the whole JVM. A load end straight after loading
            // must leave exactly one FlyControl thread.
            assertEquals(1, Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals("FlyControl")).count());
        }
    }
}
