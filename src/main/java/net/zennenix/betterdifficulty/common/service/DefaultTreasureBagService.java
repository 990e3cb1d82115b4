/*
 * Records which loot ids a player has ever obtained from each bag type. openBag marks every
 * generated id as unlocked in the player's progress for that bag, creating entries as needed, and
 * re-sorts that bag's entries by quality. It then marks world state dirty and sends a sync
 * carrying the indices of the newly unlocked entries, before returning the generated and newly
 * unlocked ids.
 */
package net.zennenix.betterdifficulty.common.service;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import net.zennenix.betterdifficulty.common.api.PlatformHooks;
import net.zennenix.betterdifficulty.common.api.PlayerTreasureProgress;
import net.zennenix.betterdifficulty.common.api.TreasureBagService;
import net.zennenix.betterdifficulty.common.api.TreasureBagType;
import net.zennenix.betterdifficulty.common.api.TreasureProgressRepository;

public final class DefaultTreasureBagService implements TreasureBagService {
    private final TreasureProgressRepository repository;
    private final PlatformHooks platformHooks;

    public DefaultTreasureBagService(TreasureProgressRepository repository, PlatformHooks platformHooks) {
        this.repository = repository;
        this.platformHooks = platformHooks;
    }

    @Override
    public void awardBag(UUID playerId, TreasureBagType bagType, int count) {
        // Intentionally a no-op.
    }

    @Override
    public BagOpenResult openBag(UUID playerId, TreasureBagType bagType, List<String> generatedLootIds) {
        PlayerTreasureProgress playerProgress = this.repository.getOrCreate(playerId);
        PlayerTreasureProgress.BagProgress bagProgress = playerProgress.getOrCreate(bagType);

        List<String> newlyUnlocked = new ArrayList<>();
        Set<String> newlyUnlockedSet = new HashSet<>();
        List<Integer> unlockedIndices = new ArrayList<>();
        // Quality counts down once per generated id, known or not, so ids seen earlier in one open
        // get higher quality: for [a, b], both new, a gets 1000 and b gets 999.
        int runtimeQuality = 1000;
        for (String itemId : generatedLootIds) {
            // Copied to a per-iteration local because the lambda below can only capture an
            // effectively final variable.
            int quality = runtimeQuality--;
            PlayerTreasureProgress.ItemProgress known = bagProgress.items().stream()
                    .filter(progress -> Objects.equals(progress.itemId(), itemId))
                    .findFirst()
                    .orElseGet(() -> {
                        PlayerTreasureProgress.ItemProgress created = new PlayerTreasureProgress.ItemProgress(itemId, false, quality);
                        bagProgress.items().add(created);
                        return created;
                    });

            // A duplicate id in the list finds its entry already unlocked on its second pass, so
            // it appears only once in newlyUnlocked.
            if (!known.unlocked()) {
                known.setUnlocked(true);
                newlyUnlocked.add(itemId);
                newlyUnlockedSet.add(itemId);
            }
        }

        // Indices are collected only after this sort, so they point into the order that is synced;
        // in the [a, b] example they are 0 and 1 when no earlier entry ranks above them.
        bagProgress.items().sort(Comparator.comparingInt(PlayerTreasureProgress.ItemProgress::quality).reversed());
        for (int i = 0; i < bagProgress.items().size(); i++) {
            if (bagProgress.items().get(i).unlocked() && newlyUnlockedSet.contains(bagProgress.items().get(i).itemId())) {
                unlockedIndices.add(i);
            }
        }

        this.platformHooks.markWorldStateDirty();
        this.platformHooks.sendTreasureProgressSync(playerId, bagType, bagProgress, unlockedIndices.stream().mapToInt(Integer::intValue).toArray());
        return new BagOpenResult(bagType, List.copyOf(generatedLootIds), List.copyOf(newlyUnlocked));
    }

    @Override
    public PlayerTreasureProgress getProgress(UUID playerId) {
        return this.repository.getOrCreate(playerId);
    }
}
