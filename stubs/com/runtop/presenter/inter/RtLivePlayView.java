// Stand-in for the camera module's SDK interface com.runtop.presenter.inter.RtLivePlayView.
package com.runtop.presenter.inter;

import android.view.TextureView;
import android.widget.RelativeLayout;

public interface RtLivePlayView {
    void callBack_loading();

    void callBack_loadEnd(boolean isSuccess);

    void callBack_rvsData(byte[] data, int port);

    void callBack_setSplite(RelativeLayout.LayoutParams left, RelativeLayout.LayoutParams right);

    TextureView getTextTureViewLeft();

    TextureView getTextTureViewRight();
}
