package com.melravo.ane.aneutils;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
