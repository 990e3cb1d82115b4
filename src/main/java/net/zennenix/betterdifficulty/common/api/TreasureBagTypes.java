/*
 * Offers an immutable list of all bag types in declaration order and a lookup from a path string
 * to its type.
 */
package net.zennenix.betterdifficulty.common.api;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public final class TreasureBagTypes {
  private static final List<TreasureBagType> BUILTIN =
      List.copyOf(Arrays.asList(TreasureBagType.values()));

  private TreasureBagTypes() {
  }

  public static List<TreasureBagType> builtinsOrdered() {
    return BUILTIN;
  }

  public static TreasureBagType byPath(String path) {
    if (path == null || path.isBlank()) {
      return null;
    }
    // Trimming and lower-casing let " Wither " match WITHER's path "wither"; null, blank or
    // unknown input gives null.
    String normalized = path.trim().toLowerCase(Locale.ROOT);
    for (TreasureBagType type : TreasureBagType.values()) {
      if (type.idPath().equals(normalized)) {
        return type;
      }
    }
    return null;
  }
}
