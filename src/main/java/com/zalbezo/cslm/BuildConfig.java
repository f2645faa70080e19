package com.zalbezo.cslm;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
