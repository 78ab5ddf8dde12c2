/*
 * Tracks the device's GPS for subclasses. onCreate fetches the LocationManager and
 * setEnableGPS(true) turns tracking on; from then on each onResume registers a location listener,
 * a GPS status listener and an NMEA listener on the GPS provider, and each onPause removes them.
 * The listeners keep the latest Location, the count of satellites with nonzero signal, and the
 * PDOP and fix type parsed from GSA sentences, all read through the getters. Every registration
 * path first calls checkLocationPermission, which requests both location permissions when they are
 * missing, and a refused request finishes the activity. setEnableGPS has to be called before
 * onResume for the listeners to be added on that resume.
 */
package com.calsatix.app.activity.base;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.calsatix.app.R;
import com.calsatix.app.utils.DilutionOfPrecision;
import com.calsatix.app.utils.GPSFixMode;

import java.util.Iterator;

import org.libsdl.app.SDLActivity;

public class BaseGPSActivity extends CheckPermissionsActivity {

    /**************↓↓↓↓↓↓↓↓↓-全局变量-↓↓↓↓↓↓↓↓↓****************/
    static private final String TAG = "LOCATION";
    //1.位置管理者
    public LocationManager manager;
    /**
     * minTime and minDistance are passed to requestLocationUpdates in onResume, so changes made
     * through their setters take effect at the next resume.
     */
    private long minTime = 1000; //最小更新时间：1s
    private float minDistance = 0; //最小更新距离
    /**
     * Once set to true it is never reset, and it decides whether onResume and onPause touch the
     * listeners at all.
     */
    private boolean isEnableGPS = false;
    private Location currentLocation;

    //2.卫星数、定位模式、精度
    private int satelliteNum;//当前可用卫星数
    /**
     * gpsFixMode and gpsPdop come from the NMEA listener and satelliteNum from the status
     * listener. Each stays zero until its first event and keeps its last value when a sentence
     * fails to parse.
     */
    private int gpsFixMode;//当前GPS定位模式
    private double gpsPdop;//当前GPS精度

    /**************↑↑↑↑↑↑↑↑↑-全局变量-↑↑↑↑↑↑↑↑↑****************/

    /**************↓↓↓↓↓↓↓↓↓-生命周期-↓↓↓↓↓↓↓↓↓****************/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Taken from the application context; onResume, onPause and the listeners all use this one
        // instance.
        manager = (LocationManager) this.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Only a true argument does anything. It sets isEnableGPS, logs the provider that
     * getBestProvider picks for the fine, high-accuracy, no-cost, low-power criteria, and checks
     * permission so the request is made early. The chosen provider is only logged, because
     * onResume always registers on GPS_PROVIDER.
     */
    public void setEnableGPS(boolean enableGPS) {
        if (enableGPS) {
            isEnableGPS = enableGPS;
            Criteria criteria = new Criteria();
            //设置查询条件
            criteria.setAccuracy(Criteria.ACCURACY_FINE);  // 设置定位精度 (高精度) , ACCURACY_COARSE :低精度
            criteria.setAltitudeRequired(true); // 设置海拔是否获取
            criteria.setBearingRequired(true); // 设置方位是否获取
            criteria.setHorizontalAccuracy(Criteria.ACCURACY_HIGH);// 设置水平精确度
            criteria.setVerticalAccuracy(Criteria.ACCURACY_HIGH);// 设置垂直精确度
            criteria.setBearingAccuracy(Criteria.ACCURACY_HIGH);// 设置方位精确度
            criteria.setSpeedAccuracy(Criteria.ACCURACY_HIGH);// 设置速度精确度
            criteria.setSpeedRequired(true); // 设置是否获取速度
            criteria.setCostAllowed(false); // 设置是否允许运营商计费;
            criteria.setPowerRequirement(Criteria.POWER_LOW); // 设置功耗要求
            String provider = manager.getBestProvider(criteria, true);
            Log.i(TAG, "we choose " + provider);
            checkLocationPermission();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        //1.权限控制
        //设置是否可用更新的条件  1-provider ; 2-最小时间，ms; 3-最小距离，m; 4-监听事件
        if (checkLocationPermission() && isEnableGPS) {
            // Registration needs both granted permission and isEnableGPS. When permission is
            // missing, checkLocationPermission also fires a new request, and nothing is registered
            // until a later resume.
            manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, minTime, minDistance, onLocationChange);

            manager.addGpsStatusListener(gpsStatusListener);
            manager.addNmeaListener(nmeaListener);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Uses the same condition as onResume so that removal pairs with registration, passing the
        // same listener fields.
        if (checkLocationPermission() && isEnableGPS) {
            manager.removeUpdates(onLocationChange);//移除定位监听
            manager.removeGpsStatusListener(gpsStatusListener);
            manager.removeNmeaListener(nmeaListener);
        }
    }

    /****************↑↑↑↑↑↑↑↑↑-生命周期-↑↑↑↑↑↑↑↑↑****************/
    //*************↓↓↓↓↓↓↓↓↓-用到的事件-↓↓↓↓↓↓↓↓↓****************//
    //1.位置信息监听事件
    LocationListener onLocationChange = new LocationListener() {

        @Override
        public void onLocationChanged(Location location) {
            Log.i(TAG, "The location has changed..");
            updateUI(location);
        }

        @Override
        public void onProviderDisabled(String provider) {
            Log.i(TAG, "Provider now is disabled.." + provider);
            // Shown through SDLActivity's context each time the GPS provider is turned off.
            Toast.makeText(SDLActivity.getContext(), R.string.open_gps_msg, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onProviderEnabled(String provider) {
            Log.i(TAG, "Provider now is enabled.." + provider);
            if (checkLocationPermission()) {
                // May return null; updateUI ignores null.
                Location location = manager.getLastKnownLocation(provider); // 获取最后已知位置
                updateUI(location);
            }

        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            // The status values are only logged; nothing else changes.
            switch (status) { //可见、服务区外、暂停服务
                case LocationProvider.AVAILABLE:
                    Log.i(TAG, "当前GPS状态为可见状态");
                    break;
                case LocationProvider.OUT_OF_SERVICE:
                    Log.i(TAG, "当前GPS状态为服务区外状态");
                    break;
                case LocationProvider.TEMPORARILY_UNAVAILABLE:
                    Log.i(TAG, "当前GPS状态为暂停服务状态");
                    break;
            }
        }
    };

    //2.监听NMEA语句，获取精度和定位模式
    GpsStatus.NmeaListener nmeaListener = new GpsStatus.NmeaListener() {
        public void onNmeaReceived(long timestamp, String nmea) {
            // getDop and getFixMode handle GN and GP sentences. A null result keeps the previous
            // value.
            if (nmea.startsWith("$GNGSA") || nmea.startsWith("$GPGSA")) {
                // Only GSA sentences carry these values: in NMEA 0183, field 2 holds the fix type
                // and fields 15 to 17 hold PDOP, HDOP and VDOP.
                DilutionOfPrecision dilutionOfPrecision = getDop(nmea);
                if (dilutionOfPrecision != null) {
                    gpsPdop = dilutionOfPrecision.getPositionDop();
                }

                Log.d("nmea", nmea);

                GPSFixMode gpsFixMode = getFixMode(nmea);
                if (gpsFixMode != null) {
                    BaseGPSActivity.this.gpsFixMode =gpsFixMode.getFixMode();
                }

            }
        }
    };

    //3.监听器，监听GPS定位的状态事件，获取卫星
    GpsStatus.Listener gpsStatusListener = new GpsStatus.Listener() {
        // GPS状态变化时的回调，如卫星数

        public void onGpsStatusChanged(int event) {
            //1.执行监听器内容
            if (!checkLocationPermission())
                return;
            // Passing null makes getGpsStatus create a new GpsStatus snapshot. Only
            // GPS_EVENT_SATELLITE_STATUS is acted on, and every other event falls through.
            GpsStatus status = manager.getGpsStatus(null); // 取当前状态
            switch (event) {
                case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
                    //获取到卫星并更新
                    int maxSatellites = status.getMaxSatellites();
                    Iterator<GpsSatellite> iters = status.getSatellites().iterator();
                    int count = 0;
                    // Counts only satellites with a nonzero SNR, leaving out those listed but not
                    // being received; the loop also stops once the count passes
                    // getMaxSatellites(). Example: 9 satellites listed, 6 of them with SNR above
                    // zero, gives satelliteNum 6.
                    while (iters.hasNext() && count <= maxSatellites) { //只统计信号不为0的卫星
                        GpsSatellite s = iters.next();
                        if (s.getSnr() != 0) {
                            ++count;
                        }
                    }
                    BaseGPSActivity.this.satelliteNum = count;

                    break;

                default:
                    break;
            }

        }
    };

    /**
     * Splits the sentence on commas and reads PDOP, HDOP and VDOP from fields 15, 16 and 17,
     * cutting the checksum after '*' off VDOP. Example: a GPGSA sentence ending in ,2.5,1.3,2.1*39
     * yields 2.5, 1.3 and 2.1. Returns null for other sentence types, when any of the three is
     * empty, or when one is not a number.
     */
    public static DilutionOfPrecision getDop(String nmeaSentence) {
        String pdop = "";
        String hdop = "";
        String vdop = "";
        DilutionOfPrecision dilutionOfPrecision = null;

        String[] tokens = nmeaSentence.split(",");
        if (nmeaSentence.startsWith("$GNGSA") || nmeaSentence.startsWith("$GPGSA")) {
            pdop = tokens[15];
            hdop = tokens[16];
            vdop = tokens[17];
            if (vdop.contains("*")) {
                vdop = vdop.split("\\*")[0];
            }

            if (TextUtils.isEmpty(pdop) || TextUtils.isEmpty(hdop)
                    || TextUtils.isEmpty(vdop)) {
                Log.w(TAG, "Empty DOP values in NMEA: " + nmeaSentence);
            } else {
                try {
                    dilutionOfPrecision = new DilutionOfPrecision(
                            Double.valueOf(pdop),
                            Double.valueOf(hdop),
                            Double.valueOf(vdop)
                    );
                } catch (NumberFormatException e) {
                    Log.e(TAG, "Invalid DOP values in NMEA: " + nmeaSentence);
                }
            }
        }
        return dilutionOfPrecision;
    }

    /**
     * Reads the fix type from field 2 of a GNGSA or GPGSA sentence; for example, a 3 right after
     * $GPGSA,A, becomes GPSFixMode(3). Returns null for other sentences and for an empty or
     * non-numeric field.
     */
    public static GPSFixMode getFixMode(String nmeaSentence) {
        String fixmode = "";

        GPSFixMode gpsFixMode = null;
        String[] tokens = nmeaSentence.split(",");
        if (nmeaSentence.startsWith("$GNGSA") || nmeaSentence.startsWith("$GPGSA")) {
            fixmode = tokens[2];


            if (TextUtils.isEmpty(fixmode)) {
                Log.w(TAG, "Empty FIXMODE values in NMEA: " + nmeaSentence);
            } else {
                try {
                    gpsFixMode = new GPSFixMode(
                            Integer.valueOf(fixmode)
                    );
                } catch (NumberFormatException e) {
                    Log.e(TAG, "Invalid DOP values in NMEA: " + nmeaSentence);
                }
            }
        }
        return gpsFixMode;
    }

    //3.UI事件处理
    public void updateUI(Location location) {
        // The location is stored as currentLocation only when reading its fields succeeds; an
        // exception is printed and the previous location is kept.
        if (location != null) {
            try {
                double lat = location.getLatitude();
                double lon = location.getLongitude();
                float speed = location.getSpeed();
                float acc = location.getAccuracy();
                float bea = location.getBearing();
                double alt = location.getAltitude();
                float eln = location.getElapsedRealtimeNanos();
                long time = location.getTime();


                StringBuilder tip = new StringBuilder();

                tip.append("纬度:").append(lat).append("\n\n");
                tip.append("经度:").append(lon).append("\n\n");
                tip.append("elapsedRealtimeNanos:").append(String.valueOf(eln)).append("\n\n");
                tip.append("时间:").append(time).append("\n\n");

                if (location.hasAccuracy())
                    tip.append("精度:").append(acc).append("\n\n");
                if (location.hasBearing())
                    tip.append("方位:").append(bea).append("\n\n");
                if (location.hasAltitude())
                    tip.append("海拔:").append(alt).append("\n\n");
                if (location.hasSpeed())
                    tip.append("速度:").append(speed).append("\n\n");

                //同步当前的位置信息
                currentLocation = location;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    //*************↑↑↑↑↑↑↑↑↑-用到的事件-↑↑↑↑↑↑↑↑↑****************//

    //*************↓↓↓↓↓↓↓↓↓-用到的工具事件-↓↓↓↓↓↓↓↓↓****************//
    private boolean checkLocationPermission() {
        // Returns true only when both fine and coarse location are granted. Otherwise it requests
        // both under request code 1 and returns false, so every call made without permission
        // issues another request, including calls from onResume, onPause and the status listener.
        String[] PERMISSIONS_LOCATION = {
                "android.permission.ACCESS_FINE_LOCATION",
                "android.permission.ACCESS_COARSE_LOCATION"
        };

        boolean hasPermission = false;

        // 判断是否有定位权限
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // 申请权限，权限请求结果在onRequestPermissionsResult回调中
            ActivityCompat.requestPermissions(this, PERMISSIONS_LOCATION, 1);
        } else {
            hasPermission = true;
        }

        return hasPermission;
    }

    //权限结果回调
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Handles only request code 1, the one checkLocationPermission uses. An empty result, or a
        // refused first entry (fine location), shows a toast and finishes the activity.
        if (requestCode == 1
                && (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED)) {
            Toast.makeText(getApplication(), "没有gps权限", Toast.LENGTH_SHORT).show();
            finish();
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    //*************↑↑↑↑↑↑↑↑↑-用到工具事件-↑↑↑↑↑↑↑↑↑****************//

    //**************↓↓↓↓↓↓↓↓↓-用到getterAndSetter-↓↓↓↓↓↓↓↓↓****************//

    public int getSatelliteNum() {
        return satelliteNum;
    }

    /**
     * Returns whatever the last NMEA event left, or zero before any has arrived.
     */
    public int getFixMode() { return gpsFixMode; }

    public double getPdop() { return gpsPdop; }

    /**
     * A value set here is overwritten by the next satellite status event.
     */
    public void setSatelliteNum(int satelliteNum) {
        this.satelliteNum = satelliteNum;
    }

    public Location getCurrentLocation() {
        return currentLocation;
    }

    /**
     * Replaced again by the next updateUI call that gets a non-null location.
     */
    public void setCurrentLocation(Location currentLocation) {
        this.currentLocation = currentLocation;
    }

    public long getMinTime() {
        return minTime;
    }

    public void setMinTime(long minTime) {
        this.minTime = minTime;
    }

    public float getMinDistance() {
        return minDistance;
    }

    public void setMinDistance(float minDistance) {
        this.minDistance = minDistance;
    }
    //*************↑↑↑↑↑↑↑↑↑-用到getterAndSetter-↑↑↑↑↑↑↑↑↑****************//
}
