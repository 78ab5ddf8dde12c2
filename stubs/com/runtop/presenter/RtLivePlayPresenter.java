// Stand-in for the camera module's SDK class com.runtop.presenter.RtLivePlayPresenter; it renders no video,
// it only keeps the UDP link to the device (hello / answer, then hands every datagram to callBack_rvsData).
package com.runtop.presenter;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.TextureView;
import com.rtspclient.RTDeviceCmd;
import com.runtop.presenter.inter.RtLivePlayView;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import org.libsdl.app.SDLActivity;

public class RtLivePlayPresenter {
    private final Activity activity;
    private final RtLivePlayView view;
    private TextureView textureViewLeft;
    private boolean turned;
    private volatile boolean sdCard, loaded;
    /** The link thread of the current start; null once stopped. */
    private volatile Thread link;
    private volatile DatagramSocket socket;

    public RtLivePlayPresenter(Activity activity, RtLivePlayView view) {
        this.activity = activity;
        this.view = view;
        SDLActivity.context = activity;
    }

    public void start() {
        Thread t = new Thread(this::run, "RtLivePlay");
        link = t;
        loaded = false;
        post(t, view::callBack_loading);
        t.start();
    }

    public void stop() {
        link = null;
        DatagramSocket s = socket;
        if (s != null) s.close();
    }

    public void setTextureViewLeft(TextureView v) {
        textureViewLeft = v;
    }

    public int rotationImage() {
        turned = !turned;
        return turned ? 1 : 0;
    }

    public int getScreenWidth() {
        return activity.getResources().getDisplayMetrics().widthPixels;
    }

    public int getScreenHeight() {
        return activity.getResources().getDisplayMetrics().heightPixels;
    }

    public boolean isHaveSDCard() {
        return sdCard;
    }

    // Queued even from the UI thread, so that start() in onStart calls back after the screen has started;
    // dropped once that start's link has been stopped.
    private void post(Thread owner, Runnable r) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (link == owner) r.run();
        });
    }

    private void run() {
        InetSocketAddress dev = new InetSocketAddress(System.getProperty("rt.device.host", "127.0.0.1"),
                Integer.getInteger("rt.device.port", 8800));
        byte[] hello = "hello".getBytes(StandardCharsets.US_ASCII);
        byte[] buf = new byte[2048];
        Thread self = Thread.currentThread();
        try (DatagramSocket s = new DatagramSocket()) {
            socket = s;
            s.setSoTimeout(1000);
            boolean connected = false;
            long lastHello = 0;
            while (link == self) {
                long now = System.currentTimeMillis();
                if (!connected && now - lastHello >= 1000) {
                    s.send(new DatagramPacket(hello, hello.length, dev));
                    lastHello = now;
                }
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                try {
                    s.receive(p);
                } catch (SocketTimeoutException e) {
                    if (connected && System.currentTimeMillis() - RTDeviceCmd.lastHeard >= 3000) {
                        connected = loaded = false;
                        post(self, view::callBack_loading);
                    }
                    continue;
                }
                RTDeviceCmd.lastHeard = System.currentTimeMillis();
                if (connected) {
                    // Data goes to the screen only once it has taken the load end.
                    if (link == self && loaded) view.callBack_rvsData(Arrays.copyOf(buf, p.getLength()), p.getPort());
                } else if (p.getLength() == 1) {
                    sdCard = buf[0] == 1;
                    connected = true;
                    post(self, () -> {
                        view.callBack_loadEnd(true);
                        loaded = true;
                    });
                }
            }
        } catch (IOException e) {
            if (link == self) e.printStackTrace();
        }
    }
}
