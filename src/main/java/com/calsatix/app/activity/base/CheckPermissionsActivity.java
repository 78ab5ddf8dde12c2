package com.calsatix.app.activity.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.TextureView;
import android.view.View;
import android.widget.RelativeLayout;

import com.calsatix.app.R;
import com.runtop.presenter.RtLivePlayPresenter;
import com.runtop.presenter.inter.RtLivePlayView;

/**
 * Root of the screens: a full-screen video view with rtLayoutPreView laid over it, and the live
 * play presenter that links to the device, made in onCreate, started in onStart and stopped in
 * onStop, so that every start of the screen is followed by loading and load end.
 * The callbacks are empty here; subclasses fill the ones they need.
 */
public class CheckPermissionsActivity extends FragmentActivity implements View.OnClickListener, RtLivePlayView {
    public RtLivePlayPresenter rtPresenter;
    public RelativeLayout rtLayoutPreView;
    private TextureView textureView_right;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);
        textureView_right = findViewById(R.id.textureView_right);
        rtLayoutPreView = findViewById(R.id.rtLayoutPreView);
        rtPresenter = new RtLivePlayPresenter(this, this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        rtPresenter.start();
    }

    @Override
    protected void onStop() {
        rtPresenter.stop();
        super.onStop();
    }

    /**
     * Full screen: status and navigation bars hidden.
     */
    public void hideUI() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    public Context getContext() {
        return this;
    }

    public String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void callBack_loading() {
    }

    @Override
    public void callBack_loadEnd(boolean isSuccess) {
    }

    @Override
    public void callBack_rvsData(byte[] data, int port) {
    }

    @Override
    public void callBack_setSplite(RelativeLayout.LayoutParams layoutParamsLeft, RelativeLayout.LayoutParams layoutParamsRight) {
    }

    @Override
    public TextureView getTextTureViewLeft() {
        return null;
    }

    @Override
    public TextureView getTextTureViewRight() {
        return textureView_right;
    }
}
