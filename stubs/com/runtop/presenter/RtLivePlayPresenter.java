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
    private volatile boolean sdCard, running, loaded;
    private volatile DatagramSocket socket;

    public RtLivePlayPresenter(Activity activity, RtLivePlayView view) {
        this.activity = activity;
        this.view = view;
        SDLActivity.context = activity;
    }

    public void start() {
        running = true;
        post(view::callBack_loading);
        new Thread(this::run, "RtLivePlay").start();
    }

    public void stop() {
        running = false;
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

    // Queued even from the UI thread, so that start() in onCreate calls back after the screen is built.
    private void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (running) r.run();
        });
    }

    private void run() {
        InetSocketAddress dev = new InetSocketAddress(System.getProperty("rt.device.host", "127.0.0.1"),
                Integer.getInteger("rt.device.port", 8800));
        byte[] hello = "hello".getBytes(StandardCharsets.US_ASCII);
        byte[] buf = new byte[2048];
        try (DatagramSocket s = new DatagramSocket()) {
            socket = s;
            RTDeviceCmd.device = dev;
            RTDeviceCmd.socket = s;
            s.setSoTimeout(1000);
            boolean connected = false;
            long lastHello = 0;
            while (running) {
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
                        post(view::callBack_loading);
                    }
                    continue;
                }
                RTDeviceCmd.lastHeard = System.currentTimeMillis();
                if (connected) {
                    // Data goes to the screen only once it has taken the load end.
                    if (running && loaded) view.callBack_rvsData(Arrays.copyOf(buf, p.getLength()), p.getPort());
                } else if (p.getLength() == 1) {
                    sdCard = buf[0] == 1;
                    connected = true;
                    post(() -> {
                        view.callBack_loadEnd(true);
                        loaded = true;
                    });
                }
            }
        } catch (IOException e) {
            if (running) e.printStackTrace();
        } finally {
            if (RTDeviceCmd.socket == socket) RTDeviceCmd.socket = null;
        }
    }
}
