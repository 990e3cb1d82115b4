/*
 * Keeps difficulty stages in a shared WorldStateStore: one global stage plus optional per-player
 * entries, where a player with no entry reads whatever the global stage currently is. Both setters
 * write the store and then call markWorldStateDirty. The increase methods write through those
 * setters only when the current stage is not already atLeast the target, and return whether they
 * wrote.
 */
package net.zennenix.betterdifficulty.common.service;

import java.util.Map;
import java.util.UUID;

import net.zennenix.betterdifficulty.common.api.DifficultyStageService;
import net.zennenix.betterdifficulty.common.api.GameStage;
import net.zennenix.betterdifficulty.common.api.PlatformHooks;
import net.zennenix.betterdifficulty.common.state.WorldStateStore;

public final class DefaultDifficultyStageService implements DifficultyStageService {
    private final WorldStateStore stateStore;
    private final PlatformHooks platformHooks;

    public DefaultDifficultyStageService(WorldStateStore stateStore, PlatformHooks platformHooks) {
        this.stateStore = stateStore;
        this.platformHooks = platformHooks;
    }

    @Override
    public GameStage getGlobalStage() {
        return this.stateStore.globalStage();
    }

    @Override
    public GameStage getPlayerStage(UUID playerId) {
        return this.stateStore.playerStages().getOrDefault(playerId, getGlobalStage());
    }

    @Override
    public void setGlobalStage(GameStage stage) {
        this.stateStore.globalStage(stage);
        this.platformHooks.markWorldStateDirty();
    }

    @Override
    public void setPlayerStage(UUID playerId, GameStage stage) {
        this.stateStore.playerStages().put(playerId, stage);
        this.platformHooks.markWorldStateDirty();
    }

    @Override
    public boolean increaseGlobalStage(GameStage stage) {
        if (getGlobalStage().atLeast(stage)) {
            return false;
        }

        setGlobalStage(stage);
        return true;
    }

    @Override
    public boolean increasePlayerStage(UUID playerId, GameStage stage) {
        // Compares against the effective stage, so a player without an entry whose global stage
        // already meets the target gets false and no entry is written.
        if (getPlayerStage(playerId).atLeast(stage)) {
            return false;
        }

        setPlayerStage(playerId, stage);
        return true;
    }

    /**
     * Returns the store's live map; writing to it skips markWorldStateDirty.
     */
    public Map<UUID, GameStage> playerStages() {
        return this.stateStore.playerStages();
    }
}
