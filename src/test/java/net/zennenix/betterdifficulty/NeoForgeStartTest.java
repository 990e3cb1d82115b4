/*
 * Checks the mod's startup and shutdown on a NeoForge test server. It covers item, creative-tab
 * and payload registration on the mod bus; writing and reading config files under
 * config/betterdifficulty; saving and loading world state in the world folder; the sync payloads
 * sent on login; and the payload stream codecs. Each test starts from a fresh temp folder, so
 * files written by a first start are what a later start in the same test reads. Runtime state sits
 * in static fields of BetterDifficultyRuntime, which a stop resets and a start fills again.
 */
package net.zennenix.betterdifficulty;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import example.ExampleServer;
import io.netty.buffer.Unpooled;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import net.zennenix.betterdifficulty.common.api.GameStage;
import net.zennenix.betterdifficulty.common.api.PlayerTreasureProgress;
import net.zennenix.betterdifficulty.common.api.TreasureBagType;
import net.zennenix.betterdifficulty.common.state.WorldStateStore;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class NeoForgeStartTest {
    @TempDir
    Path folder;

    @Test
    void modRegistersBagItemsCreativeTabPayloadsAndGameBusHandlers() throws Exception {
        IEventBus modBus = TestServers.neoForgeModBus();
        // Bag items are looked up by the id betterdifficulty:<idPath>_treasure_bag. Mapping them
        // back to bagType shows one item per TreasureBagType, in enum order.
        List<Item> bags = Arrays.stream(TreasureBagType.values())
                .map(type -> BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("betterdifficulty", type.idPath() + "_treasure_bag")))
                .toList();
        assertEquals(List.of(TreasureBagType.values()), bags.stream().map(item -> ((TreasureBagItem) item).bagType()).toList());
        // Only the combat tab gets entries, namely all bags in that same order; the tools tab
        // stays empty.
        BuildCreativeModeTabContentsEvent combat = new BuildCreativeModeTabContentsEvent(CreativeModeTabs.COMBAT);
        BuildCreativeModeTabContentsEvent tools = new BuildCreativeModeTabContentsEvent(CreativeModeTabs.TOOLS_AND_UTILITIES);
        modBus.post(combat);
        modBus.post(tools);
        assertEquals(bags, combat.getEntries().stream().map(ItemStack::getItem).toList());
        assertTrue(tools.getEntries().isEmpty());
        // Both sync payloads must be registered for server-to-client play traffic.
        assertTrue(NetworkRegistry.PLAY_TO_CLIENT.keySet().containsAll(List.of(TreasureProgressSyncPayload.TYPE.id(), BloodMoonSyncPayload.TYPE.id())));

        // The runtime keeps the very server instance that start returns.
        assertSame(TestServers.startNeoForge(folder), BetterDifficultyRuntime.server());
    }

    @Test
    void serverStartWritesOrReadsConfigFilesAndStopClearsRuntime() throws Exception {
        Path config = folder.resolve("config/betterdifficulty");
        MinecraftServer server = TestServers.startNeoForge(folder);
        // A first start writes default files: difficulty.json with a fishing requirement of 16,
        // and one file per bag type under treasure_bags.
        assertTrue(Files.readString(config.resolve("difficulty.json")).contains("\"fishing_requirement\": 16"));
        for (TreasureBagType type : TreasureBagType.values()) {
            assertTrue(Files.exists(config.resolve("treasure_bags/" + type.idPath() + ".json")), type.idPath());
        }

        // Stop clears the held server and puts the global stage back to NORMAL, even though it was
        // raised to MASTER.
        BetterDifficultyRuntime.STAGE_SERVICE.setGlobalStage(GameStage.MASTER);
        ExampleServer.stopServer(server, true);
        assertNull(BetterDifficultyRuntime.server());
        assertEquals(GameStage.NORMAL, BetterDifficultyRuntime.STAGE_SERVICE.getGlobalStage());

        // The file has one valid field and one mistyped field. The valid nth_night of 3 is used,
        // while the string in fishing_requirement is reported and the default 16 kept, so one bad
        // field does not discard the rest of the file.
        Files.writeString(config.resolve("difficulty.json"),
                "{\"blood_moon\":{\"nth_night\":3},\"treasure_bags\":{\"fishing_requirement\":\"many\"}}");
        Files.writeString(config.resolve("treasure_bags/wither.json"),
                "{\"rolls\":5,\"entries\":[{\"item\":\"minecraft:diamond\",\"weight\":1,\"chance\":100,\"min_count\":1,\"max_count\":1}]}");
        // Standard error is captured for the second start so the config warning can be checked,
        // then restored.
        PrintStream standardError = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setErr(new PrintStream(log, true));
        TestServers.startNeoForge(folder);
        System.setErr(standardError);
        assertTrue(log.toString().contains("'fishing_requirement' must be number"), log.toString());
        assertEquals(3, BetterDifficultyRuntime.CONFIG.bloodMoon.nthNight);
        assertEquals(16, BetterDifficultyRuntime.CONFIG.treasureBags.fishingRequirement);
        // The edited wither bag file is loaded with its 5 rolls.
        assertEquals(5, BetterDifficultyRuntime.CUSTOM_TREASURE_BAG_FILES.get(TreasureBagType.WITHER).rolls());
    }

    @Test
    void loggedInPlayerReceivesProgressOfBagsWithProgressAndBloodMoonState() throws Exception {
        MinecraftServer server = TestServers.startNeoForge(folder);
        ServerPlayer player = TestServers.player(server, "Alex");
        // Only two bags have progress. Login should therefore send exactly two progress payloads,
        // ANGLER and then WITHER, with counts 1/1 and 2/2 matching the items opened, followed by
        // the blood-moon state.
        BetterDifficultyRuntime.TREASURE_SERVICE.openBag(player.getUUID(), TreasureBagType.WITHER, List.of("minecraft:diamond", "minecraft:coal"));
        BetterDifficultyRuntime.TREASURE_SERVICE.openBag(player.getUUID(), TreasureBagType.ANGLER, List.of("minecraft:cod"));
        BetterDifficultyRuntime.WORLD_STATE.bloodMoonActive(true);
        // Cleared so that the assertion sees only what the login handler sends.
        player.sentPayloads.clear();

        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        assertEquals(List.of(
                new TreasureProgressSyncPayload(player.getUUID(), TreasureBagType.ANGLER, 1, 1),
                new TreasureProgressSyncPayload(player.getUUID(), TreasureBagType.WITHER, 2, 2),
                new BloodMoonSyncPayload(true, 1.0F, 12000L, 23600L)), player.sentPayloads);
    }

    @Test
    void worldStateIsSavedWithTheWorldAndReadBackOnNextStart() throws Exception {
        MinecraftServer server = TestServers.startNeoForge(folder);
        UUID playerId = UUID.randomUUID();
        // The store reference is taken before the restart and read after it, so loading fills this
        // same store object rather than replacing it.
        WorldStateStore state = BetterDifficultyRuntime.WORLD_STATE;
        BetterDifficultyRuntime.STAGE_SERVICE.setGlobalStage(GameStage.EXPERT);
        BetterDifficultyRuntime.STAGE_SERVICE.setPlayerStage(playerId, GameStage.MASTER);
        state.bloodMoonActive(true);
        state.bloodMoonScheduledForNextNight(true);
        state.bloodMoonLastRollDay(41L);
        BetterDifficultyRuntime.FISHING_COUNTER.put(playerId, 7);
        BetterDifficultyRuntime.TREASURE_SERVICE.openBag(playerId, TreasureBagType.WITHER, List.of("minecraft:diamond"));
        // Stop saves everything set above with the world, and the next start in the same folder
        // reads it back.
        ExampleServer.stopServer(server, true);

        TestServers.startNeoForge(folder);
        assertEquals(GameStage.EXPERT, state.globalStage());
        assertEquals(Map.of(playerId, GameStage.MASTER), state.playerStages());
        assertTrue(state.bloodMoonActive());
        assertTrue(state.bloodMoonScheduledForNextNight());
        assertEquals(41L, state.bloodMoonLastRollDay());
        assertEquals(Map.of(playerId, 7), BetterDifficultyRuntime.FISHING_COUNTER);
        PlayerTreasureProgress.ItemProgress item = BetterDifficultyRuntime.TREASURE_REPOSITORY.snapshot()
                .get(playerId).bags().get(TreasureBagType.WITHER).items().get(0);
        assertEquals(List.of("minecraft:diamond", true, 1000), List.of(item.itemId(), item.unlocked(), item.quality()));

        // A state file holding only force_blood_moon set to 1b is read as a blood moon scheduled
        // for the next night.
        Files.writeString(folder.resolve("world/data/betterdifficulty_state.dat"), "{data:{force_blood_moon:1b}}");
        TestServers.startNeoForge(folder);
        assertTrue(state.bloodMoonScheduledForNextNight());
    }

    @Test
    void payloadsComeBackEqualThroughTheirStreamCodecs() {
        TreasureProgressSyncPayload progress = new TreasureProgressSyncPayload(UUID.randomUUID(), TreasureBagType.ELDER, 3, 300);
        // One buffer carries both payloads in turn. Having no bytes left at the end shows that
        // each decode reads exactly what its encode wrote.
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(Unpooled.buffer());
        TreasureProgressSyncPayload.STREAM_CODEC.encode(buffer, progress);
        assertEquals(progress, TreasureProgressSyncPayload.STREAM_CODEC.decode(buffer));

        BloodMoonSyncPayload bloodMoon = new BloodMoonSyncPayload(true, 0.75F, 12000L, 23600L);
        BloodMoonSyncPayload.STREAM_CODEC.encode(buffer, bloodMoon);
        assertEquals(bloodMoon, BloodMoonSyncPayload.STREAM_CODEC.decode(buffer));
        assertEquals(0, buffer.readableBytes());
    }
}
