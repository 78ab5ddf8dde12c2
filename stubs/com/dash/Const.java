// Stand-in for the camera module's SDK class com.dash.Const; it only keeps the values it is given.
package com.dash;

public class Const {
    static String customerId, folder, videoFolder, imageFolder;

    public static void setCustomerID(String id) {
        customerId = id;
    }

    public static void setFileFolder(String folder, String videoFolder, String imageFolder) {
        Const.folder = folder;
        Const.videoFolder = videoFolder;
        Const.imageFolder = imageFolder;
    }
}
