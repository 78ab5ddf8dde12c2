// Stand-in for the camera module's SDK class org.libsdl.app.SDLActivity; it only hands out the context.
package org.libsdl.app;

import android.content.Context;

public class SDLActivity {
    /** Set by RtLivePlayPresenter to the activity it was made with. */
    public static Context context;

    public static Context getContext() {
        return context;
    }
}
