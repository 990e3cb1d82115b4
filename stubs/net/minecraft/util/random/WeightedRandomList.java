// Stand-in for Minecraft's WeightedRandomList: picks an entry with probability in proportion to its weight.
package net.minecraft.util.random;

import java.util.List;
import java.util.Optional;

import net.minecraft.util.RandomSource;

public final class WeightedRandomList<E extends WeightedEntry> {
    private final List<E> items;

    private WeightedRandomList(List<E> items) {
        this.items = List.copyOf(items);
    }

    public static <E extends WeightedEntry> WeightedRandomList<E> create(List<E> items) {
        return new WeightedRandomList<>(items);
    }

    public List<E> unwrap() {
        return items;
    }

    public Optional<E> getRandom(RandomSource random) {
        int total = items.stream().mapToInt(WeightedEntry::weight).sum();
        if (total <= 0) {
            return Optional.empty();
        }
        int pick = random.nextInt(total);
        for (E item : items) {
            pick -= item.weight();
            if (pick < 0) {
                return Optional.of(item);
            }
        }
        return Optional.empty();
    }
}
