/*
 * Holds all of the mod's server-side state as static fields. These include the config, the world
 * state store, an in-memory treasure progress repository and the platform hooks. Two services are
 * built over those same instances. Several maps keyed by player, bag type or raid sit alongside
 * them. bindServer and unbindServer bracket a server's lifetime: binding stores the server, resets
 * state and reloads both configs, while unbinding drops the server, resets state and clears the
 * loaded bag files. The reload methods are also called from commands and return summaries for the
 * chat reply.
 */
package net.zennenix.betterdifficulty;

import java.nio.file.Path;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.neoforged.fml.loading.FMLPaths;
import net.zennenix.betterdifficulty.common.api.DifficultyStageService;
import net.zennenix.betterdifficulty.common.api.GameStage;
import net.zennenix.betterdifficulty.common.api.PlayerTreasureProgress;
import net.zennenix.betterdifficulty.common.api.TreasureBagService;
import net.zennenix.betterdifficulty.common.api.TreasureBagType;
import net.zennenix.betterdifficulty.common.bloodmoon.BloodMoonAnnounce;
import net.zennenix.betterdifficulty.common.bloodmoon.BloodMoonSpecialSpawns;
import net.zennenix.betterdifficulty.common.config.DifficultyConfig;
import net.zennenix.betterdifficulty.common.config.DifficultyConfigFiles;
import net.zennenix.betterdifficulty.common.service.DefaultDifficultyStageService;
import net.zennenix.betterdifficulty.common.service.DefaultTreasureBagService;
import net.zennenix.betterdifficulty.common.service.InMemoryTreasureProgressRepository;
import net.zennenix.betterdifficulty.common.state.WorldStateStore;
import net.zennenix.betterdifficulty.common.treasure.TreasureBagDropConfigFiles;
import net.zennenix.betterdifficulty.common.treasure.TreasureBagDropEngine;

public final class BetterDifficultyRuntime {
    public static final DifficultyConfig CONFIG = new DifficultyConfig();
    public static final WorldStateStore WORLD_STATE = new WorldStateStore();
    public static final InMemoryTreasureProgressRepository TREASURE_REPOSITORY = new InMemoryTreasureProgressRepository();
    public static final NeoForgePlatformHooks PLATFORM_HOOKS = new NeoForgePlatformHooks();

    /**
     * The services wrap the same WORLD_STATE, TREASURE_REPOSITORY and PLATFORM_HOOKS instances, so
     * changes made through a service are visible through these fields and the reverse.
     */
    public static final DifficultyStageService STAGE_SERVICE =
            new DefaultDifficultyStageService(WORLD_STATE, PLATFORM_HOOKS);
    public static final TreasureBagService TREASURE_SERVICE =
            new DefaultTreasureBagService(TREASURE_REPOSITORY, PLATFORM_HOOKS);

    public static final Map<UUID, Integer> FISHING_COUNTER = new HashMap<>();
    /**
     * Every type starts at 1 from the static block below. resetState never touches this map, so
     * values survive server rebinds.
     */
    public static final Map<TreasureBagType, Integer> BAG_STACK_AWARDS = new EnumMap<>(TreasureBagType.class);
    public static final Map<TreasureBagType, TreasureBagDropEngine.ResolvedBagFile> CUSTOM_TREASURE_BAG_FILES = new EnumMap<>(TreasureBagType.class);
    /**
     * Filled by updateClientSnapshot from sync packets. The outer key is the player the packet
     * names.
     */
    public static final Map<UUID, Map<TreasureBagType, ProgressSnapshot>> CLIENT_PROGRESS = new HashMap<>();
    public static final Map<Integer, Long> REWARDED_RAIDS = new HashMap<>();

    /**
     * Null whenever no server is bound. markDataDirty and reloadDifficultyConfig check for that
     * before using it.
     */
    private static MinecraftServer server;

    static {
        for (final TreasureBagType type : TreasureBagType.values()) {
            BAG_STACK_AWARDS.put(type, 1);
        }
    }

    private BetterDifficultyRuntime() {
    }

    public static GameStage stageForPlayer(final UUID playerId) {
        return STAGE_SERVICE.getPlayerStage(playerId);
    }

    public static PlayerTreasureProgress playerProgress(final UUID playerId) {
        return TREASURE_SERVICE.getProgress(playerId);
    }

    /**
     * resetState clears the active Blood Moon flag before the config reload runs. The reload's
     * stop branch therefore never fires while binding, and nothing is broadcast to players at this
     * point.
     */
    public static void bindServer(final MinecraftServer minecraftServer) {
        server = minecraftServer;
        resetState();
        reloadDifficultyConfig();
        reloadTreasureBagConfigs();
    }

    /**
     * Beyond the reset, this also empties the resolved custom bag files. CONFIG and
     * BAG_STACK_AWARDS keep their last values.
     */
    public static void unbindServer() {
        server = null;
        resetState();
        CUSTOM_TREASURE_BAG_FILES.clear();
    }

    public static MinecraftServer server() {
        return server;
    }

    /**
     * Reads the field once into a local, so the null check and the call use the same server. With
     * no server bound, it does nothing.
     */
    public static void markDataDirty() {
        final MinecraftServer minecraftServer = server;
        if (minecraftServer == null) {
            return;
        }

        BetterDifficultySavedData.get(minecraftServer).setDirty();
    }

    /**
     * CONFIG, BAG_STACK_AWARDS and the loaded bag files are not reset here, as loading the saved
     * data resets after the config was read. Only world, progress and cache state is cleared.
     */
    public static void resetState() {
        // Returns world state to its defaults: global stage NORMAL, no per-player stages, and no
        // Blood Moon active or scheduled.
        WORLD_STATE.globalStage(GameStage.NORMAL);
        WORLD_STATE.playerStages().clear();
        WORLD_STATE.bloodMoonActive(false);
        WORLD_STATE.bloodMoonScheduledForNextNight(false);
        WORLD_STATE.bloodMoonLastRollDay(-1L);
        BloodMoonSpecialSpawns.clearParseCache();
        TREASURE_REPOSITORY.clear();
        FISHING_COUNTER.clear();
        CLIENT_PROGRESS.clear();
        REWARDED_RAIDS.clear();
    }

    /**
     * Loads files from config/betterdifficulty/treasure_bags and resolves them per bag type. Load
     * and resolve warnings are logged with a "[TreasureBags]" prefix. activeBagFiles is the number
     * of resolved types, which can be lower than the number of files loaded.
     */
    public static ReloadResult reloadTreasureBagConfigs() {
        BloodMoonSpecialSpawns.clearParseCache();
        final Path root = FMLPaths.CONFIGDIR.get().resolve("betterdifficulty").resolve("treasure_bags");
        final TreasureBagDropConfigFiles.LoadResult loadResult = TreasureBagDropConfigFiles.loadAll(root, message -> BetterDifficultyMod.LOGGER.warn("[TreasureBags] {}", message));
        final Map<TreasureBagType, TreasureBagDropEngine.ResolvedBagFile> resolved = TreasureBagDropEngine.resolveAll(
                loadResult.bagFiles(),
                message -> BetterDifficultyMod.LOGGER.warn("[TreasureBags] {}", message)
        );

        // The map is final and shared, so its contents are replaced in place. Clearing first means
        // a bag type missing from this load no longer keeps its previous file.
        CUSTOM_TREASURE_BAG_FILES.clear();
        CUSTOM_TREASURE_BAG_FILES.putAll(resolved);

        return new ReloadResult(
                loadResult.rootDirectory(),
                loadResult.loadedFiles(),
                loadResult.createdFiles(),
                loadResult.warningCount(),
                resolved.size()
        );
    }

    /**
     * Loads difficulty.json into the existing CONFIG instance, not a new one. The enabled and
     * active flags are captured first so the change can be detected after the load.
     */
    public static ConfigReloadResult reloadDifficultyConfig() {
        final boolean wasEnabled = CONFIG.bloodMoon.enabled;
        final boolean wasActive = WORLD_STATE.bloodMoonActive();
        final Path root = FMLPaths.CONFIGDIR.get().resolve(BetterDifficultyMod.MOD_ID);
        final Path file = root.resolve("difficulty.json");
        final DifficultyConfigFiles.LoadResult result = DifficultyConfigFiles.load(
                file,
                CONFIG,
                message -> BetterDifficultyMod.LOGGER.warn("[Config] {}", message)
        );
        BloodMoonSpecialSpawns.clearParseCache();

        // A Blood Moon is stopped only on an enabled-to-disabled change while one is running. For
        // example, enabled=true and active=true before the load, and enabled=false after it,
        // clears active and returns bloodMoonStopped=true. If it was already disabled before the
        // reload, nothing changes.
        boolean bloodMoonStopped = false;
        final MinecraftServer minecraftServer = server;
        // A running Blood Moon ends when the reloaded config disables it.
        if (wasActive && wasEnabled && !CONFIG.bloodMoon.enabled) {
            WORLD_STATE.bloodMoonActive(false);
            PLATFORM_HOOKS.markWorldStateDirty();
            bloodMoonStopped = true;
            // Without a bound server the flag is still cleared, but no message or state packet
            // goes out.
            if (minecraftServer != null) {
                minecraftServer.getPlayerList().broadcastSystemMessage(BloodMoonAnnounce.ended(), false);
                BetterDifficultyNetworking.broadcastBloodMoonState(minecraftServer);
            }
        }

        return new ConfigReloadResult(result.filePath(), result.created(), result.warningCount(), bloodMoonStopped);
    }

    /**
     * Reduces a full bag progress to counts and delegates to the overload that stores them. For
     * example, 3 items with 1 unlocked are stored as (1, 3).
     */
    public static void updateClientSnapshot(final UUID playerId, final TreasureBagType bagType, final PlayerTreasureProgress.BagProgress progress) {
        final int unlocked = (int) progress.items().stream().filter(PlayerTreasureProgress.ItemProgress::unlocked).count();
        final int total = progress.items().size();

        updateClientSnapshot(playerId, bagType, unlocked, total);
    }

    /**
     * The first snapshot for a player creates that player's EnumMap. Later snapshots overwrite
     * only the entry for their own bag type.
     */
    public static void updateClientSnapshot(final UUID playerId, final TreasureBagType bagType, final int unlocked, final int total) {
        CLIENT_PROGRESS
                .computeIfAbsent(playerId, ignored -> new EnumMap<>(TreasureBagType.class))
                .put(bagType, new ProgressSnapshot(unlocked, total));
    }

    public record ProgressSnapshot(int unlocked, int total) {
    }

    public record ReloadResult(
            Path rootDirectory,
            int loadedFiles,
            int createdFiles,
            int warningCount,
            int activeBagFiles
    ) {
    }

    public record ConfigReloadResult(
            Path filePath,
            boolean created,
            int warningCount,
            boolean bloodMoonStopped
    ) {
    }
}
