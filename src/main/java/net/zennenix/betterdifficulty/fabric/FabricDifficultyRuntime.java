/*
 * Holds the Fabric side's shared static state. Both services are built over the same WORLD_STATE,
 * repository and hooks, so clearing those objects also clears what the services see. bindServer
 * stores the server, resets state, then loads the config and bag files. unbindServer drops the
 * server and clears state and bag files. markDataDirty reaches the saved data only while a server
 * is bound.
 */
package net.zennenix.betterdifficulty.fabric;

import java.nio.file.Path;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.server.MinecraftServer;
import net.zennenix.betterdifficulty.common.api.DifficultyStageService;
import net.zennenix.betterdifficulty.common.api.GameStage;
import net.zennenix.betterdifficulty.common.api.PlayerTreasureProgress;
import net.zennenix.betterdifficulty.common.api.TreasureBagService;
import net.zennenix.betterdifficulty.common.api.TreasureBagType;
import net.zennenix.betterdifficulty.common.bloodmoon.BloodMoonSpecialSpawns;
import net.zennenix.betterdifficulty.common.config.DifficultyConfig;
import net.zennenix.betterdifficulty.common.config.DifficultyConfigFiles;
import net.zennenix.betterdifficulty.common.service.DefaultDifficultyStageService;
import net.zennenix.betterdifficulty.common.service.DefaultTreasureBagService;
import net.zennenix.betterdifficulty.common.service.InMemoryTreasureProgressRepository;
import net.zennenix.betterdifficulty.common.state.WorldStateStore;
import net.zennenix.betterdifficulty.common.treasure.TreasureBagDropConfigFiles;
import net.zennenix.betterdifficulty.common.treasure.TreasureBagDropEngine;

/**
 * Process-wide state of the Fabric side, bound to at most one server at a time.
 */
public final class FabricDifficultyRuntime {
    /**
     * A single instance that DifficultyConfigFiles.load fills in place, so code holding this
     * reference sees every reload.
     */
    public static final DifficultyConfig CONFIG = new DifficultyConfig();
    public static final WorldStateStore WORLD_STATE = new WorldStateStore();
    public static final InMemoryTreasureProgressRepository TREASURE_REPOSITORY = new InMemoryTreasureProgressRepository();
    public static final FabricPlatformHooks PLATFORM_HOOKS = new FabricPlatformHooks();

    /**
     * Shares WORLD_STATE with resetState, so a reset changes the stages that this service reports.
     */
    public static final DifficultyStageService STAGE_SERVICE = new DefaultDifficultyStageService(WORLD_STATE, PLATFORM_HOOKS);
    public static final TreasureBagService TREASURE_SERVICE = new DefaultTreasureBagService(TREASURE_REPOSITORY, PLATFORM_HOOKS);

    /**
     * Cleared on every bind and unbind, so counts never carry over from one server to the next.
     */
    public static final Map<UUID, Integer> FISHING_COUNTER = new HashMap<>();
    /**
     * The fish-caught statistic last seen per player, taken as the baseline when the player joins.
     */
    public static final Map<UUID, Integer> LAST_FISH_CAUGHT = new HashMap<>();
    /**
     * Rebuilt on every bind from the files in the treasure_bags folder.
     */
    public static final Map<TreasureBagType, TreasureBagDropEngine.ResolvedBagFile> CUSTOM_TREASURE_BAG_FILES = new EnumMap<>(TreasureBagType.class);
    /**
     * Filled by the client's progress receiver, keyed first by player and then by bag type.
     */
    public static final Map<UUID, Map<TreasureBagType, ProgressSnapshot>> CLIENT_PROGRESS = new HashMap<>();
    public static final Map<Integer, Long> REWARDED_RAIDS = new HashMap<>();

    /**
     * Null when no server is bound.
     */
    private static MinecraftServer server;

    private FabricDifficultyRuntime() {
    }

    public static PlayerTreasureProgress playerProgress(UUID playerId) {
        return TREASURE_SERVICE.getProgress(playerId);
    }

    /**
     * Reads difficulty.json and the bag files from Fabric's config folder, creating them with
     * defaults when missing.
     */
    public static void bindServer(MinecraftServer minecraftServer) {
        // Set before anything else, so markDataDirty can reach the saved data while loading runs.
        server = minecraftServer;
        // Runs before the config is read, so the reset never removes freshly loaded values.
        resetState();
        Path root = FabricLoader.getInstance().getConfigDir().resolve(BetterDifficultyFabricEntrypoint.MOD_ID);
        DifficultyConfigFiles.load(root.resolve(DifficultyConfigFiles.FILE_NAME), CONFIG,
                message -> BetterDifficultyFabricEntrypoint.LOGGER.warn("[Config] {}", message));
        TreasureBagDropConfigFiles.LoadResult bagFiles = TreasureBagDropConfigFiles.loadAll(root.resolve("treasure_bags"),
                message -> BetterDifficultyFabricEntrypoint.LOGGER.warn("[TreasureBags] {}", message));
        // Cleared before putAll, so a bag file deleted between two binds does not survive into the
        // new server.
        CUSTOM_TREASURE_BAG_FILES.clear();
        // Only bag files that resolveAll accepts are kept; problems are logged as warnings under
        // the TreasureBags prefix.
        CUSTOM_TREASURE_BAG_FILES.putAll(TreasureBagDropEngine.resolveAll(bagFiles.bagFiles(),
                message -> BetterDifficultyFabricEntrypoint.LOGGER.warn("[TreasureBags] {}", message)));
    }

    public static void unbindServer() {
        // Cleared first, so markDataDirty does nothing while the rest of the state is being reset.
        server = null;
        resetState();
        CUSTOM_TREASURE_BAG_FILES.clear();
    }

    public static MinecraftServer server() {
        return server;
    }

    /**
     * Does nothing when no server is bound.
     */
    public static void markDataDirty() {
        // With no server bound there is no saved data to reach, so the call is skipped.
        if (server != null) {
            // Gets the saved data for the bound server and calls method_80 on it.
            FabricDifficultySavedData.get(server).method_80();
        }
    }

    /**
     * Clears world, progress and cache state; the config and the loaded bag files stay, as loading
     * the saved data resets after the config was read.
     */
    public static void resetState() {
        // Puts back the starting values, so a new world begins at the NORMAL stage with no blood
        // moon active or scheduled.
        WORLD_STATE.globalStage(GameStage.NORMAL);
        WORLD_STATE.playerStages().clear();
        WORLD_STATE.bloodMoonActive(false);
        WORLD_STATE.bloodMoonScheduledForNextNight(false);
        WORLD_STATE.bloodMoonLastRollDay(-1L);
        BloodMoonSpecialSpawns.clearParseCache();
        TREASURE_REPOSITORY.clear();
        FISHING_COUNTER.clear();
        LAST_FISH_CAUGHT.clear();
        CLIENT_PROGRESS.clear();
        REWARDED_RAIDS.clear();
    }

    public record ProgressSnapshot(int unlocked, int total) {
    }
}
