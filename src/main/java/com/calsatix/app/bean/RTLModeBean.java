package com.calsatix.app.bean;

import android.content.Context;

/**
 * Return to home: each call sends the GoHome pulse, which the drone takes as a toggle.
 */
public class RTLModeBean extends BaseBean {

    public RTLModeBean(Context context) {
    }

    public void start() {
        FlyControlBean.enableGoHome();
    }

    public void stop() {
        FlyControlBean.disableGoHome();
    }
}
