/*
 * Holds one player's treasure progress as a map from bag type to a list of per-item records, each
 * with an item id, an unlocked flag and a quality number. getOrCreate adds an empty bag entry the
 * first time a type is asked for and returns the same entry afterwards. Both bags() and items()
 * hand out the live mutable collections, so callers change progress in place rather than through
 * copies.
 */
package net.zennenix.betterdifficulty.common.api;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public final class PlayerTreasureProgress {
  /**
   * EnumMap iterates in TreasureBagType declaration order and rejects a null key, so
   * getOrCreate(null) throws instead of storing anything.
   */
  private final Map<TreasureBagType, BagProgress> bags = new EnumMap<>(TreasureBagType.class);

  public BagProgress getOrCreate(TreasureBagType bagType) {
    return bags.computeIfAbsent(bagType, key -> new BagProgress());
  }

  public Map<TreasureBagType, BagProgress> bags() {
    return bags;
  }

  public static final class BagProgress {
    private final List<ItemProgress> items = new ArrayList<>();

    public List<ItemProgress> items() {
      return items;
    }
  }

  public static final class ItemProgress {
    private String itemId;
    private boolean unlocked;
    private int quality;

    /**
     * The no-arg form leaves itemId null, unlocked false and quality 0 until the setters fill them
     * in.
     */
    public ItemProgress() {
    }

    public ItemProgress(String itemId, boolean unlocked, int quality) {
      this.itemId = itemId;
      this.unlocked = unlocked;
      this.quality = quality;
    }

    public String itemId() {
      return itemId;
    }

    public void setItemId(String itemId) {
      this.itemId = itemId;
    }

    public boolean unlocked() {
      return unlocked;
    }

    public void setUnlocked(boolean unlocked) {
      this.unlocked = unlocked;
    }

    public int quality() {
      return quality;
    }

    public void setQuality(int quality) {
      this.quality = quality;
    }
  }
}
