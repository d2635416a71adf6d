package com.obteria.com.vanek_core;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.obteria.com.vanek_core";
  // The core library's flavor: "android" for the phone app, whose requests carry the system locale.
  public static final String flavor = "android";
}
