/*
 * Build and product settings held as static constants (version code and name, build type, flags
 * and identifier strings) that other classes read directly.
 */
package com.sytatia.escode;

public final class AppConfig {

  public final static int versionCode = 3319;
  public final static String buildType = "release";
  public final static String flavor = "";
  /**
   * This is a method call, so unlike the other fields it is not a compile-time constant and is not
   * inlined into the classes that read it.
   */
  public final static boolean enabled = Boolean.parseBoolean("true");
  /**
   * These flags are strings, not booleans, so callers must parse them.
   */
  public final static String offFlag = "false";
  public final static String versionName = "3.3.19";
  public final static String secondaryFlag = "true";
  public final static String primaryFlag = "true";
  public final static String applicationId = "com.example.sijirenliziyuan";
  public final static String courseName = "人力资源管理师四级";
  public final static String guestKey = "guestSIJIRENLIZIYUAN";
  public final static String productKey = "SIJIRENLIZIYUAN";
  public final static String runtimeMode = "runtime";
  public final static String productId = "10190";
}
