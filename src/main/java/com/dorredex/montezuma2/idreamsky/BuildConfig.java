package com.dorredex.montezuma2.idreamsky;

public final class BuildConfig {
  public final static boolean DEBUG = true;
}
