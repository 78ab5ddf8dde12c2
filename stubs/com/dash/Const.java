// Stand-in for the camera module's SDK class com.dash.Const; it only keeps the values it is given.
package com.dash;

public class Const {
    static String customerId, folder1, folder2, folder3;

    public static void setCustomerID(String id) {
        customerId = id;
    }

    public static void setFileFolder(String a, String b, String c) {
        folder1 = a;
        folder2 = b;
        folder3 = c;
    }
}
