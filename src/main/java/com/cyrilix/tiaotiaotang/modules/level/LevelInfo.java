/*
 * Immutable holder pairing an integer level with a key string and a display label.
 */
package com.cyrilix.tiaotiaotang.modules.level;

public final class LevelInfo {
  public final int    level;
  public final String key;
  public final String label;

  public LevelInfo(int level, String key, String label) {
    this.level = level;
    this.key = key;
    this.label = label;
  }
}
