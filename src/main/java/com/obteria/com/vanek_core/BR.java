/*
 * Assigns each bindable variable a fixed integer id; the binding classes below match these ids in
 * setVariable and pass them to notifyPropertyChanged.
 */
package com.obteria.com.vanek_core;

public class BR {
  /**
   * Zero stands for every property at once in change notifications, so no variable takes it.
   */
  public static final int _all = 0;
  public static final int channel = 1;
  public static final int channeltext = 2;
  public static final int imageBackground = 3;
  public static final int isChannelLogoVisible = 4;
  public static final int logoSizeHeight = 5;
  public static final int logoSizeWidth = 6;
  public static final int logosrc = 7;
  public static final int programEntry = 8;
  public static final int scaleTypeValue = 9;
  public static final int status = 10;
  public static final int throwable = 11;
  public static final int timeWithDate = 12;
}
