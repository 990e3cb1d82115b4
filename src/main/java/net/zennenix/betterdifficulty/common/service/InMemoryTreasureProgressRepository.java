/*
 * Holds each player's treasure progress in a HashMap keyed by player UUID and creates empty
 * progress on first lookup. snapshot and replaceAll exchange the whole map at once.
 */
package net.zennenix.betterdifficulty.common.service;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.zennenix.betterdifficulty.common.api.PlayerTreasureProgress;
import net.zennenix.betterdifficulty.common.api.TreasureProgressRepository;

public final class InMemoryTreasureProgressRepository implements TreasureProgressRepository {
    private final Map<UUID, PlayerTreasureProgress> data = new HashMap<>();

    @Override
    public PlayerTreasureProgress getOrCreate(UUID playerId) {
        return this.data.computeIfAbsent(playerId, key -> new PlayerTreasureProgress());
    }

    @Override
    public Map<UUID, PlayerTreasureProgress> snapshot() {
        // Copies only the map: the PlayerTreasureProgress values are the same objects the
        // repository keeps handing out and mutating.
        return new HashMap<>(this.data);
    }

    @Override
    public void replaceAll(Map<UUID, PlayerTreasureProgress> data) {
        this.data.clear();
        this.data.putAll(data);
    }

    @Override
    public void clear() {
        this.data.clear();
    }
}
