/*
 * Mutable holder for per-world difficulty and blood moon state: a global stage starting at NORMAL,
 * a per-player stage map, two blood moon flags and the last roll day. Each value has a getter and
 * setter with the same name. Nothing here marks the world dirty, so callers such as
 * DefaultDifficultyStageService must do that after writing.
 */
package net.zennenix.betterdifficulty.common.state;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.zennenix.betterdifficulty.common.api.GameStage;

public final class WorldStateStore {
    private GameStage globalStage = GameStage.NORMAL;
    private final Map<UUID, GameStage> playerStages = new HashMap<>();
    private boolean bloodMoonActive;
    private boolean bloodMoonScheduledForNextNight;
    private long bloodMoonLastRollDay = -1L;

    public GameStage globalStage() {
        return this.globalStage;
    }

    public void globalStage(GameStage globalStage) {
        this.globalStage = globalStage;
    }

    /**
     * Returns the live map rather than a copy, so callers write straight through it.
     */
    public Map<UUID, GameStage> playerStages() {
        return this.playerStages;
    }

    public boolean bloodMoonActive() {
        return this.bloodMoonActive;
    }

    public void bloodMoonActive(boolean bloodMoonActive) {
        this.bloodMoonActive = bloodMoonActive;
    }

    public boolean bloodMoonScheduledForNextNight() {
        return this.bloodMoonScheduledForNextNight;
    }

    public void bloodMoonScheduledForNextNight(boolean bloodMoonScheduledForNextNight) {
        this.bloodMoonScheduledForNextNight = bloodMoonScheduledForNextNight;
    }

    public long bloodMoonLastRollDay() {
        return this.bloodMoonLastRollDay;
    }

    public void bloodMoonLastRollDay(long bloodMoonLastRollDay) {
        this.bloodMoonLastRollDay = bloodMoonLastRollDay;
    }
}
