/*
 * Tests of the blood moon on a Fabric test server, each starting a server in its own temporary
 * folder through TestServers. Tests set the static FabricDifficultyRuntime.WORLD_STATE directly,
 * then drive the code by ticking the server or by calling Fabric event invokers, and check the
 * result through what the player object records. texts reads the player's system messages and
 * lastSync its newest payload. Because WORLD_STATE outlives a server, the first test can stop a
 * server and start another in the same folder to see what is read back from the saved world.
 */
package net.zennenix.betterdifficulty.fabric;

import static net.zennenix.betterdifficulty.fabric.FabricDifficultyRuntime.WORLD_STATE;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import example.ExampleServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.entity.event.v1.EntitySleepEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.MobSpawnSettings;
import net.zennenix.betterdifficulty.BloodMoonSyncPayload;
import net.zennenix.betterdifficulty.TestServers;
import net.zennenix.betterdifficulty.common.bloodmoon.BloodMoonClientState;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FabricBloodMoonTest {
    @Test
    void forcedBloodMoonRisesOnServerTicksAndSetsWhenDisabled(@TempDir Path folder) throws Exception {
        MinecraftServer server = TestServers.startFabric(folder);
        ServerPlayer player = TestServers.player(server, "Alex");
        // Forces the blood moon for the coming night instead of waiting on a chance roll.
        WORLD_STATE.bloodMoonScheduledForNextNight(true);
        // 11999 is one tick short of 12000, the start value carried in the sync payload, so the
        // single tick below is enough to reach the night and raise the moon.
        server.overworld().setDayTime(11999);
        ExampleServer.tick(server, false);
        assertEquals(List.of("The Blood Moon is rising..."), texts(player));
        // lastSync takes the newest payload only, so this checks the state pushed at the rise and
        // not an earlier sync.
        assertEquals(new BloodMoonSyncPayload(true, 1f, 12000, 23600), lastSync(player));

        // The world is saved mid blood moon, then the blood moon is disabled in config.
        ExampleServer.stopServer(server, false);
        // Replaces the difficulty.json written by the first start with one that only turns the
        // blood moon off; the world folder is kept, so the saved active state is read back.
        Files.writeString(folder.resolve("config/betterdifficulty/difficulty.json"), "{\"blood_moon\":{\"enabled\":false}}");
        server = TestServers.startFabric(folder);
        // Right after the restart, the state read from the world still says active; the disabled
        // config has not yet acted.
        assertTrue(WORLD_STATE.bloodMoonActive());
        // The old player belonged to the stopped server, so a new one is placed on the new server
        // before it ticks.
        player = TestServers.player(server, "Alex");
        ExampleServer.tick(server, false);
        assertFalse(WORLD_STATE.bloodMoonActive());
        assertEquals(List.of("The Blood Moon has set."), texts(player));
        assertFalse(lastSync(player).active());
    }

    @Test
    void spawnerAddsTaggedMonstersOnEveryTwentiethTick(@TempDir Path folder) throws Exception {
        MinecraftServer server = TestServers.startFabric(folder);
        TestServers.player(server, "Alex").moveTo(0, 64, 0);
        ServerLevel level = server.overworld();
        // Replaces the biome with one whose only monster entry is a zombie with weight 1 and group
        // size 1, so any monster the spawner adds is of a known type.
        level.biome = new Biome(new MobSpawnSettings(Map.of(MobCategory.MONSTER, List.of(new MobSpawnSettings.SpawnerData(EntityType.ZOMBIE, 1, 1, 1)))));
        // A seeded random makes the spawn count the same on every run.
        level.random = RandomSource.create(3);
        // 18000 is midnight in the day cycle.
        level.setDayTime(18000);
        WORLD_STATE.bloodMoonActive(true);
        long spawned = 0;
        for (int tick = 0; tick < 200; tick++) {
            ExampleServer.tick(server, false);
            long now = level.getAllEntities().stream().filter(entity -> entity.getTags().contains("bd_bloodmoon_spawned")).count();
            // Between multiples of 20 the tagged count must not change, e.g. nothing new from game
            // time 21 to 39 and a possible rise at 40.
            if (level.getGameTime() % 20 != 0) {
                assertEquals(spawned, now);
            }
            spawned = now;
        }
        // At least one spawn over the ten twentieth ticks, so the interval check above did not
        // pass with nothing spawned.
        assertTrue(spawned > 0);
    }

    @Test
    void loadedZombieGetsTheDefaultSpecialSpawnDuringBloodMoon(@TempDir Path folder) throws Exception {
        MinecraftServer server = TestServers.startFabric(folder);
        WORLD_STATE.bloodMoonActive(true);
        // Every roll passes, the default zombie entry's 0.12 chance included.
        server.overworld().random = TestServers.fixedRandom(0f, 0);
        Zombie zombie = EntityType.ZOMBIE.create(server.overworld());
        // The zombie is created but never added to the level; the load event is fired by hand as a
        // chunk load would fire it.
        ServerEntityEvents.ENTITY_LOAD.invoker().onLoad(zombie, server.overworld());
        assertEquals(Items.DIAMOND_HELMET, zombie.getItemBySlot(EquipmentSlot.HEAD).getItem());
    }

    @Test
    void sleepingIsRefusedDuringBloodMoon(@TempDir Path folder) throws Exception {
        MinecraftServer server = TestServers.startFabric(folder);
        ServerPlayer player = TestServers.player(server, "Alex");
        server.overworld().setDayTime(18000);
        // Null from ALLOW_SLEEPING means no handler objects, so at the same midnight without a
        // blood moon sleeping is left to the game's own rules.
        assertNull(EntitySleepEvents.ALLOW_SLEEPING.invoker().allowSleep(player, player.blockPosition()));
        WORLD_STATE.bloodMoonActive(true);
        // Only the blood moon flag changed since the previous call, so the refusal comes from it
        // alone.
        assertEquals(Player.BedSleepingProblem.NOT_SAFE, EntitySleepEvents.ALLOW_SLEEPING.invoker().allowSleep(player, player.blockPosition()));
        assertEquals(List.of("You may not rest now, the Blood Moon is rising."), texts(player));
    }

    @Test
    @SuppressWarnings("unchecked")
    void clientTintsRedAtMidnightFromThePayloadAndClearsOnDisconnect(@TempDir Path folder) throws Exception {
        MinecraftServer server = TestServers.startFabric(folder);
        ServerPlayer player = TestServers.player(server, "Alex");
        WORLD_STATE.bloodMoonActive(true);
        // The data pack sync sends the player a blood moon payload with active true; lastSync
        // hands that same payload to the client handler below.
        ServerLifecycleEvents.SYNC_DATA_PACK_CONTENTS.invoker().onSyncDataPackContents(player, true);

        // Registers the client handlers, including the payload receiver that is looked up by the
        // payload type's id.
        new BetterDifficultyFabricClient().onInitializeClient();
        Minecraft client = Minecraft.getInstance();
        client.level = new ClientLevel();
        client.level.setDayTime(18000);
        ((ClientPlayNetworking.PlayPayloadHandler<BloodMoonSyncPayload>) ClientPlayNetworking.RECEIVERS.get(BloodMoonSyncPayload.TYPE.id()))
                .receive(lastSync(player), () -> client);
        // The ratio is read after an end-of-tick event; a value above 0 means the client is
        // tinting red at midnight.
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(client);
        assertTrue(BloodMoonClientState.getColorRatio() > 0);

        // After the disconnect one more tick runs, and the ratio must fall back to exactly 0.
        ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(new ClientPacketListener(), client);
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(client);
        assertEquals(0f, BloodMoonClientState.getColorRatio());
    }

    private static List<String> texts(ServerPlayer player) {
        // Plain text of each system message the player has received, in order.
        return player.systemMessages.stream().map(Component::getString).toList();
    }

    private static BloodMoonSyncPayload lastSync(ServerPlayer player) {
        // Throws if no payload has been sent, and the cast fails if the newest payload is of
        // another type.
        return (BloodMoonSyncPayload) player.sentPayloads.get(player.sentPayloads.size() - 1);
    }
}
