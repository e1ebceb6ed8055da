package com.vellelix.cleanmyphone;

public final class BuildConfig {
  public static final boolean debug = false;
  public static final String applicationId = "com.vellelix.cleanmyphone";
  public static final String buildType = "release";
  public static final String flavor = "";
  public static final int versionCode = 1000001;
  public static final String versionName = "1.0.1";
}
