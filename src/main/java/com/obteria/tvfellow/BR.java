/*
 * Fixed ids of data-binding variables, by name; DataBinderMapperImpl's InnerBrLookup maps the same
 * numbers back to these names, so the two must change together.
 */
package com.obteria.tvfellow;

public class BR {
  public static final int _all = 0;

  public static final int actionVisibility = 1;

  public static final int channel = 2;

  public static final int clickListener = 3;

  public static final int fragment = 4;

  public static final int programEntry = 5;

  public static final int resource = 6;

  public static final int rights = 7;

  public static final int showProgressOverlay = 8;

  public static final int logosrc = 17;

  public static final int viewmodel = 38;

  public static final int seekValue = 80;

  public static final int visibilityModifier = 81;

  public static final int paretalControlError = 82;
}
