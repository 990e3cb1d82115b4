package net.zennenix.betterdifficulty.common.treasure;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_5819;

public final class TreasureBagRoller {
    /**
     * Each roll picks one entry by weight, keeps it with its chance in percent (100 always, 0
     * never) and adds a count from minCount to maxCount inclusive. Amounts of one item add up, in
     * the order the item was first rolled.
     */
    public static <T> Map<T, Integer> roll(int rolls, List<RollEntry<T>> entries, class_5819 random) {
        Map<T, Integer> amounts = new LinkedHashMap<>();
        int totalWeight = entries.stream().mapToInt(RollEntry::weight).sum();
        if (totalWeight <= 0) {
            return amounts;
        }

        for (int roll = 0; roll < rolls; roll++) {
            int pick = random.method_43048(totalWeight);
            RollEntry<T> chosen = entries.get(0);
            for (RollEntry<T> entry : entries) {
                pick -= entry.weight();
                if (pick < 0) {
                    chosen = entry;
                    break;
                }
            }

            if (random.method_43058() * 100.0D >= chosen.chance()) {
                continue;
            }
            int count = chosen.minCount() + random.method_43048(chosen.maxCount() - chosen.minCount() + 1);
            amounts.merge(chosen.item(), count, Integer::sum);
        }
        return amounts;
    }

    public record RollEntry<T>(T item, int weight, double chance, int minCount, int maxCount) {
    }

    private TreasureBagRoller() {
    }
}
