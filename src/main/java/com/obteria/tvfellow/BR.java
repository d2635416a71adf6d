package com.obteria.tvfellow;

public class BR {
  public static final int _all = 0;

  public static final int logosrc = 17;

  public static final int viewmodel = 38;
}
