/*
 * Lists the bag types; idPath gives the lower-case constant name, and fromOrdinal maps an index
 * back to a type.
 */
package net.zennenix.betterdifficulty.common.api;

import java.util.Locale;

public enum TreasureBagType {
  ANGLER,
  ELDER_GUARDIAN,
  ENDER_DRAGON,
  PILLAGER,
  WARDEN,
  WITHER,
  ELDER;

  private static final TreasureBagType[] VALUES = values();

  public String idPath() {
    return name().toLowerCase(Locale.ROOT);
  }

  public static TreasureBagType fromOrdinal(int ordinal) {
    if (ordinal < 0 || ordinal >= VALUES.length) {
      // Out-of-range ordinals such as -1 or 7 fall back to ANGLER instead of throwing.
      return ANGLER;
    }
    return VALUES[ordinal];
  }
}
