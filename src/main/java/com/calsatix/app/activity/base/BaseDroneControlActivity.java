/*
 * Builds the drone control screen on top of the GPS base activity. onCreate inflates the base,
 * joystick, map and control layouts into their containers, and initView wires up the two joysticks
 * and the eight buttons. Button state lives in each view's tag: onStart resets it and onClick
 * flips it, and each click becomes a FlyControlBean call gated by DroneStatusBean readings such as
 * armed state and satellite count. A background thread samples both joysticks every 100 ms and
 * writes throttle, yaw, roll and pitch into FlyControlBean. callBack_loading stops that thread and
 * tears down FlyControlBean and the CMDSendUtil connection, and callBack_loadEnd brings them back
 * up only after the run flag has been cleared.
 */
package com.calsatix.app.activity.base;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dash.Const;
import com.calsatix.app.R;
import com.calsatix.app.bean.DroneStatusBean;
import com.calsatix.app.bean.FlyControlBean;
import com.calsatix.app.utils.CMDSendUtil;
import com.calsatix.app.view.JoystickControlView;

/**
 * 继承BaseGPSActivity，完成界面布局，初始化，基础UI事件处理
 * Here will doing something with drone ,like control,callback,set Data to drone..
 */
public class BaseDroneControlActivity extends BaseGPSActivity {
    //*************↓↓↓↓↓↓↓↓↓-变量和常量-↓↓↓↓↓↓↓↓↓****************//
    static private final String TAG = "BaseDroneControl";
    //摇杆控制器变量
    private JoystickControlView JoystickControlViewLeft;
    private JoystickControlView JoystickControlViewRight;
    /**
     * Loop condition for the joystick thread. It is volatile so that the sampling thread sees the
     * UI thread's writes in callBack_loading, callBack_loadEnd and onDestroy. It starts true, so
     * callBack_loadEnd does nothing until callBack_loading or onDestroy has cleared it.
     */
    private volatile boolean JoystickControlRunnableRun = true;
    /** The joystick thread callBack_loadEnd started last; an older one ends at its next check. */
    private volatile Thread JoystickControlThread;

    //功能按键
    private ImageView btn_off;
    private ImageView btn_unlock;
    private ImageView btn_up;
    private ImageView btn_stop;
    private ImageView btn_fix;
    private ImageView btn_flip;
    private ImageView btn_speed;
    private ImageView btn_head;

    // 3种不同的布局（摇杆，地形，控制面板）
    private View joystickView;
    // 摇杆需要一起显示的布局
    private RelativeLayout layout_joystick_control;
    // 地形
    public RelativeLayout layout_map_content;
    // 控制面板
    public RelativeLayout layout_control_content;
    //摇杆
    public RelativeLayout layout_joystick_content;

    /**
     * The speed and heading-mode values serve as the view tags of btn_speed and btn_head, and they
     * are the arguments passed to FlyControlBean.setTrimPitch and setCFMode.
     */
    private int DRONE_SPEED_LOW = 0; //低速状态
    private int DRONE_SPEED_HIGH = 1;//高速状态
    private int DRONE_CFMODE_NORMAL = 0;  //正常模式
    private int DRONE_CFMODE_NOHEAD = 1;  //无头模式
    /**
     * onStart sets this true and the first accepted btn_off press clears it; while it is true,
     * btn_off needs a GPS position mode and at least one satellite.
     */
    private boolean isFirstFly = true;   //是否第一次飞行

    // 起飞降落的辅助常量
    public static int DRONE_STATUS_UP = 0;
    /**
     * btn_up alternates between these two tag values: UP means the next press sends take-off, DOWN
     * means it sends landing.
     */
    public static int DRONE_STATUS_DOWN = 1;
    // 电机 根据该状态点亮电机停车按键
    public static int DRONE_STATUS_OFF = 0;
    public static int DRONE_STATUS_ON= 1;
    // 接收GPS状态
    public static int DRONE_STATUS_GPS_GOOD = 5;

    //*************↑↑↑↑↑↑↑↑↑-变量和常量-↑↑↑↑↑↑↑↑↑****************//
    //*************↓↓↓↓↓↓↓↓↓-生命周期-↓↓↓↓↓↓↓↓↓****************//

    /**
     * 初始化界面，设置定制化，传递了参数给Const。传递自己的布局控件onCreate完成其他初始化
     * @param savedInstanceState If the activity is being re-initialized after
     *     previously being shut down then this Bundle contains the data it most
     *     recently supplied in onSaveInstanceState(Bundle). <b>Note: Otherwise it is null.</b></p>
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideUI();
        //传递参数给常量类
        Const.setCustomerID("0x46525F014600");
        //设置文件路径
        Const.setFileFolder("FR GPS", "FR GPS Video", "FR GPS Image");
        //inflate：将一个xml解析生成为view，例如<Button>解析成android.widget.Button
        //加载到父类的布局中。
        rtLayoutPreView.addView(getLayoutInflater().inflate(R.layout.activity_base, null));
        //获取不同的控制面板布局
        layout_joystick_content = findViewById(R.id.layout_joystick_content);
        joystickView = getLayoutInflater().inflate(R.layout.activity_joystick, null);
        layout_joystick_content.addView(joystickView);
        //初始化地形
        layout_map_content = findViewById(R.id.layout_map_content);
        layout_map_content.addView(getLayoutInflater().inflate(R.layout.activity_map, null));
        //初始化控制面板
        layout_control_content = findViewById(R.id.layout_control_content);
        layout_control_content.addView(getLayoutInflater().inflate(R.layout.activity_control, null));
        // initView runs last because the joysticks and buttons it looks up with findViewById exist
        // only inside the layouts added just above.
        initView();
    }

    /**
     * 控制器点击事件，初始化控制器
     */
    private void initView() {
        //初始化摇杆
        JoystickControlViewLeft = findViewById(R.id.JoystickControlViewLeft);
        //设置摇杆方向
        JoystickControlViewLeft.setDirection(false);
        //设置监听器。当控制器移动时操作
        JoystickControlViewLeft.setOnMoveChangeListener(JoystickControlViewLeftMoveChangeListener);
        // Only the left joystick is given setDirection(false); the right one keeps its default
        // setting.
        JoystickControlViewRight = findViewById(R.id.JoystickControlViewRight);
        JoystickControlViewRight.setOnMoveChangeListener(JoystickControlViewRightMoveChangeListener);

        // btn_off shows and hides this layout; onStart makes it invisible.
        layout_joystick_control = findViewById(R.id.layout_joystick_control);
        //初始化控制器按键
        // 停止与开始电机
        btn_off = findViewById(R.id.btn_off);
        // Every button routes to this activity's onClick, which dispatches on the view id.
        btn_off.setOnClickListener(this);
        //开锁，上锁
        btn_unlock = findViewById(R.id.btn_unlock);
        btn_unlock.setOnClickListener(this);
        //开始起飞降落
        btn_up = findViewById(R.id.btn_up);
        btn_up.setOnClickListener(this);
        //停止
        btn_stop = findViewById(R.id.btn_stop);
        btn_stop.setOnClickListener(this);
        //修正
        btn_fix = findViewById(R.id.btn_fix);
        btn_fix.setOnClickListener(this);
        //翻转
        btn_flip = findViewById(R.id.btn_flip);
        btn_flip.setOnClickListener(this);
        //速度
        btn_speed = findViewById(R.id.btn_speed);
        btn_speed.setOnClickListener(this);
        //方向
        btn_head = findViewById(R.id.btn_head);
        btn_head.setOnClickListener(this);
    }

    /**
     * Resets every toggle tag and image each time the activity becomes visible, so a restart
     * returns to locked, take-off, low speed and normal heading mode. onClick unboxes these tags,
     * so it relies on this having run before any click.
     */
    @Override
    protected void onStart() {
        super.onStart();
        //设置各按键的初始状态
        btn_unlock.setTag(true);  //摇杆锁定状态
        btn_unlock.setImageResource(R.mipmap.btn_unlock);
        btn_off.setTag(false);    //电机停止状态 并没有转
        layout_joystick_control.setVisibility(View.INVISIBLE); //不可见状态
        btn_up.setTag(DRONE_STATUS_UP); //起飞
        btn_up.setImageResource(R.mipmap.btn_up);//按键图片
        btn_speed.setTag(DRONE_SPEED_LOW);//速度为低
        btn_speed.setImageResource(R.mipmap.btn_speed_low);
        isFirstFly = true;
        btn_head.setTag(DRONE_CFMODE_NORMAL); //正常模式
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Clears the run flag so the joystick thread exits at its next check, then tears down
     * FlyControlBean and the CMDSendUtil connection, as callBack_loading does.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        JoystickControlRunnableRun = false;// 关闭摇杆的线程
        FlyControlBean.destroy(); // 销毁参数
        CMDSendUtil.disconnect(); // 断开连接
        System.gc();              // 垃圾回收
    }

    /**
     * 集中处理点击事件
     *
     * @param view
     */
    @Override
    public void onClick(View view) {
        //1.锁定状态下这4个按键没有点击响应
        boolean lock_status = (boolean) btn_unlock.getTag();
        // While btn_unlock's tag is true (locked), presses on take-off/land, stop, speed and
        // heading return here with no debounce and no command. btn_off, btn_unlock, btn_fix and
        // btn_flip are still handled.
        if (lock_status && (view.getId() == R.id.btn_up
                || view.getId() == R.id.btn_stop
                || view.getId() == R.id.btn_speed
                || view.getId() == R.id.btn_head)) {
            return;
        }
        //2.判断如果触摸到的按键，就会响应对应的事件
        switch (view.getId()) {
            case R.id.btn_off://如果点击条件满足的话就可以执行run函数
                // Each branch disables its button and posts a re-enable 1500 ms later on that
                // button, so repeated taps inside the window are dropped.
                btn_off.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        btn_off.setEnabled(true);
                    }
                }, 1500);
                btn_off.setEnabled(false);
                //判断条件。点击时如果为真则开始判断，如果第一次飞并且没有GPS就无法控制飞机
                if (isFirstFly && (!DroneStatusBean.checkPositionMode()||DroneStatusBean.getNumSV()<=0)) {
                    Toast.makeText(this, R.string.drone_gps_err, Toast.LENGTH_SHORT).show();
                }else{
                    // The GPS gate applies only until the first accepted press; after that
                    // isFirstFly stays false until the next onStart. Example: isFirstFly true,
                    // checkPositionMode() true and getNumSV() 7 passes the gate and clears the
                    // flag.
                    isFirstFly=false;
                    // The layout's current visibility decides the direction, not btn_off's tag: a
                    // visible layout becomes invisible with control panel 0, otherwise it becomes
                    // visible with control panel 1.
                    if(layout_joystick_control.getVisibility()!=View.VISIBLE){
                        layout_joystick_control.setVisibility(View.VISIBLE);
                        btn_off.setImageResource(R.mipmap.btn_on);//按键图片
                        FlyControlBean.setCtrlPanel(1);//设置面板，参数为1
                    }else{
                        layout_joystick_control.setVisibility(View.INVISIBLE);
                        btn_off.setImageResource(R.mipmap.btn_off);
                        FlyControlBean.setCtrlPanel(0);
                    }
                }
                break;
            case R.id.btn_unlock:
                //GPS在卫星的数量，设置不为零
                if (DroneStatusBean.getNumSV() != 0) {
                    // With zero satellites the whole branch is skipped, debounce included. A true
                    // tag means locked, and the tag, the image and the enableLockUnlock call
                    // change only when getArmed() matches the current state: 0 while locked, 1
                    // while unlocked. Example: tag true with getArmed() 0 gives tag false, image
                    // btn_unlock2 and one enableLockUnlock call; tag true with getArmed() 2 breaks
                    // out with nothing changed.
                    btn_unlock.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            btn_unlock.setEnabled(true);
                        }
                    }, 1500);
                    btn_unlock.setEnabled(false);
                    boolean status = (boolean) btn_unlock.getTag();
                    if (status) {
                        if (DroneStatusBean.getArmed() != 0) {
                            break;
                        }
                        btn_unlock.setImageResource(R.mipmap.btn_unlock2);
                        btn_unlock.setTag(false);//设置为开锁
                    } else {
                        if (DroneStatusBean.getArmed() != 1) {//设置为锁定
                            break;
                        }
                        btn_unlock.setImageResource(R.mipmap.btn_unlock);
                        btn_unlock.setTag(true);
                    }
                    FlyControlBean.enableLockUnlock();//设置锁定状态函数
                }
                break;
            case R.id.btn_up:
                btn_up.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        btn_up.setEnabled(true);
                    }
                }, 1500);
                btn_up.setEnabled(false);
                // Take-off is sent only when getArmed() is below 2, and landing only when it
                // equals 2; otherwise the press just starts the debounce and the tag stays as it
                // is. Example: tag DRONE_STATUS_UP with getArmed() 1 calls enableAutoTakeoff and
                // switches the tag and image to DRONE_STATUS_DOWN.
                int status = (int) btn_up.getTag();
                if (status == DRONE_STATUS_UP) {
                    if (DroneStatusBean.getArmed() < 2) {
                        FlyControlBean.enableAutoTakeoff();
                        btn_up.setTag(DRONE_STATUS_DOWN);
                        btn_up.setImageResource(R.mipmap.btn_down);
                    }
                } else {
                    if (DroneStatusBean.getArmed() == 2) {
                        FlyControlBean.enableAutoLand();
                        btn_up.setTag(DRONE_STATUS_UP);
                        btn_up.setImageResource(R.mipmap.btn_up);
                    }
                }
                break;
            case R.id.btn_stop:
                btn_stop.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        btn_stop.setEnabled(true);
                    }
                }, 1500);
                btn_stop.setEnabled(false);
                // Stop, fix (enableLevelCor) and flip (enableMagCor) are one-shot commands that
                // keep no tag state.
                FlyControlBean.enableStop();
                break;
            case R.id.btn_fix:
                btn_fix.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        btn_fix.setEnabled(true);
                    }
                }, 1500);
                btn_fix.setEnabled(false);
                FlyControlBean.enableLevelCor();
                break;
            case R.id.btn_flip:
                btn_flip.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        btn_flip.setEnabled(true);
                    }
                }, 1500);
                btn_flip.setEnabled(false);
                FlyControlBean.enableMagCor();
                break;
            case R.id.btn_head:
                btn_head.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        btn_head.setEnabled(true);
                    }
                }, 1500);
                btn_head.setEnabled(false);
                // Heading mode toggles between normal and no-head, and the tag records the mode
                // last sent to setCFMode; this button's image is not changed.
                int cfmode_status = (int) btn_head.getTag();
                if (cfmode_status == DRONE_CFMODE_NORMAL) {
                    FlyControlBean.setCFMode(DRONE_CFMODE_NOHEAD);
                    btn_head.setTag(DRONE_CFMODE_NOHEAD);
                } else {
                    FlyControlBean.setCFMode(DRONE_CFMODE_NORMAL);
                    btn_head.setTag(DRONE_CFMODE_NORMAL);
                }
                break;
            case R.id.btn_speed:
                btn_speed.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        btn_speed.setEnabled(true);
                    }
                }, 1500);
                btn_speed.setEnabled(false);
                // Speed toggles between low and high by passing the new value to setTrimPitch, and
                // the tag and image are updated to match.
                int speed_status = (int) btn_speed.getTag();
                if (speed_status == DRONE_SPEED_LOW) {
                    FlyControlBean.setTrimPitch(DRONE_SPEED_HIGH);
                    btn_speed.setTag(DRONE_SPEED_HIGH);
                    btn_speed.setImageResource(R.mipmap.btn_speed_high);
                } else {
                    FlyControlBean.setTrimPitch(DRONE_SPEED_LOW);
                    btn_speed.setTag(DRONE_SPEED_LOW);
                    btn_speed.setImageResource(R.mipmap.btn_speed_low);
                }
                break;
        }
    }

    //*************↑↑↑↑↑↑↑↑↑-生命周期-↑↑↑↑↑↑↑↑↑****************//
    //*************↓↓↓↓↓↓↓↓↓-用到的回调事件-↓↓↓↓↓↓↓↓↓****************//

    /**
     * 加载中的回调：销毁参数、停止摇杆线程、断开连接
     * return ： nothing
     */
    @Override
    public void callBack_loading() {
        // Clearing the flag makes the running joystick loop exit at its next check, and it also
        // allows callBack_loadEnd to start a fresh thread, connection and FlyControlBean.
        super.callBack_loading();
        FlyControlBean.destroy();   // 销毁参数
        JoystickControlRunnableRun = false; //停止线程
        CMDSendUtil.disconnect();  // 断开连接
    }

    /**
     * 加载结束
     * return ： nothing
     * @param isSuccess
     */
    @Override
    public void callBack_loadEnd(boolean isSuccess) {
        super.callBack_loadEnd(isSuccess);
        //加载开始结束后的处理
        if (JoystickControlRunnableRun!=true) {
            // Runs only while the flag is false, so a second loadEnd without a loading in between
            // starts no extra thread. The thread is stored before start() so that its own identity
            // check passes, and an older thread still sleeping sees the mismatch and stops.
            // isSuccess goes only to the superclass and does not affect this restart.
            JoystickControlRunnableRun = true;
            JoystickControlThread = new Thread(JoystickControlRunnable);
            JoystickControlThread.start();
            CMDSendUtil.connect();  // 开启连接
            FlyControlBean.create();  // 创建参数对象
        }
    }


    //*************↑↑↑↑↑↑↑↑↑-用到的回调事件-↑↑↑↑↑↑↑↑↑****************//

    //*************↓↓↓↓↓↓↓↓↓-用到的工具事件-↓↓↓↓↓↓↓↓↓****************//

    //1.摇杆控制器移动事件，数值由摇杆线程读取
    private JoystickControlView.OnMoveChangeListener JoystickControlViewLeftMoveChangeListener = new JoystickControlView.OnMoveChangeListener() {
        @Override
        public void onMoveChange(float tempX, float tempY) {
        }
    };
    private JoystickControlView.OnMoveChangeListener JoystickControlViewRightMoveChangeListener = new JoystickControlView.OnMoveChangeListener() {
        @Override
        public void onMoveChange(float tempX, float tempY) {
        }
    };
    //2.摇杆线程和控制器变量同步数值，每100ms更新一次
    private Runnable JoystickControlRunnable = new Runnable() {
        @Override
        public void run() {
            // The name is set by each thread that runs this shared Runnable.
            Thread.currentThread().setName("JoystickControlRunnable");
            while (JoystickControlRunnableRun && JoystickControlThread == Thread.currentThread()) {
                try {
                    // An interrupt only ends the current sleep early; the stack trace is printed
                    // and the loop carries on to the re-check below.
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // The flag is checked again after the sleep, so a thread stopped or replaced
                // during those 100 ms writes no more values once callBack_loading or onDestroy has
                // torn FlyControlBean down.
                if (!JoystickControlRunnableRun || JoystickControlThread != Thread.currentThread()) {
                    break;
                }
                // Left Y drives throttle and left X drives yaw; right X drives roll and right Y
                // drives pitch. The joystick view maps each reading into the matching
                // FlyControlBean MIN/MAX range.
                FlyControlBean.setThro(JoystickControlViewLeft.getYValue(FlyControlBean.THRO_MIN_VALUE, FlyControlBean.THRO_MAX_VALUE));
                FlyControlBean.setYaw(JoystickControlViewLeft.getXValue(FlyControlBean.YAW_MIN_VALUE, FlyControlBean.YAW_MAX_VALUE));
                FlyControlBean.setRoll(JoystickControlViewRight.getXValue(FlyControlBean.ROLL_MIN_VALUE, FlyControlBean.ROLL_MAX_VALUE));
                FlyControlBean.setPitch(JoystickControlViewRight.getYValue(FlyControlBean.PITCH_MIN_VALUE, FlyControlBean.PITCH_MAX_VALUE));
            }
        }
    };


    //*************↑↑↑↑↑↑↑↑↑-用到工具事件-↑↑↑↑↑↑↑↑↑****************//


}
