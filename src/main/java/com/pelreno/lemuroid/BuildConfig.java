package com.pelreno.lemuroid;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.example.arcade";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "freeBundle";
  public static final int VERSION_CODE = 3;
  public static final String VERSION_NAME = "3";
  // Field from product flavor: bundle
  public static final String FLAVOR_cores = "bundle";
  // Field from product flavor: free
  public static final String FLAVOR_opensource = "free";
}
