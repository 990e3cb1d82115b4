// Stand-in for Minecraft's ServerStatsCounter: a player's statistic counts.
package net.minecraft.stats;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ServerStatsCounter {
    /**
     * Kept only in memory; Minecraft saves these counts to disk.
     */
    private final Map<List<Object>, Integer> counts = new HashMap<>();

    public <T> int getValue(StatType<T> type, T value) {
        return counts.getOrDefault(List.of(type, value), 0);
    }

    public <T> void increment(StatType<T> type, T value, int amount) {
        counts.merge(List.of(type, value), amount, Integer::sum);
    }
}
