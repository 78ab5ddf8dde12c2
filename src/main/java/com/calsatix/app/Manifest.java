/*
 * Holds the C2D_MESSAGE permission name as a single string constant.
 */
package com.calsatix.app;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.hj_camera.app.permission.C2D_MESSAGE";
  }
}
