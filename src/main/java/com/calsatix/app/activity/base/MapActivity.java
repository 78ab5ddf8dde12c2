/*
 * Drives the map screen of a drone controller. It lays a map and a live video view over each
 * other, swaps which one fills the screen, and turns taps, drawn lines and confirmation dialogs
 * into follow, circle, return and guided-waypoint commands. Map taps and finished lines become GPS
 * points held by guidedModeBean, which sends them on submit. Replies from the link enter
 * callBack_rvsData and are routed by command byte to the matching bean; circle and guided outcomes
 * reach onCircleResult and onGuidedResult, the listeners registered in onCreate. Shared state
 * lives in the mapFullScrean flag and in view tags on btn_3d, btn_hide and btn_drawpoint, which
 * several handlers read and flip.
 */
package com.calsatix.app.activity.base;

import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.calsatix.app.R;
import com.calsatix.app.bean.BaseBean;
import com.calsatix.app.bean.CircleModeBean;
import com.calsatix.app.bean.DroneStatusBean;
import com.calsatix.app.bean.FollowBean;
import com.calsatix.app.bean.GuidedModeBean;
import com.calsatix.app.bean.PointBean;
import com.calsatix.app.bean.RTLModeBean;
import com.calsatix.app.utils.DrawLineView;
import com.calsatix.app.view.Dialog_Confirm;

import java.util.HashMap;

/**
 * Acts as the listener for map taps, finished line drawings, confirmation dialogs and circle and
 * guided results, so every callback from those sources comes back into this one activity and
 * shares its fields.
 */
public class MapActivity extends droneStatusActivity implements MapAdapterActivity.OnMapClickListener, DrawLineView.OnFinishListener, Dialog_Confirm.onDialogClickListener, CircleModeBean.OnResult, GuidedModeBean.OnResult {
    private static String TAG = "MapActivity";

    private TextureView surfaceView_small;
    private RelativeLayout  layout_content_surfaceView;
    private RelativeLayout layout_gps_track;
    /**
     * True only while taps on the map should add single waypoints. It is set by the draw-point
     * toggle and cleared when line drawing starts or the toggle is switched back off.
     */
    private boolean drawpoint = false;

    private ImageView btn_submit_point;
    private ImageView btn_clear_point;
    private ImageView btn_drawline;
    private ImageView btn_drawpoint;

    private LinearLayout drawLineView_layout;

    /**
     * True while the map fills the screen and the video sits in the small corner window.
     * MapSwitchFullScrean sets it and VideoSwitchFullScrean clears it; tap handling and
     * hideAllView branch on it.
     */
    private boolean mapFullScrean = false;

    /**
     * Times in milliseconds of the last guided success or error dialog. onGuidedResult uses them
     * to show each kind at most once every 2000 ms.
     */
    private long last_guided_success_time = 0;
    private long last_guided_err_time = 0;
    /**
     * Milliseconds a mode button stays disabled after it sends a command. A second tap within 1.5
     * s therefore does nothing.
     */
    private int btn_delay_time = 1500;

    /**
     * Beans that build and send each flight mode's commands. They are created in onCreate, and the
     * circle and guided ones report back to this activity.
     */
    CircleModeBean circleModeBean;
    RTLModeBean rtlModeBean;
    GuidedModeBean guidedModeBean;
    FollowBean followBean;

    /**
     * Binds the views and routes the drawing buttons and the hide button to onClick. It must run
     * after the layout is set, which the parent's onCreate is expected to do, since it is called
     * right after that.
     */
    private void initView() {
        surfaceView_small = findViewById(R.id.surfaceView_small);

        layout_content_surfaceView = findViewById(R.id.layout_content_surfaceView);

        DrawLineView drawLineView = findViewById(R.id.drawLineView);
        // A finished stroke on this overlay comes back as screen points in onDrawLineFinish.
        drawLineView.setOnFinishListener(this);

        btn_drawline = findViewById(R.id.btn_drawline);
        btn_submit_point = findViewById(R.id.btn_submit_point);
        btn_clear_point = findViewById(R.id.btn_clear_point);
        btn_drawpoint = findViewById(R.id.btn_drawpoint);

        btn_drawline.setOnClickListener(this);
        btn_submit_point.setOnClickListener(this);
        btn_clear_point.setOnClickListener(this);
        btn_drawpoint.setOnClickListener(this);

        drawLineView_layout = findViewById(R.id.drawLineView_layout);

        // Both tags are read with a cast to boolean elsewhere. A view with no tag returns null,
        // and unboxing null throws, so they must be seeded false here before any click can read
        // them.
        findViewById(R.id.btn_3d).setTag(false);
        findViewById(R.id.btn_hide).setTag(false);
        findViewById(R.id.btn_hide).setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();

        // The beans must exist before the map listener and the link callbacks can fire, because
        // onMapClick and callBack_rvsData use them directly.
        guidedModeBean = new GuidedModeBean(getContext());
        guidedModeBean.setOnResult(this);

        followBean = new FollowBean(getContext());

        circleModeBean = new CircleModeBean(getContext());
        circleModeBean.setOnResult(this);

        rtlModeBean = new RTLModeBean(getContext());

        //初始化地图视图
        mapViewInit(savedInstanceState);

        //监听地图事件
        setOnMapClickListener(this);

        //显示gps位置
        setEnableGPS(true);

        //将左边的视图传递给父类，用于显示实时视频
        rtPresenter.setTextureViewLeft(surfaceView_small);

        //点击小窗：恢复控制界面，地图全屏时切回视频全屏
        surfaceView_small.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // btn_hide's tag is true while the controls are hidden. A tap on the small window
                // first restores them, and then, if the map is full screen, also swaps the video
                // back to full screen. One tap can do both.
                boolean status = (boolean)findViewById(R.id.btn_hide).getTag();
                if (status)
                {
                    showAllView();
                    findViewById(R.id.btn_hide).setTag(!status);
                }

                if (checkIsMapFullScrean()) {
                    VideoSwitchFullScrean();
                    Log.d(TAG, "surfaceView_small onClick: ");
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // True means the next press of the draw-point button enters point mode. It is reset on
        // each start so that mode never carries over from a previous session.
        btn_drawpoint.setTag(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the screen stops any follow, circle or guided mode still running, using stop_now
        // rather than the stop used by the buttons.
        if (DroneStatusBean.checkFollowMode())
            followBean.stop_now();

        if (DroneStatusBean.checkCircleMode())
            circleModeBean.stop_now();

        if (DroneStatusBean.checkGuidedMode())
            guidedModeBean.stop_now();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // The parent handles its own buttons first; the cases below add this screen's behaviour
        // for the same click.
        super.onClick(v);
        switch (v.getId())
        {
            case R.id.farui_btn_rotate:
                // The button is disabled and re-enabled 1500 ms later. Both run on the UI thread,
                // so posting the re-enable before disabling is fine. The icon shows the second
                // rotate image only when rotationImage returns 1.
                farui_btn_rotate.setEnabled(false);
                farui_btn_rotate.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        farui_btn_rotate.setEnabled(true);
                    }
                }, btn_delay_time);
                if (rtPresenter.rotationImage() == 1)
                    farui_btn_rotate.setImageResource(R.mipmap.btn_rotate2);
                else
                    farui_btn_rotate.setImageResource(R.mipmap.btn_rotate);
                break;

            case R.id.btn_hide:
                hideAllView();
                // Marks the controls as hidden so the next tap on the small video window knows to
                // restore them.
                v.setTag(true);
                break;

            case R.id.btn_drawline:
                btn_drawpoint.setVisibility(View.GONE);
                btn_point.setVisibility(View.GONE);
                // Reuses the clear-point case below to drop any points already placed. That case
                // does nothing while guided mode is running, so an active route is not wiped.
                btn_clear_point.performClick();
                drawpoint = false;
                // The line overlay only appears when the map is full screen and the overlay is
                // currently INVISIBLE. onDrawLineFinish sets it back to INVISIBLE when the stroke
                // ends.
                if (checkIsMapFullScrean() &&
                        drawLineView_layout.getVisibility() == View.INVISIBLE)
                    drawLineView_layout.setVisibility(View.VISIBLE);
                break;

            case R.id.btn_drawpoint:
                // The tag flips on every press. With true, the other controls are hidden, old
                // points are cleared and taps add points. With false, btn_point, line drawing and
                // the track panel come back and taps stop adding points.
                boolean status = (boolean)btn_drawpoint.getTag();

                if (status)
                {
                    btn_drawline.setVisibility(View.GONE);
                    btn_point.setVisibility(View.GONE);
                    btn_clear_point.performClick();
                    drawpoint = true;
                }
                else
                {
                    btn_point.setVisibility(View.VISIBLE);
                    btn_drawline.setVisibility(View.VISIBLE);
                    findViewById(R.id.layout_gps_track1).setVisibility(View.VISIBLE);
                    drawpoint = false;
                }
                btn_drawpoint.setTag(!status);
                break;
            case R.id.btn_clear_point:

                // Points are only cleared outside guided mode. Both the map markers and the bean's
                // stored list are cleared, so the two stay in step.
                if (!DroneStatusBean.checkGuidedMode())
                {
                    clearGuidedPoint();
                    guidedModeBean.clearPoint();
                }
                break;
            case R.id.btn_submit_point:
                // Submitting needs at least one stored point and position mode. The points are
                // then sent, and the button is locked for 1500 ms. btn_point stays visible so it
                // can later stop the route.
                if (!DroneStatusBean.checkGuidedMode())
                {
                    if (guidedModeBean.getPointCnt() <= 0)
                        return;

                    if (!DroneStatusBean.checkPositionMode())
                    {
                        Log.d(TAG, "getFlightMode:0x"+Integer.toHexString(DroneStatusBean.getFlightMode()));
                        Toast.makeText(this,R.string.flow_entry_position_err,Toast.LENGTH_SHORT).show();
                        return;
                    }

                    btn_drawline.setVisibility(View.GONE);
                    btn_drawpoint.setVisibility(View.GONE);
                    btn_point.setVisibility(View.VISIBLE);

                    guidedModeBean.sendGPSData();
                    btn_submit_point.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            btn_submit_point.setEnabled(true);
                        }
                    }, btn_delay_time);
                    btn_submit_point.setEnabled(false);
                }
                break;
            case R.id.btn_point:
                if (!DroneStatusBean.checkGuidedMode())
                {
                    //精度判断
                    double accuracy = getPdop();
                    // Reuses the GPS check also used by the follow button. For example, a PDOP of
                    // 10.0 passes, while 10.1, exactly 0, or a missing current location shows the
                    // GPS error and stops here.
                    if (accuracy > 10 || accuracy == 0 || getCurrentLocation()==null)
                    {
                        Toast.makeText(this,R.string.flow_entry_gps_err,Toast.LENGTH_SHORT).show();
                        return;
                    }

                    //飞行状态判断
                    if (!DroneStatusBean.checkPositionMode())
                    {
                        Log.d(TAG, "getFlightMode:0x"+Integer.toHexString(DroneStatusBean.getFlightMode()));
                        Toast.makeText(this,R.string.flow_entry_position_err,Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // Entering waypoint setup forces the map to full screen and shows both drawing
                    // tools and the track panel.
                    if (! checkIsMapFullScrean())
                        MapSwitchFullScrean();
                    btn_drawline.setVisibility(View.VISIBLE);
                    btn_drawpoint.setVisibility(View.VISIBLE);
                    findViewById(R.id.layout_gps_track1).setVisibility(View.VISIBLE);
                }
                else
                {
                    // While guided mode is active the same button stops the route instead of
                    // starting setup. It is then locked for 1500 ms.
                    guidedModeBean.stop();
                    btn_point.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            btn_point.setEnabled(true);
                        }
                    }, btn_delay_time);
                    btn_point.setEnabled(false);
                }
                break;
            case R.id.btn_surround:
                // The surround button works as a toggle. In circle mode it stops circling.
                // Otherwise it needs position mode and opens the surround_set dialog, and only
                // confirming that dialog starts circling.
                if (DroneStatusBean.checkCircleMode())
                {
                    circleModeBean.stop();
                    btn_surround.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            btn_surround.setEnabled(true);
                        }
                    }, btn_delay_time);
                    btn_surround.setEnabled(false);
                }
                else
                {
                    if (!DroneStatusBean.checkPositionMode())
                    {
                        Log.d(TAG, "getFlightMode:0x"+Integer.toHexString(DroneStatusBean.getFlightMode()));
                        Toast.makeText(this,R.string.flow_entry_position_err,Toast.LENGTH_SHORT).show();
                        return;
                    }

                    Dialog_Confirm dialog_confirm = new Dialog_Confirm();
                    Bundle bundle = new Bundle();
                    bundle.putInt("layout_id", R.layout.surround_set);
                    dialog_confirm.setArguments(bundle);
                    dialog_confirm.setDialogClickListener(this);
                    dialog_confirm.show(getSupportFragmentManager(), "");
                }
                break;

            case R.id.btn_follow:

                // Follow checks position mode before the GPS check, the reverse of btn_point's
                // order. So a drone out of position mode gets the position toast even when the fix
                // is also poor.
                if (DroneStatusBean.checkFollowMode())
                {
                    followBean.stop();
                    btn_follow.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            btn_follow.setEnabled(true);
                        }
                    }, btn_delay_time);
                    btn_follow.setEnabled(false);
                }
                else
                {
                    if (!DroneStatusBean.checkPositionMode())
                    {
                        Log.d(TAG, "getFlightMode:0x"+Integer.toHexString(DroneStatusBean.getFlightMode()));
                        Toast.makeText(this,R.string.flow_entry_position_err,Toast.LENGTH_SHORT).show();
                        return;
                    }

                    //精度判断
                    double accuracy = getPdop();
                    if (accuracy > 10 || accuracy == 0 || getCurrentLocation()==null)
                    {
                        Toast.makeText(this,R.string.flow_entry_gps_err,Toast.LENGTH_SHORT).show();
                        return;
                    }

                    Dialog_Confirm dialog_confirm = new Dialog_Confirm();
                    Bundle bundle = new Bundle();
                    bundle.putInt("layout_id", R.layout.follow_set);
                    dialog_confirm.setArguments(bundle);
                    dialog_confirm.setDialogClickListener(this);
                    dialog_confirm.show(getSupportFragmentManager(), "");
                }
                break;

            case R.id.btn_flyBack:
                // Return-to-home has no position or GPS check here. Starting it still needs
                // confirmation in the flyback_set dialog, while stopping it happens at once.
                if (DroneStatusBean.checkRTLMode())
                {
                    rtlModeBean.stop();
                    btn_flyBack.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            btn_flyBack.setEnabled(true);
                        }
                    }, btn_delay_time);
                    btn_flyBack.setEnabled(false);
                }
                else {
                    Dialog_Confirm dialog_confirm = new Dialog_Confirm();
                    Bundle bundle = new Bundle();
                    bundle.putInt("layout_id", R.layout.flyback_set);
                    dialog_confirm.setArguments(bundle);
                    dialog_confirm.setDialogClickListener(this);
                    dialog_confirm.show(getSupportFragmentManager(), "");
                }
                break;
        }
    }


    @Override
    public void onMapClick(double x, double y) {
        // Any map tap while the video is full screen first enlarges the map, so a tap on the small
        // map window acts as a swap.
        if (! checkIsMapFullScrean())
            MapSwitchFullScrean();

        // A point is added only when the draw-point button is visible and point mode is on. After
        // VideoSwitchFullScrean hides that button, taps add nothing even if drawpoint is still
        // true.
        if (btn_drawpoint.getVisibility() == View.VISIBLE && drawpoint) {
            // The map coordinates are turned into a GPS lat/lng pair under the keys gps_lat and
            // gps_lng.
            HashMap<String,Double> result = GPSConverterFromMapLatLng(x,y);
            PointBean pointBean = new PointBean(result.get("gps_lat"),result.get("gps_lng"));
            int num = guidedModeBean.addPoint(pointBean);

            // A marker is drawn only when the bean returns a positive number, and that number
            // becomes the marker's label. A result of 0 or below adds no marker.
            if (num > 0)
                addGuidedPoint(x,y,num);
        }

        Log.d(TAG, "onMapClick onClick: ");
    }

    @Override
    public void callBack_rvsData(final byte[] packet, int port) {
        int cmdID,frameID;
        // Logs the whole incoming packet before it is parsed.
        BaseBean.printfArray(packet,packet.length,TAG);
        // Bytes are signed in Java, so the mask turns them into 0 to 255. Without it a command
        // byte above 127 would come out negative and never match the cases below, all above 127. The
        // packet must hold at least three bytes: index 1 is the command and index 2 the frame.
        cmdID = packet[1]&0xFF;
        frameID = packet[2]&0xFF;
        switch (cmdID)
        {
            // Each reply is handed to the bean that sent the matching command. Command bytes not
            // listed here are ignored by this screen.
            case BaseBean.RTMSG_DRONE_GUIDED_GPS_DATA:
                guidedModeBean.getResult(packet,0);
                break;

            case BaseBean.RTMSG_DRONE_ENTRY_CIRCLE:
                circleModeBean.getResult(packet,0);
                break;

            case BaseBean.RTMSG_DRONE_GPS_STATUS:
            case BaseBean.RTMSG_DRONE_GPS_STATUS1:
                droneStatusBean.getResult(packet,0);
                break;
        }
    }

    @Override
    public void callBack_setSplite(RelativeLayout.LayoutParams layoutParamsLeft, RelativeLayout.LayoutParams layoutParamsRight) {
    }

    @Override
    public TextureView getTextTureViewLeft() {
        // The small window is the left texture view, the one handed to rtPresenter in onCreate.
        return surfaceView_small;
    }

    public boolean checkIsMapFullScrean()
    {
        return mapFullScrean;
    }

    @Override
    public void onDrawLineFinish(Point [] points) {

        // Each stroke point goes from screen to map position to a stored point. The loop stops at
        // the first negative number from addPoint, so later points are skipped, while a 0 still
        // draws a marker. For example, if the third of five points gets -1, only two are kept.
        for (int i=0;i<points.length;i++)
        {
            HashMap<String,Double> result = mapfromScreenLocation(points[i]);
            PointBean pointBean = new PointBean(result.get("gps_lat"),result.get("gps_lng"));
            int num = guidedModeBean.addPoint(pointBean);
            if (num < 0) break;
            addGuidedPoint(points[i],num);
        }

        // After a stroke the drawing tools and overlay are hidden and btn_point is shown again,
        // leaving submit as the next step.
        btn_drawline.setVisibility(View.GONE);
        btn_drawpoint.setVisibility(View.GONE);
        btn_point.setVisibility(View.VISIBLE);
        drawLineView_layout.setVisibility(View.INVISIBLE);
    }


    @Override
    public void onDialogSureClick(int id) {
            // The id is the layout_id placed in the dialog's arguments, which is how each
            // confirmation reaches its mode. guided_set comes from a successful upload and starts
            // the route, while guided_set_err resends the points.
            switch (id){
                case R.layout.follow_set:
                    btn_follow.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            btn_follow.setEnabled(true);
                        }
                    }, btn_delay_time);
                    btn_follow.setEnabled(false);
                    followBean.start();
                    break;

                case R.layout.surround_set:
                    btn_surround.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            btn_surround.setEnabled(true);
                        }
                    }, btn_delay_time);
                    btn_surround.setEnabled(false);
                    circleModeBean.start();
                    break;

                case R.layout.guided_set:
                    btn_submit_point.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            btn_submit_point.setEnabled(true);
                        }
                    }, btn_delay_time);
                    btn_submit_point.setEnabled(false);
                    guidedModeBean.start();
                    break;

                case R.layout.guided_set_err:
                    guidedModeBean.sendGPSData();
                    break;

                case R.layout.flyback_set:
                    btn_flyBack.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            btn_flyBack.setEnabled(true);
                        }
                    }, btn_delay_time);
                    btn_flyBack.setEnabled(false);
                    rtlModeBean.start();
                    break;
            }
    }

    @Override
    public void onDialogCancelClick(int id) {
    }

    @Override
    public void onCircleResult(Bundle result) {
        // Bundle.getInt gives 0 for a missing key. A bundle without result_code would therefore
        // take the refusal branch.
        int  msg_id = result.getInt("msg_id");
        int result_code = result.getInt("result_code");
        // Only message 0x83 is handled. Result 2 is a timeout, 1 means the mode was entered, and 0
        // means it was refused.
        switch (msg_id)
        {
            case BaseBean.RTMSG_DRONE_ENTRY_CIRCLE:
                switch (result_code)
                {
                    case CircleModeBean.CIRCLE_MODE_TIMEOUT:
                        Toast.makeText(getApplicationContext(), R.string.set_timeout, Toast.LENGTH_SHORT).show();
                        break;
                    case 1:
                        // Swaps the surround icon to show circling is active. Only this success
                        // case changes the icon.
                        btn_surround.setImageResource(R.mipmap.btn_surrond2);
                        break;
                    case 0:
                        Toast.makeText(getApplicationContext(), R.string.entry_mode_err, Toast.LENGTH_SHORT).show();
                        break;
                }
                break;

            default:
                Log.d(TAG, "onCircleResult: "+msg_id);

        }
    }

    @Override
    public void onGuidedResult(Bundle result) {
        int  msg_id = result.getInt("msg_id");
        int result_code = result.getInt("result_code");
        switch (msg_id)
        {
            case BaseBean.RTMSG_DRONE_GUIDED_GPS_DATA:
                switch (result_code)
                {
                    // Errors and timeouts share one path and offer a retry dialog whose confirm
                    // resends the points. For example, with errors at 0 ms, 1500 ms and 2100 ms,
                    // only the first and third open a dialog.
                    case GuidedModeBean.GUIDED_MODE_ERR:
                    case GuidedModeBean.GUIDED_MODE_TIMEOUT:
                    {
                        long cur_time = System.currentTimeMillis();
                        Log.d(TAG, "onGuidedResult: "+result_code);
                        if (cur_time - last_guided_err_time > 2000) {
                            last_guided_err_time = System.currentTimeMillis();
                            Dialog_Confirm dialog_confirm = new Dialog_Confirm();
                            Bundle bundle = new Bundle();
                            bundle.putInt("layout_id", R.layout.guided_set_err);
                            dialog_confirm.setArguments(bundle);
                            dialog_confirm.setDialogClickListener(this);
                            dialog_confirm.show(getSupportFragmentManager(), "");
                        }
                        break;
                    }

                    case GuidedModeBean.GUIDED_MODE_SUCCESS:
                    {
                        long cur_time = System.currentTimeMillis();
                        // The success dialog is throttled on its own clock. A success shortly
                        // after an error can still show at once.
                        if (cur_time - last_guided_success_time > 2000) {
                            last_guided_success_time = System.currentTimeMillis();
                            Dialog_Confirm dialog_confirm = new Dialog_Confirm();
                            Bundle bundle = new Bundle();
                            bundle.putInt("layout_id", R.layout.guided_set);
                            dialog_confirm.setArguments(bundle);
                            dialog_confirm.setDialogClickListener(this);
                            dialog_confirm.show(getSupportFragmentManager(), "");
                        }
                        break;
                    }
                }
                break;

            default:
                Log.d(TAG, "onGuidedResult: "+msg_id);

        }
    }

    public void MapSwitchFullScrean()
    {
        // The map takes the full screen size reported by rtPresenter, with zero margins.
        RelativeLayout.LayoutParams layoutParams_big = new RelativeLayout.LayoutParams(rtPresenter.getScreenWidth(),rtPresenter.getScreenHeight());

        layoutParams_big.leftMargin = 0;
        layoutParams_big.bottomMargin = 0;

        //地图全屏显示
        mapviewSetLayoutParams(layoutParams_big);

        RelativeLayout.LayoutParams layoutParams_small = new RelativeLayout.LayoutParams((int) getResources().getDimension(R.dimen.switch_button_width),
                (int) getResources().getDimension(R.dimen.switch_button_height));
        // Pins the small window to the bottom-left corner.
        layoutParams_small.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        layoutParams_small.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);

        //视频小屏显示
        layoutParams_small.leftMargin = (int) getResources().getDimension(R.dimen.switch_button_margin_left);
        layoutParams_small.bottomMargin = (int) getResources().getDimension(R.dimen.switch_button_margin_bottom);
        layout_content_surfaceView.setLayoutParams(layoutParams_small);
        // Brought to front so the small video window stays drawn above the full-screen map.
        layout_content_surfaceView.bringToFront();

        mapFullScrean = true;

        //关闭3d模式
        if ((boolean)findViewById(R.id.btn_3d).getTag())
        {
            ((ImageView) findViewById(R.id.btn_3d)).setImageResource(R.mipmap.btn_3d);
            findViewById(R.id.btn_3d).setTag(false);
        }

        //隐藏摇杆控制
        findViewById(R.id.layout_joystick_control).setVisibility(View.INVISIBLE);
        ((ImageView) findViewById(R.id.btn_off)).setImageResource(R.mipmap.btn_off);

    }

    public void VideoSwitchFullScrean()
    {
        RelativeLayout.LayoutParams layoutParams_small = new RelativeLayout.LayoutParams((int) getResources().getDimension(R.dimen.switch_button_width),
                (int) getResources().getDimension(R.dimen.switch_button_height));
        layoutParams_small.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        layoutParams_small.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);

        //地图小屏显示
        layoutParams_small.leftMargin = (int) getResources().getDimension(R.dimen.switch_button_margin_left);
        layoutParams_small.bottomMargin = (int) getResources().getDimension(R.dimen.switch_button_margin_bottom);
        // The map and the video container get the same small bottom-left layout, and the right
        // texture view takes the full screen. layout_map_control is raised so the map controls
        // stay above the video.
        mapviewSetLayoutParams(layoutParams_small);

        layout_content_surfaceView.setLayoutParams(layoutParams_small);
        findViewById(R.id.layout_map_control).bringToFront();

        RelativeLayout.LayoutParams layoutParams_big = new RelativeLayout.LayoutParams(rtPresenter.getScreenWidth(),rtPresenter.getScreenHeight());
        layoutParams_big.leftMargin = 0;
        layoutParams_big.bottomMargin = 0;
        getTextTureViewRight().setLayoutParams(layoutParams_big);
        mapFullScrean = false;

        //关闭3d模式
        if ((boolean)findViewById(R.id.btn_3d).getTag())
        {
            ((ImageView) findViewById(R.id.btn_3d)).setImageResource(R.mipmap.btn_3d);
            findViewById(R.id.btn_3d).setTag(false);
        }

        // Leaving map view drops any drawing in progress from the screen and resets the draw-point
        // toggle. The next press of that button then enters point mode again.
        findViewById(R.id.btn_drawline).setVisibility(View.INVISIBLE);
        findViewById(R.id.btn_drawpoint).setVisibility(View.INVISIBLE);
        findViewById(R.id.layout_gps_track1).setVisibility(View.INVISIBLE);
        findViewById(R.id.btn_point).setVisibility(View.VISIBLE);
        findViewById(R.id.btn_drawpoint).setTag(true);

    }

    public void hideAllView()
    {
        findViewById(R.id.layout_top).setVisibility(View.INVISIBLE);
        findViewById(R.id.layout_right).setVisibility(View.INVISIBLE);
        findViewById(R.id.layout_left).setVisibility(View.INVISIBLE);
        findViewById(R.id.layout_gps_track).setVisibility(View.INVISIBLE);
        findViewById(R.id.layout_joystick_content).setVisibility(View.INVISIBLE);
        // With the video full screen, the map controls are hidden too. The small video window is
        // also hidden unless 3D is on. With the map full screen, both stay visible.
        if (!checkIsMapFullScrean()) {
            findViewById(R.id.layout_map_control).setVisibility(View.INVISIBLE);
            if (!(boolean)findViewById(R.id.btn_3d).getTag())
                findViewById(R.id.layout_content_surfaceView).setVisibility(View.INVISIBLE);
        }
    }

    public void showAllView()
    {
        findViewById(R.id.layout_top).setVisibility(View.VISIBLE);
        findViewById(R.id.layout_right).setVisibility(View.VISIBLE);
        findViewById(R.id.layout_left).setVisibility(View.VISIBLE);
        findViewById(R.id.layout_map_control).setVisibility(View.VISIBLE);
        findViewById(R.id.layout_content_surfaceView).setVisibility(View.VISIBLE);
        // The GPS track and joystick panels come back only when getAppName does not return the
        // name compared here. For that name they stay hidden.
        if (!getAppName(this).equals("Tracker Cam")) {
            findViewById(R.id.layout_gps_track).setVisibility(View.VISIBLE);
            findViewById(R.id.layout_joystick_content).setVisibility(View.VISIBLE);
        }

        // With the video full screen, the map controls are raised so they stay above the video
        // after being shown.
        if (!checkIsMapFullScrean())
            findViewById(R.id.layout_map_control).bringToFront();
    }
}
