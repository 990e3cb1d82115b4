/*
 * Turns validated bag configs into runtime loot. resolveAll maps each configured item string to a
 * registered item, dropping entries it cannot resolve and whole bags left with no entries.
 * generate feeds one resolved bag to TreasureBagRoller.roll and splits the rolled amounts into
 * item stacks.
 */
package net.zennenix.betterdifficulty.common.treasure;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2960;
import net.minecraft.class_5819;
import net.minecraft.class_7923;
import net.zennenix.betterdifficulty.common.api.TreasureBagType;

public final class TreasureBagDropEngine {
    public static Map<TreasureBagType, ResolvedBagFile> resolveAll(
            Map<TreasureBagType, TreasureBagDropConfigFiles.BagFile> bagFiles,
            Consumer<String> warningSink
    ) {
        Map<TreasureBagType, ResolvedBagFile> resolved = new EnumMap<>(TreasureBagType.class);

        for (var bagEntry : bagFiles.entrySet()) {
            TreasureBagType bagType = bagEntry.getKey();
            TreasureBagDropConfigFiles.BagFile bagFile = bagEntry.getValue();
            List<ResolvedEntry> entries = new ArrayList<>();

            for (TreasureBagDropConfigFiles.Entry entry : bagFile.entries()) {
                // A null from class_2960.method_12829 marks an id string that could not be parsed;
                // the entry is skipped with a warning.
                class_2960 itemId = class_2960.method_12829(entry.item());
                if (itemId == null) {
                    warningSink.accept("Invalid item id '" + entry.item() + "' in bag " + bagType.idPath() + ". Entry skipped.");
                    continue;
                }

                class_1792 item = class_7923.field_41178.method_10223(itemId);
                // A registry result equal to class_1802.field_8162 is treated as an unknown item,
                // and the entry is skipped.
                if (item == class_1802.field_8162) {
                    warningSink.accept("Unknown item '" + entry.item() + "' in bag " + bagType.idPath() + ". Entry skipped.");
                    continue;
                }

                entries.add(new ResolvedEntry(item, itemId, entry.weight(), entry.chance(), entry.minCount(), entry.maxCount()));
            }

            // A bag whose entries all failed is left out of the result, just like a bag that had
            // no entry in bagFiles.
            if (entries.isEmpty()) {
                warningSink.accept("Bag " + bagType.idPath() + " has no valid runtime entries. Built-in fallback will be used.");
                continue;
            }

            // Version and rolls carry over unchanged; only the entry list is filtered.
            resolved.put(bagType, new ResolvedBagFile(bagFile.version(), bagFile.rolls(), List.copyOf(entries)));
        }

        return resolved;
    }

    public static List<class_1799> generate(ResolvedBagFile bagFile, class_5819 random) {
        // Zero or negative rolls, or no entries, give an empty list without calling the roller.
        if (bagFile.rolls() <= 0 || bagFile.entries().isEmpty()) {
            return List.of();
        }

        List<TreasureBagRoller.RollEntry<class_1792>> rollEntries = bagFile.entries().stream()
                .map(entry -> new TreasureBagRoller.RollEntry<>(entry.item(), entry.weight(), entry.chance(), entry.minCount(), entry.maxCount()))
                .toList();
        // Copying into a LinkedHashMap fixes the stack order to the iteration order of the map the
        // roller returns.
        Map<class_1792, Integer> amounts = new LinkedHashMap<>(TreasureBagRoller.roll(bagFile.rolls(), rollEntries, random));

        List<class_1799> generated = new ArrayList<>();
        for (var stackEntry : amounts.entrySet()) {
            class_1792 item = stackEntry.getKey();
            int remaining = stackEntry.getValue();
            // Split each rolled amount into stacks no larger than the item's max stack size.
            int maxSize = Math.max(1, item.method_7882());
            // Example: 70 rolled with a limit of 64 yields stacks of 64 and 6, and an amount of 0
            // or less yields none.
            while (remaining > 0) {
                int split = Math.min(remaining, maxSize);
                generated.add(new class_1799(item, split));
                remaining -= split;
            }
        }
        return generated;
    }

    public record ResolvedEntry(class_1792 item, class_2960 itemId, int weight, double chance, int minCount, int maxCount) {
    }

    public record ResolvedBagFile(int version, int rolls, List<ResolvedEntry> entries) {
    }

    private TreasureBagDropEngine() {
    }
}
