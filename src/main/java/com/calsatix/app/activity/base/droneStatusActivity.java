/*
 * Drives a flight status screen on top of the map activity it extends, using three java.util.Timer
 * loops that poll state and push it to the views. Every second, while the device link is up, drone
 * telemetry from static DroneStatusBean getters fills the text fields, moves the drone marker and
 * swaps icons. The last_* fields keep the previous value so that an icon changes only when its
 * state changes. Every 500 ms the phone's location goes into FollowBean, and the first good fix
 * sets the map type once; every 2 s a good fix moves the handset marker. onStart starts the loops
 * and onDestroy ends them.
 */
package com.calsatix.app.activity.base;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calsatix.app.R;
import com.calsatix.app.bean.DroneStatusBean;
import com.calsatix.app.bean.FollowBean;
import com.rtspclient.RTDeviceCmd;
import com.runtop.presenter.RtLivePlayPresenter;
import com.runtop.presenter.inter.RtFileSDVideoView;

import java.util.Timer;
import java.util.TimerTask;

/**
 * UI work from the timers is posted with runOnUiThread because java.util.Timer runs its tasks on
 * its own background thread, where views must not be touched.
 */
public class droneStatusActivity extends MapAdapterActivity {
    private final static String TAG = "droneStatusActivity";
    public RtLivePlayPresenter Presenter;
    public RtFileSDVideoView fileSDVideoView;

    public DroneStatusBean droneStatusBean;

    private ImageView tv_conn_status;
    private TextView tv_gps;
    private TextView tv_distance;
    private TextView tv_height;
    private TextView tv_speed;
    private TextView tv_velocity;
    private ImageView btn_sdcard;
    private ImageView btn_signal_gps,btn_signal_wifi;
    private ImageView btn_control_signal,btn_control_vol,btn_fly_vol;
    private ImageView btn_distance,btn_height;

    private ImageView btn_unlock;
    private WifiManager wifiManager = null;

    public ImageView btn_point,btn_surround,btn_follow,btn_flyBack;
    public ImageView farui_btn_rotate;

    /**
     * Each loop keeps both its Timer and its TimerTask, so a restart can cancel the old pair
     * before it schedules a new one.
     */
    private Timer updateDroneStatusTimer;
    private TimerTask updateDroneStatusTimerTask;

    private Timer sendGPSStatusTimer;
    private TimerTask sendGPSStatusTimerTask;
    private Timer handsetMarkerTimer;
    private TimerTask handsetMarkerTimerTask;

    /**
     * Cached last-shown states: each tick compares the new value with these and calls
     * setImageResource only on a change. The -1 start values make the first reading of each level
     * count as a change, and the same holds for any level other than -1.
     */
    private boolean last_followMode = false;
    private boolean last_circleMode = false;
    private boolean last_guidedMode = false;
    private boolean last_RTLMode = false;
    private int last_control_signal = -1;
    private int last_control_vol = -1;
    private int last_fly_vol = -1;
    private int last_wifi_level = -1;
    private int last_armed = 0;
    private int last_takeoff = 0;

    /**
     * map_first_load lets the map type be set only once per activity instance. The two coordinates
     * are written by the GPS timer thread and read later by a UI runnable.
     */
    private boolean map_first_load = true;
    private double map_first_load_lat = 0,map_first_load_lng = 0;

    private void initView(){
        tv_conn_status = findViewById(R.id.tv_conn_status);
        tv_gps = findViewById(R.id.tv_gps);
        tv_distance = findViewById(R.id.tv_distance);
        tv_height = findViewById(R.id.tv_height);
        tv_speed = findViewById(R.id.tv_speed);
        tv_velocity = findViewById(R.id.tv_velocity);
        btn_sdcard = findViewById(R.id.btn_sdcard);
        btn_signal_gps = findViewById(R.id.btn_signal_gps);
        btn_signal_wifi = findViewById(R.id.btn_signal_wifi);
        btn_control_signal = findViewById(R.id.btn_control_signal);
        btn_control_vol = findViewById(R.id.btn_control_vol);
        btn_fly_vol = findViewById(R.id.btn_fly_vol);

        btn_point = findViewById(R.id.btn_point);
        btn_surround = findViewById(R.id.btn_surround);
        btn_follow = findViewById(R.id.btn_follow);
        btn_flyBack = findViewById(R.id.btn_flyBack);
        farui_btn_rotate = findViewById(R.id.farui_btn_rotate);
        btn_unlock = findViewById(R.id.btn_unlock);
        // The activity itself is registered as the click listener, so these six views deliver
        // their clicks to its onClick.
        farui_btn_rotate.setOnClickListener(this);
        btn_flyBack.setOnClickListener(this);
        btn_point.setOnClickListener(this);
        btn_surround.setOnClickListener(this);
        btn_follow.setOnClickListener(this);
        tv_conn_status.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        droneStatusBean = new DroneStatusBean();
        // The WifiManager is taken from the application context. Each status tick reads its
        // connection RSSI from it.
        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);

    }
    @Override
    public void onDestroy() {
        // Every task and timer is cancelled here so that no loop keeps posting updates to views
        // after the activity is gone. The null checks cover a destroy before onStart has created
        // them.
        super.onDestroy();
        if(updateDroneStatusTimerTask != null){
            updateDroneStatusTimerTask.cancel();
        }
        if(updateDroneStatusTimer != null){
            updateDroneStatusTimer.cancel();
        }
        if(sendGPSStatusTimerTask != null){
            sendGPSStatusTimerTask.cancel();
        }
        if(sendGPSStatusTimer != null){
            sendGPSStatusTimer.cancel();
        }
        if(handsetMarkerTimerTask != null){
            handsetMarkerTimerTask.cancel();
        }
        if(handsetMarkerTimer != null){
            handsetMarkerTimer.cancel();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The "not connected" and zero-bar Wi-Fi icons are shown first, and the status loop
        // replaces them once data arrives. The three loops are then (re)started, each method
        // cancelling any earlier instance of its own timer.
        tv_conn_status.setImageResource(R.mipmap.aircraft_not_connected);
        btn_signal_wifi.setImageResource(R.mipmap.btn_signal_wifi_0);
        updateDroneStatus();
        updateHandsetMarkerTimer();
        sendGPSStatus();
    }

    @Override
    public void callBack_loading(){
        super.callBack_loading();
        // The last Wi-Fi level is reset to -1 along with the zero-bar icon, so the next status
        // tick redraws the real level instead of treating it as unchanged.
        tv_conn_status.setImageResource(R.mipmap.aircraft_not_connected);
        btn_signal_wifi.setImageResource(R.mipmap.btn_signal_wifi_0);
        last_wifi_level = -1;
    }

    @Override
    public void callBack_loadEnd(boolean status){
        super.callBack_loadEnd(status);
        // Once loading ends, the background view is hidden and the cached levels are cleared. The
        // next tick then redraws the signal and battery icons even if the drone reports the same
        // values as before.
        findViewById(R.id.iv_bg).setVisibility(View.GONE);
        tv_conn_status.setImageResource(R.mipmap.aircraft_connected);
        last_control_signal = -1;
        last_control_vol = -1;
        last_fly_vol = -1;
        last_wifi_level = -1;
    }

    private void updateDroneStatus(){
        // Cancelling the old task and timer first means repeated onStart calls leave only one
        // status loop running.
        if(updateDroneStatusTimerTask != null){
            updateDroneStatusTimerTask.cancel();
        }
        if(updateDroneStatusTimer != null){
            updateDroneStatusTimer.cancel();
        }
        updateDroneStatusTimerTask = new TimerTask() {
            @Override
            public void run() {
                try{
                    droneStatusActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // When the device link is down, the tick returns before touching any
                            // view, so every display keeps its last values until the link returns.
                            if(!RTDeviceCmd.checkConnectState()){
                                Log.d(TAG, "updateDroneStatus: disconnect");
                                return;
                            } else {
                                if(!rtPresenter.isHaveSDCard()){
                                    btn_sdcard.setImageResource(R.mipmap.btn_sdcard);
                                }else if(rtPresenter.isHaveSDCard()){
                                    btn_sdcard.setImageResource(R.mipmap.btn_sdcard2);
                                }
                                Log.d("SDVideoView", "callBack_loadEnd: "+ rtPresenter.isHaveSDCard()  );
                            }
                            // The drone marker is moved on every connected tick, with no check
                            // that the position has changed.
                            droneUpdatePos(DroneStatusBean.getLat(),DroneStatusBean.getLon());

                            // A satellite count of zero or below shows "0" and the no-signal GPS
                            // icon. Any positive count shows the number and the signal icon.
                            if(DroneStatusBean.getNumSV() <= 0){
                                tv_gps.setText("0");
                                btn_signal_gps.setImageResource(R.mipmap.btn_signal_gps);
                            }else {
                                tv_gps.setText(DroneStatusBean.getNumSV()+"");
                                btn_signal_gps.setImageResource(R.mipmap.btn_signal_gps1);
                            }
                            tv_height.setText(DroneStatusBean.getAltitude()+"");
                            tv_distance.setText(DroneStatusBean.getDistance()+"");
                            tv_speed.setText(DroneStatusBean.getSpeed()+"");
                            tv_velocity.setText(DroneStatusBean.getVelocity()+"");
                            Log.d("SpeedH", "hori="+DroneStatusBean.getVelocity());

                            // Each flight-mode button swaps between its normal and "2" (active)
                            // icon only when the mode flag differs from the one last drawn.
                            if(last_followMode != DroneStatusBean.checkFollowMode()){
                                if(DroneStatusBean.checkFollowMode()){
                                    btn_follow.setImageResource(R.mipmap.btn_follow2);
                                }else {
                                    btn_follow.setImageResource(R.mipmap.btn_follow);
                                }
                                last_followMode = DroneStatusBean.checkFollowMode();
                            }

                            if(last_circleMode != DroneStatusBean.checkCircleMode()){
                                if(DroneStatusBean.checkCircleMode()){
                                    btn_surround.setImageResource(R.mipmap.btn_surrond2);
                                }else {
                                    btn_surround.setImageResource(R.mipmap.btn_surrond);
                                }
                                last_circleMode = DroneStatusBean.checkCircleMode();
                            }

                            if(last_guidedMode != DroneStatusBean.checkGuidedMode()){
                                if(DroneStatusBean.checkGuidedMode()){
                                    btn_point.setImageResource(R.mipmap.btn_point2);
                                }else {
                                    btn_point.setImageResource(R.mipmap.btn_point);
                                }
                                last_guidedMode = DroneStatusBean.checkGuidedMode();
                            }

                            if(last_RTLMode != DroneStatusBean.checkRTLMode()){
                                if(DroneStatusBean.checkRTLMode()){
                                    btn_flyBack.setImageResource(R.mipmap.btn_flyback2);
                                }else {
                                    btn_flyBack.setImageResource(R.mipmap.btn_flyback);
                                }
                                last_RTLMode = DroneStatusBean.checkRTLMode();
                            }

                            // Control signal levels 4 and 5 share the full icon. Any other value
                            // outside 1–5 (0, negative or above 5) falls to the empty icon, e.g. 7
                            // shows btn_control_signal_0.
                            if(last_control_signal != DroneStatusBean.getControlSignal()){
                                switch (DroneStatusBean.getControlSignal()){
                                    case 1:
                                        btn_control_signal.setImageResource(R.mipmap.btn_control_signal_1);
                                        break;
                                    case 2:
                                        btn_control_signal.setImageResource(R.mipmap.btn_control_signal_2);
                                        break;
                                    case 3:
                                        btn_control_signal.setImageResource(R.mipmap.btn_control_signal_3);
                                        break;
                                    case 4:
                                    case 5:
                                        btn_control_signal.setImageResource(R.mipmap.btn_control_signal_4);
                                        break;
                                    default:
                                        btn_control_signal.setImageResource(R.mipmap.btn_control_signal_0);
                                        break;
                                }
                                last_control_signal = DroneStatusBean.getControlSignal();
                            }

                            // The cache is updated before the switch. A value outside 0–5 is
                            // recorded but leaves the current icon as it is, because this switch
                            // has no default branch.
                            if(last_control_vol != DroneStatusBean.getControlVol()){
                                last_control_vol = DroneStatusBean.getControlVol();
                                switch (last_control_vol){
                                    case 0:
                                        btn_control_vol.setImageResource(R.mipmap.btn_control_vol_0);
                                        break;
                                    case 1:
                                        btn_control_vol.setImageResource(R.mipmap.btn_control_vol_1);
                                        break;
                                    case 2:
                                        btn_control_vol.setImageResource(R.mipmap.btn_control_vol_2);
                                        break;
                                    case 3:
                                        btn_control_vol.setImageResource(R.mipmap.btn_control_vol_3);
                                        break;
                                    case 4:
                                    case 5:
                                        btn_control_vol.setImageResource(R.mipmap.btn_control_vol_4);
                                        break;
                                }
                            }

                            if(last_fly_vol != DroneStatusBean.getFlyVol()){
                                last_fly_vol = DroneStatusBean.getFlyVol();
                                // Only levels 1–4 have their own icon. The default branch catches
                                // everything else, including 0 and 5, so a reading of 5 shows
                                // btn_fly_vol_0.
                                switch (last_fly_vol){
                                    case 1:
                                        btn_fly_vol.setImageResource(R.mipmap.btn_fly_vol_1);
                                        break;
                                    case 2:
                                        btn_fly_vol.setImageResource(R.mipmap.btn_fly_vol_2);
                                        break;
                                    case 3:
                                        btn_fly_vol.setImageResource(R.mipmap.btn_fly_vol_3);
                                        break;
                                    case 4:
                                        btn_fly_vol.setImageResource(R.mipmap.btn_fly_vol_4);
                                        break;
                                    default:
                                        btn_fly_vol.setImageResource(R.mipmap.btn_fly_vol_0);
                                }
                            }

                            // map the Wi-Fi RSSI (dBm) to a 0..3 bar level
                            int wifi_rssi = wifiManager.getConnectionInfo().getRssi();
                            // Worked bands: -50 gives 3, -70 gives 2, -90 gives 1. A reading of
                            // -100 or lower, or 0 and above, stays at 0 and shows the empty icon.
                            int wifi_level = 0;
                            if(wifi_rssi < 0 && wifi_rssi >= -65){
                                wifi_level = 3;
                            }else if(wifi_rssi < -65 && wifi_rssi >= -75){
                                wifi_level = 2;
                            }else if(wifi_rssi < -75 && wifi_rssi > -100){
                                wifi_level = 1;
                            }
                            if(last_wifi_level != wifi_level){
                                switch (wifi_level){
                                    case 3:
                                        btn_signal_wifi.setImageResource(R.mipmap.btn_signal_wifi_3);
                                        break;
                                    case 2:
                                        btn_signal_wifi.setImageResource(R.mipmap.btn_signal_wifi_2);
                                        break;
                                    case 1:
                                        btn_signal_wifi.setImageResource(R.mipmap.btn_signal_wifi_1);
                                        break;
                                    default:
                                        btn_signal_wifi.setImageResource(R.mipmap.btn_signal_wifi_0);
                                        break;
                                }
                                last_wifi_level = wifi_level;
                            }

                            // Only armed values 1 and 0 are handled. The tag records the state the
                            // unlock button now shows: false when armed, true when not. Any other
                            // value leaves last_armed unchanged, so the same comparison runs again
                            // on each tick.
                            if(last_armed != DroneStatusBean.getArmed()){
                                if(DroneStatusBean.getArmed() == 1){
                                    btn_unlock.setImageResource(R.mipmap.btn_unlock2);
                                    btn_unlock.setTag(false);
                                    last_armed = DroneStatusBean.getArmed();
                                }else if(DroneStatusBean.getArmed() == 0){
                                    btn_unlock.setImageResource(R.mipmap.btn_unlock);
                                    btn_unlock.setTag(true);
                                    last_armed = DroneStatusBean.getArmed();
                                }
                            }

                            if(last_takeoff != DroneStatusBean.getTakeoff()){
                                // btn_up is not cached in initView and is looked up here each
                                // time. Its tag holds the BaseDroneControlActivity constant
                                // matching the icon shown, DOWN while taken off (1) and UP
                                // otherwise.
                                ImageView btn_up = findViewById(R.id.btn_up);
                                if(DroneStatusBean.getTakeoff() == 1){
                                    btn_up.setTag(BaseDroneControlActivity.DRONE_STATUS_DOWN);
                                    btn_up.setImageResource(R.mipmap.btn_down);
                                }else {
                                    btn_up.setTag(BaseDroneControlActivity.DRONE_STATUS_UP);
                                    btn_up.setImageResource(R.mipmap.btn_up);
                                }
                                last_takeoff = DroneStatusBean.getTakeoff();
                            }

                        }
                    });

                }catch (Exception e){
                    // Exceptions are caught so that one failing tick only prints a trace and the
                    // repeating timer keeps running.
                    e.printStackTrace();
                }
            }
        };
        updateDroneStatusTimer = new Timer();
        // The first run happens at once (delay 0), and the task then repeats every 1000 ms.
        updateDroneStatusTimer.schedule(updateDroneStatusTimerTask,0,1*1000);
    }

    private void sendGPSStatus(){
        Log.d(TAG, "-------sendGPSStatus------");
        if(sendGPSStatusTimerTask != null){
            sendGPSStatusTimerTask.cancel();
        }
        if(sendGPSStatusTimer != null){
            sendGPSStatusTimer.cancel();
        }
        sendGPSStatusTimerTask = new TimerTask() {
            @Override
            public void run() {
                try{
                    // Without a current location, 0.0/0.0 is still written to FollowBean on every
                    // tick.
                    double latitude=0.00,longitude=0.00;
                    if(getCurrentLocation() != null){
                        latitude = getCurrentLocation().getLatitude();
                        longitude = getCurrentLocation().getLongitude();
                    }

                    double pdop = getPdop();

                    FollowBean.setLatitude(latitude);
                    FollowBean.setLongitude(longitude);

                    // Only a PDOP in the range (0, 5] counts as a good fix for the map. A PDOP of
                    // 0 is excluded along with values above 5. The coordinates are stored on every
                    // good tick, not only the first.
                    if(pdop <= 5 && pdop != 0){

                        map_first_load_lat = latitude;
                        map_first_load_lng = longitude;

                        // The one-shot timer fires after 1500 ms. Because the GPS loop runs every
                        // 500 ms, it may read coordinates stored by later good ticks rather than
                        // those from the tick that scheduled it.
                        if(map_first_load){
                            final Timer timer=new Timer();
                            TimerTask timerTask=new TimerTask() {
                                @Override
                                public void run() {
                                    droneStatusActivity.this.runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            Log.d(TAG, "map_first_load_lat: "+map_first_load_lat);
                                            Log.d(TAG, "map_first_load_lng: "+map_first_load_lng);
                                            setMapType(map_first_load_lat, map_first_load_lng);
                                        }
                                    });
                                    timer.cancel();
                                }
                            };
                            // One-shot run 1500 ms later, on its own Timer, which it then ends.
                            timer.schedule(timerTask, 1500);
                            // Clearing the flag right after scheduling stops later good fixes from
                            // scheduling another one-shot, and it is never set back to true.
                            map_first_load = false;
                        }
                    }

                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        };
        sendGPSStatusTimer = new Timer();
        // Runs immediately and then every 500 ms, twice as often as the status loop.
        sendGPSStatusTimer.schedule(sendGPSStatusTimerTask,0,1*500);
    }

    private void updateHandsetMarkerTimer(){
        if(handsetMarkerTimerTask != null){
            handsetMarkerTimerTask.cancel();
        }
        if(handsetMarkerTimer != null){
            handsetMarkerTimer.cancel();
        }
        handsetMarkerTimerTask = new TimerTask() {
            @Override
            public void run() {
                try{
                    double pdop = getPdop();
                    // The handset marker accepts a looser fix than the map setup: a PDOP in (0,
                    // 10], e.g. 8 passes here but would fail the 5 limit used for the map.
                    if(pdop <= 10 && pdop != 0){
                        droneStatusActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The location is checked again on the UI thread because the PDOP
                                // test ran earlier, on the timer thread.
                                if(getCurrentLocation() != null){
                                    handsetUpdatePos(getCurrentLocation().getLatitude(),getCurrentLocation().getLongitude());
                                }
                            }
                        });
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        };
        handsetMarkerTimer = new Timer();
        // Repeats every 2000 ms, starting at once.
        handsetMarkerTimer.schedule(handsetMarkerTimerTask,0,2*1000);
    }
}
