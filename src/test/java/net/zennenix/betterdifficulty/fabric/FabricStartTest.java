/*
 * Tests the Fabric entrypoint and the runtime's life cycle with a server in a temporary folder
 * shared by restarts within a test. One test fires each Fabric event the mod hooks and checks a
 * visible effect of its handler. Others check that the first start writes config files and a later
 * start reads them, keeping defaults for fields that fail to parse; that stopping the server
 * clears the runtime; that a data pack sync sends treasure progress and blood moon payloads; and
 * that world state is saved with the world and read back on the next start.
 */
package net.zennenix.betterdifficulty.fabric;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import example.ExampleServer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.entity.event.v1.EntitySleepEvents;
import net.fabricmc.fabric.api.entity.event.v1.ServerEntityCombatEvents;
import net.fabricmc.fabric.api.entity.event.v1.ServerEntityWorldChangeEvents;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.zennenix.betterdifficulty.BloodMoonSyncPayload;
import net.zennenix.betterdifficulty.TestServers;
import net.zennenix.betterdifficulty.common.api.GameStage;
import net.zennenix.betterdifficulty.common.api.TreasureBagType;
import net.zennenix.betterdifficulty.common.state.WorldStateStore;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FabricStartTest {
    @TempDir
    Path folder;

    @Test
    void entrypointRegistersBagItemsAndEveryGameplayHandlerListens() throws Exception {
        MinecraftServer server = TestServers.startFabric(folder);
        for (TreasureBagType type : TreasureBagType.values()) {
            // Each bag type must be registered as betterdifficulty:<idPath>_treasure_bag and be
            // the same item the entrypoint keeps in TREASURE_BAGS.
            assertSame(BetterDifficultyFabricEntrypoint.TREASURE_BAGS.get(type), BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("betterdifficulty", type.idPath() + "_treasure_bag")));
        }
        ServerLevel level = server.overworld();
        ServerPlayer player = TestServers.player(server, "Alex");
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(player.connection, null, server);
        // On join, the only payload sent is the blood moon sync, with active false.
        assertEquals(List.of(new BloodMoonSyncPayload(false, 1.0F, 12000L, 23600L)), player.sentPayloads);

        // A player moving from the overworld into the Nether raises the global stage to EXPERT.
        ServerEntityWorldChangeEvents.AFTER_PLAYER_CHANGE_WORLD.invoker().afterChangeWorld(player, level, server.getLevel(Level.NETHER));
        assertEquals(GameStage.EXPERT, FabricDifficultyRuntime.STAGE_SERVICE.getGlobalStage());

        Zombie zombie = EntityType.ZOMBIE.create(level);
        zombie.moveTo(0, 64, 0);
        ServerEntityEvents.ENTITY_LOAD.invoker().onLoad(zombie, level);
        // A zombie loaded at the origin, where the player stands, is removed on load.
        assertTrue(zombie.isRemoved());
        ServerEntityCombatEvents.AFTER_KILLED_OTHER_ENTITY.invoker().afterKilledOtherEntity(level, player, zombie);
        assertTrue(player.totalExperience > 0);

        DamageSource explosion = level.damageSources().explosion(new Explosion(level, null, 0, 64, 0, 4F));
        // False from ALLOW_DAMAGE means the creeper takes no explosion damage.
        assertFalse(ServerLivingEntityEvents.ALLOW_DAMAGE.invoker().allowDamage(EntityType.CREEPER.create(level), explosion, 4F));
        ServerLivingEntityEvents.AFTER_DAMAGE.invoker().afterDamage(player, explosion, 4F, 4F, false);
        // The after-damage handler deals an extra 3 on top of the reported 4, and only the extra
        // is taken here.
        assertEquals(player.getMaxHealth() - 3F, player.getHealth());
        ServerLivingEntityEvents.AFTER_DEATH.invoker().afterDeath(EntityType.WITHER.create(level), level.damageSources().playerAttack(player));
        // A wither killed by the player gives exactly one wither treasure bag.
        assertEquals(1, player.getInventory().countItem(BetterDifficultyFabricEntrypoint.TREASURE_BAGS.get(TreasureBagType.WITHER)));

        FabricDifficultyRuntime.WORLD_STATE.bloodMoonScheduledForNextNight(true);
        // One tick before 12000, so the next tick raises the forced blood moon.
        level.setDayTime(11999L);
        ExampleServer.tick(server, false);
        assertTrue(FabricDifficultyRuntime.WORLD_STATE.bloodMoonActive());
        assertEquals(Player.BedSleepingProblem.NOT_SAFE, EntitySleepEvents.ALLOW_SLEEPING.invoker().allowSleep(player, player.blockPosition()));
    }

    @Test
    void serverStartWritesOrReadsConfigFilesAndStopClearsRuntime() throws Exception {
        Path config = folder.resolve("config/betterdifficulty");
        MinecraftServer server = TestServers.startFabric(folder);
        // The first start writes the default difficulty.json, whose fishing requirement is 16.
        assertTrue(Files.readString(config.resolve("difficulty.json")).contains("\"fishing_requirement\": 16"));
        for (TreasureBagType type : TreasureBagType.values()) {
            // One file per bag type under treasure_bags; the message names the type whose file is
            // missing.
            assertTrue(Files.exists(config.resolve("treasure_bags/" + type.idPath() + ".json")), type.idPath());
        }
        FabricDifficultyRuntime.STAGE_SERVICE.setGlobalStage(GameStage.MASTER);
        ExampleServer.stopServer(server, false);
        assertNull(FabricDifficultyRuntime.server());
        // Stopping drops the server reference and returns the global stage to NORMAL, although it
        // was set to MASTER.
        assertEquals(GameStage.NORMAL, FabricDifficultyRuntime.STAGE_SERVICE.getGlobalStage());

        // nth_night is valid; fishing_requirement holds a string where a number is needed.
        Files.writeString(config.resolve("difficulty.json"), "{\"blood_moon\":{\"nth_night\":3},\"treasure_bags\":{\"fishing_requirement\":\"many\"}}");
        Files.writeString(config.resolve("treasure_bags/wither.json"),
                "{\"rolls\":5,\"entries\":[{\"item\":\"minecraft:diamond\",\"weight\":1,\"chance\":100,\"min_count\":1,\"max_count\":1}]}");
        PrintStream standardError = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // Standard error is captured during the second start so the config error can be read back.
        System.setErr(new PrintStream(log, true));
        TestServers.startFabric(folder);
        System.setErr(standardError);
        // The bad field is reported by name, yet the valid nth_night in the same file is applied
        // and the bad one keeps its default of 16.
        assertTrue(log.toString().contains("'fishing_requirement' must be number"), log.toString());
        assertEquals(3, FabricDifficultyRuntime.CONFIG.bloodMoon.nthNight);
        assertEquals(16, FabricDifficultyRuntime.CONFIG.treasureBags.fishingRequirement);
        // A hand-written wither bag file replaces the default; its 5 rolls are read.
        assertEquals(5, FabricDifficultyRuntime.CUSTOM_TREASURE_BAG_FILES.get(TreasureBagType.WITHER).rolls());
    }

    @Test
    void joiningPlayerReceivesProgressOfBagsWithProgressAndBloodMoonState() throws Exception {
        ServerPlayer player = TestServers.player(TestServers.startFabric(folder), "Alex");
        FabricDifficultyRuntime.TREASURE_SERVICE.openBag(player.getUUID(), TreasureBagType.WITHER, List.of("minecraft:diamond", "minecraft:coal"));
        FabricDifficultyRuntime.TREASURE_SERVICE.openBag(player.getUUID(), TreasureBagType.ANGLER, List.of("minecraft:cod"));
        FabricDifficultyRuntime.WORLD_STATE.bloodMoonActive(true);
        // Cleared so only payloads sent by the sync below are counted.
        player.sentPayloads.clear();
        ServerLifecycleEvents.SYNC_DATA_PACK_CONTENTS.invoker().onSyncDataPackContents(player, true);
        // Only the two opened bag types send progress, ANGLER before WITHER though WITHER was
        // opened first, and the blood moon payload comes last.
        assertEquals(List.of(
                new FabricTreasureProgressSyncPayload(player.getUUID(), TreasureBagType.ANGLER, 1, 1),
                new FabricTreasureProgressSyncPayload(player.getUUID(), TreasureBagType.WITHER, 2, 2),
                new BloodMoonSyncPayload(true, 1.0F, 12000L, 23600L)), player.sentPayloads);
    }

    @Test
    void worldStateIsSavedWithTheWorldAndReadBackOnNextStart() throws Exception {
        MinecraftServer server = TestServers.startFabric(folder);
        UUID playerId = UUID.randomUUID();
        // Kept before the stop; the checks after the restart read through this reference.
        WorldStateStore state = FabricDifficultyRuntime.WORLD_STATE;
        FabricDifficultyRuntime.STAGE_SERVICE.setGlobalStage(GameStage.EXPERT);
        FabricDifficultyRuntime.STAGE_SERVICE.setPlayerStage(playerId, GameStage.MASTER);
        state.bloodMoonActive(true);
        state.bloodMoonScheduledForNextNight(true);
        state.bloodMoonLastRollDay(41L);
        FabricDifficultyRuntime.FISHING_COUNTER.put(playerId, 7);
        FabricDifficultyRuntime.TREASURE_SERVICE.openBag(playerId, TreasureBagType.WITHER, List.of("minecraft:diamond"));
        ExampleServer.stopServer(server, false);

        TestServers.startFabric(folder);
        assertEquals(GameStage.EXPERT, state.globalStage());
        assertEquals(Map.of(playerId, GameStage.MASTER), state.playerStages());
        assertTrue(state.bloodMoonActive());
        assertTrue(state.bloodMoonScheduledForNextNight());
        assertEquals(41L, state.bloodMoonLastRollDay());
        assertEquals(Map.of(playerId, 7), FabricDifficultyRuntime.FISHING_COUNTER);
        // The one item opened from the wither bag is still unlocked after the restart.
        assertTrue(FabricDifficultyRuntime.TREASURE_REPOSITORY.snapshot().get(playerId).bags().get(TreasureBagType.WITHER).items().get(0).unlocked());

        // A state file holding only force_blood_moon still loads, and that key sets the next-night
        // schedule.
        Files.writeString(folder.resolve("world/data/betterdifficulty_state.dat"), "{data:{force_blood_moon:1b}}");
        TestServers.startFabric(folder);
        assertTrue(state.bloodMoonScheduledForNextNight());
    }
}
