package com.garnovik.egocar;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
