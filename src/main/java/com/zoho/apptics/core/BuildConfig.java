package com.zoho.apptics.core;

/**
 * Build constants of the library, as the Android build would generate them for a release build.
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;

  private BuildConfig() {
  }
}
