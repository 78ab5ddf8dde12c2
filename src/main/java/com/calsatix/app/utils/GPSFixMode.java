package com.calsatix.app.utils;

/**
 * The fix type of a GSA sentence: 1 no fix, 2 2D, 3 3D.
 */
public class GPSFixMode {
    private int fixMode;

    public GPSFixMode(int fixMode) {
        this.fixMode = fixMode;
    }

    public int getFixMode() {
        return fixMode;
    }
}
