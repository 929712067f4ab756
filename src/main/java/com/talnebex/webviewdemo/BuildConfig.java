package com.talnebex.webviewdemo;

/**
 * Build metadata for the demo APK.
 *
 * <p>Do not edit by hand.
 */
public final class BuildConfig {
  public static final String APPLICATION_ID = "com.talnebex.stylerapp";
  public static final boolean DEBUG = false;
  public static final String BUILD_TYPE = "release";

  public static final String VERSION_NAME = "0.1.26";
  public static final int VERSION_CODE = 2026111902;

  /** UTC {@code yyyyMMddHHmm}: four-digit year, month, day, hour and minute. */
  public static final long BUILD_STAMP = 202611190230L;

  /** Human-readable UTC build timestamp. */
  public static final String DEMO_BUILD_TIME = "2026-11-19 02:30 UTC";
}
