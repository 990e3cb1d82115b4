/*
 * Tests blood moon behaviour on a NeoForge test server. It covers forced and scheduled nights, the
 * monster spawner and its filters, special spawns, sleep, loot and the client tint. It also checks
 * that the mixin config names a real target method. BetterDifficultyRuntime.WORLD_STATE is static
 * and shared by every test. Each test therefore sets the flags it depends on itself, such as
 * bloodMoonActive, before it posts events or ticks.
 */
package net.zennenix.betterdifficulty;

import static net.zennenix.betterdifficulty.BetterDifficultyRuntime.WORLD_STATE;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import example.ExampleServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.MobSpawnSettings;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.player.CanPlayerSleepEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import net.zennenix.betterdifficulty.common.bloodmoon.BloodMoonClientState;
import net.zennenix.betterdifficulty.common.config.DifficultyConfig;
import net.zennenix.betterdifficulty.common.mixin.MixinLightTexture;
import org.joml.Vector3f;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

class NeoForgeBloodMoonTest {
    /**
     * The tag each test expects on monsters brought by the blood moon. The spawner test filters on
     * it, and drops adds it to a zombie to mark it as blood-moon spawned.
     */
    private static final String TAG = "bd_bloodmoon_spawned";

    @Test
    void forcedBloodMoonRisesAtNightStartAndSetsAfterEndTime(@TempDir Path folder) throws Exception {
        MinecraftServer server = TestServers.startNeoForge(folder);
        List<ServerPlayer> players = List.of(TestServers.player(server, "Alex"), TestServers.player(server, "Steve"));
        assertEquals(List.of("The Blood Moon will rise next night."), TestServers.run(server, 2, "betterdifficulty bloodmoon force"));
        // Every chance roll fails, so only the forced night can start.
        server.overworld().random = TestServers.fixedRandom(0.99f, 0.99f);
        // One tick moves the time from 11999 to 12000, where the night starts. Every player gets
        // the rising message and an active sync.
        server.overworld().setDayTime(11999);
        ExampleServer.tick(server, true);
        for (ServerPlayer player : players) {
            assertEquals(List.of("The Blood Moon is rising..."), texts(player));
            assertEquals(new BloodMoonSyncPayload(true, 1f, 12000, 23600), lastSync(player));
        }
        // The tick that reaches 23600 leaves the moon active. Only the tick after it sets the
        // moon, sends the second message and sends an inactive sync.
        server.overworld().setDayTime(23599);
        ExampleServer.tick(server, true);
        assertTrue(WORLD_STATE.bloodMoonActive());
        ExampleServer.tick(server, true);
        for (ServerPlayer player : players) {
            assertEquals(List.of("The Blood Moon is rising...", "The Blood Moon has set."), texts(player));
            assertFalse(lastSync(player).active());
        }
    }

    @Test
    void scheduleModesDecideTheNight(@TempDir Path folder) throws Exception {
        // With a trigger chance of 0.5, a roll of exactly 0.5 starts day 1's night. A roll of 0.6
        // leaves day 2 dark.
        MinecraftServer server = start(folder, "'night_trigger_chance':0.5");
        assertTrue(nightStarts(server, 1, 0.5f));
        assertFalse(nightStarts(server, 2, 0.6f));
        // One roll per night: a later tick of the same night start does not roll again.
        server.overworld().random = TestServers.fixedRandom(0f, 0f);
        ExampleServer.tick(server, true);
        assertFalse(WORLD_STATE.bloodMoonActive());

        // In nth_night mode with interval 3 and chance 0, day 6 still starts on the worst roll.
        // Day 7 stays dark even on a roll of 0, so the night count decides and not the chance.
        server = start(folder, "'schedule_mode':'nth_night','nth_night':3,'night_trigger_chance':0");
        assertTrue(nightStarts(server, 6, 0.99f));
        assertFalse(nightStarts(server, 7, 0f));

        // Days 16 and 24 are full-moon days (day % 8 == 0) and day 12 is not. Day 16 passes its
        // chance roll and day 24's roll of 0.6 fails. Day 12 stays dark even on a roll of 0.
        server = start(folder, "'schedule_mode':'full_moon','night_trigger_chance':0.5");
        assertTrue(nightStarts(server, 16, 0.5f));
        assertFalse(nightStarts(server, 12, 0f));
        assertFalse(nightStarts(server, 24, 0.6f));
    }

    @Test
    void spawnerBringsTaggedMonsters24To64BlocksFromEachPlayer(@TempDir Path folder) throws Exception {
        // The players are at (0, 64, 0) and (1000, 64, 1000), too far apart to share a spawn ring.
        // Each must get a monster of its own within 64 blocks. With skeletons blacklisted, every
        // spawned monster must be a zombie between 24 and 64 blocks from its nearest player.
        MinecraftServer server = start(folder, "'spawn_blacklist':['minecraft:skeleton']");
        List<ServerPlayer> players = List.of(playerAt(server, "Alex", 0), playerAt(server, "Steve", 1000));
        List<Entity> spawned = spawnDuringBloodMoon(server);
        for (ServerPlayer player : players) {
            assertTrue(spawned.stream().anyMatch(mob -> distance(mob, player) <= 64));
        }
        for (Entity mob : spawned) {
            assertEquals(EntityType.ZOMBIE, mob.getType());
            double nearest = players.stream().mapToDouble(player -> distance(mob, player)).min().orElseThrow();
            assertTrue(nearest >= 24 && nearest <= 64);
        }
    }

    @Test
    void whitelistWinsOverBlacklistAndSurfaceSpawnOnlyNeedsTheSky(@TempDir Path folder) throws Exception {
        // Skeleton is on both lists and skeletons still spawn, so the whitelist decides.
        MinecraftServer server = start(folder,
                "'surface_spawn_only':true,'spawn_whitelist':['minecraft:skeleton'],'spawn_blacklist':['minecraft:skeleton']");
        playerAt(server, "Alex", 0);
        // Leaves over the west half: the heightmap skips them, but they hide the sky.
        for (int x = -80; x < 0; x++) {
            for (int z = -80; z <= 80; z++) {
                server.overworld().blocks.put(new BlockPos(x, 70, z), "minecraft:oak_leaves");
            }
        }
        List<Entity> spawned = spawnDuringBloodMoon(server);
        assertFalse(spawned.isEmpty());
        // With surface_spawn_only set, the leaf roof over x < 0 blocks spawning there. Every
        // monster must be a skeleton on the open side.
        assertTrue(spawned.stream().allMatch(mob -> mob.getType() == EntityType.SKELETON && mob.getX() >= 0));
    }

    @Test
    void specialSpawnsDressMonstersOnlyDuringBloodMoonAndABadNbtTagWarns(@TempDir Path folder) throws Exception {
        // Reuses the first default special spawn tag, encoded as a JSON string so it can sit
        // inside the config text. The test expects that tag to hold four diamond armour pieces.
        String armor = new Gson().toJson(new DifficultyConfig().bloodMoon.specialSpawns.get(0).nbtTag);
        // The skeleton tag '{ArmorItems:[' never closes, so parsing it must fail.
        MinecraftServer server = start(folder, "'special_spawns':[{'entity_type':'minecraft:zombie','chance':1,'nbt_tag':" + armor
                + "},{'entity_type':'minecraft:skeleton','chance':1,'nbt_tag':'{ArmorItems:['}]");
        // Outside a blood moon a zombie joins with no armour, even though its chance is 1.
        assertEquals(List.of(), armor(join(server, EntityType.ZOMBIE, false)));
        assertEquals(List.of(Items.DIAMOND_BOOTS, Items.DIAMOND_LEGGINGS, Items.DIAMOND_CHESTPLATE, Items.DIAMOND_HELMET),
                armor(join(server, EntityType.ZOMBIE, true)));

        // The warning goes to the mod's logger, which writes to standard error.
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setErr(new PrintStream(log, true));
        try {
            // The skeleton joins with no armour, because a failed parse skips the entry.
            assertEquals(List.of(), armor(join(server, EntityType.SKELETON, true)));
        } finally {
            System.setErr(err);
        }
        // The message supplier prints the captured log if the assertion fails.
        assertTrue(log.toString().contains("Invalid nbt_tag for special spawn minecraft:skeleton"), log::toString);
    }

    @Test
    void sleepIsRefusedInTheOverworldDuringAnActiveBloodMoon(@TempDir Path folder) throws Exception {
        MinecraftServer server = TestServers.startNeoForge(folder);
        ServerPlayer player = TestServers.player(server, "Alex");
        server.overworld().setDayTime(18000);
        server.getLevel(Level.NETHER).setDayTime(18000);
        assertNull(sleep(player));
        WORLD_STATE.bloodMoonActive(true);
        assertEquals(Player.BedSleepingProblem.NOT_SAFE, sleep(player));
        assertEquals(List.of("You may not rest now, the Blood Moon is rising."), texts(player));
        player.setServerLevel(server.getLevel(Level.NETHER));
        assertNull(sleep(player));

        server = start(folder, "'prevent_sleep':false");
        player = TestServers.player(server, "Alex");
        server.overworld().setDayTime(18000);
        WORLD_STATE.bloodMoonActive(true);
        assertNull(sleep(player));
    }

    @Test
    void bloodMoonMobsDropNothingWhileMobsDropLootIsFalse(@TempDir Path folder) throws Exception {
        MinecraftServer server = TestServers.startNeoForge(folder);
        // Using the default config, a tagged zombie's drops list is emptied while an untagged
        // zombie keeps its one item. mobs_drop_loot true lets a tagged zombie keep its item too.
        assertEquals(0, drops(server, true));
        assertEquals(1, drops(server, false));
        assertEquals(1, drops(start(folder, "'mobs_drop_loot':true"), true));
    }

    @Test
    void clientTintsRedAtMidnightFromTheSyncedStateAndClearsOnLogout(@TempDir Path folder) throws Exception {
        MinecraftServer server = TestServers.startNeoForge(folder);
        ServerPlayer player = TestServers.player(server, "Alex");
        WORLD_STATE.bloodMoonActive(true);
        // The login event makes the server send this player a sync reflecting the active moon,
        // which lastSync then returns.
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        NeoForge.EVENT_BUS.register(BetterDifficultyNeoForgeClient.class);
        Minecraft.getInstance().level = new ClientLevel();
        Minecraft.getInstance().level.setDayTime(18000);

        // Handles the server's last payload through the registered client handler. Its task runs
        // at once instead of being queued.
        NetworkRegistry.PLAY_TO_CLIENT.get(BloodMoonSyncPayload.TYPE.id()).handle(lastSync(player), task -> {
            task.run();
            return CompletableFuture.completedFuture(null);
        });
        // One client tick at midnight is enough to make the colour ratio positive. The light hook
        // then keeps red at 1 and lowers green and blue.
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
        assertTrue(BloodMoonClientState.getColorRatio() > 0);
        Vector3f light = light();
        assertEquals(1f, light.x);
        assertTrue(light.y < 1f && light.z < 1f);

        // Logging out resets the client state, so after the next tick the ratio is 0 and white
        // light passes through unchanged.
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
        assertEquals(0f, BloodMoonClientState.getColorRatio());
        assertEquals(new Vector3f(1f, 1f, 1f), light());
    }

    @Test
    @SuppressWarnings("unchecked")
    void mixinConfigNamesTheLightMixinAndItsTarget() throws Exception {
        // Takes the first entry of the client list in betterdifficulty.mixins.json and resolves it
        // against the config's package.
        var config = JsonParser.parseReader(new InputStreamReader(getClass().getResourceAsStream("/betterdifficulty.mixins.json"))).getAsJsonObject();
        Class<?> mixin = Class.forName(config.get("package").getAsString() + "." + config.getAsJsonArray("client").get(0).getAsString());
        ClassNode node = new ClassNode();
        // Reads the class bytes with ASM because @Mixin is stored in the class file but not
        // visible to reflection, so it appears in invisibleAnnotations.
        new ClassReader(mixin.getName()).accept(node, 0);
        AnnotationNode annotation = node.invisibleAnnotations.stream()
                .filter(candidate -> candidate.desc.equals(Type.getDescriptor(Mixin.class))).findFirst().orElseThrow();
        // ASM keeps annotation values as alternating name and value entries, so the target list
        // sits just after "value".
        Class<?> target = Class.forName(((List<Type>) annotation.values.get(annotation.values.indexOf("value") + 1)).get(0).getClassName());
        assertEquals(LightTexture.class, target);
        String method = mixin.getDeclaredMethod("betterdifficulty$bloodMoonLight", Vector3f.class).getAnnotation(ModifyVariable.class).method()[0];
        // The ModifyVariable target is a name followed by a JVM descriptor. It must equal one
        // method declared on LightTexture, or the injection would have nothing to bind to.
        assertTrue(Arrays.stream(target.getDeclaredMethods()).anyMatch(candidate -> (candidate.getName() + Type.getMethodDescriptor(candidate)).equals(method)), method);
    }

    /** Config file with the given blood_moon fields (single quotes stand for double quotes), then a fresh server. */
    private static MinecraftServer start(Path folder, String bloodMoon) throws Exception {
        // The fields go inside "blood_moon", for example "'prevent_sleep':false" becomes
        // {"blood_moon":{"prevent_sleep":false}}.
        TestServers.writeConfig(folder, "difficulty.json", "{\"blood_moon\":{" + bloodMoon.replace('\'', '"') + "}}");
        return TestServers.startNeoForge(folder);
    }

    /**
     * Clears the active flag first, so only this call's tick can set it.
     */
    private static boolean nightStarts(MinecraftServer server, long day, float roll) {
        WORLD_STATE.bloodMoonActive(false);
        server.overworld().random = TestServers.fixedRandom(roll, roll);
        // Sets the time one tick before that day's night start. For day 6 that is 6 * 24000 +
        // 11999 = 155999, so the next tick reaches 156000.
        server.overworld().setDayTime(day * 24000 + 11999);
        ExampleServer.tick(server, true);
        return WORLD_STATE.bloodMoonActive();
    }

    private static ServerPlayer playerAt(MinecraftServer server, String name, int x) {
        ServerPlayer player = TestServers.player(server, name);
        // Moves the player to (x, 64, x), so a player at 1000 is about 1414 blocks from one at 0.
        player.moveTo(x, 64, x);
        return player;
    }

    /** 400 ticks of an active blood moon at night in a zombie and skeleton biome; returns the tagged monsters. */
    private static List<Entity> spawnDuringBloodMoon(MinecraftServer server) {
        ServerLevel level = server.overworld();
        level.biome = new Biome(new MobSpawnSettings(Map.of(MobCategory.MONSTER, List.of(
                new MobSpawnSettings.SpawnerData(EntityType.ZOMBIE, 1, 1, 1), new MobSpawnSettings.SpawnerData(EntityType.SKELETON, 1, 1, 1)))));
        // A fixed seed makes the spawn positions repeat between runs.
        level.random = RandomSource.create(5);
        level.setDayTime(18000);
        WORLD_STATE.bloodMoonActive(true);
        List<Entity> spawned = List.of();
        for (int tick = 0; tick < 400; tick++) {
            ExampleServer.tick(server, true);
            List<Entity> now = level.getAllEntities().stream().filter(entity -> entity.getTags().contains(TAG)).toList();
            // The tagged count may change only on game ticks that are multiples of 20, so any
            // change in between fails the test.
            if (level.getGameTime() % 20 != 0) {
                assertEquals(spawned.size(), now.size());
            }
            spawned = now;
        }
        return spawned;
    }

    private static double distance(Entity mob, ServerPlayer player) {
        // Euclidean distance between block positions, for example (0,64,0) to (30,64,40) gives 50.
        return Math.sqrt(mob.blockPosition().distSqr(player.blockPosition()));
    }

    /** A new monster joining the overworld far from the world spawn. */
    private static LivingEntity join(MinecraftServer server, EntityType<? extends LivingEntity> type, boolean bloodMoon) {
        WORLD_STATE.bloodMoonActive(bloodMoon);
        LivingEntity monster = type.create(server.overworld());
        monster.moveTo(200, 64, 200);
        NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(monster, server.overworld(), false));
        return monster;
    }

    private static List<Item> armor(LivingEntity mob) {
        return Stream.of(EquipmentSlot.FEET, EquipmentSlot.LEGS, EquipmentSlot.CHEST, EquipmentSlot.HEAD)
                .map(mob::getItemBySlot).filter(stack -> !stack.isEmpty()).map(ItemStack::getItem).toList();
    }

    private static Player.BedSleepingProblem sleep(ServerPlayer player) {
        // A null problem means the sleep is allowed.
        return NeoForge.EVENT_BUS.post(new CanPlayerSleepEvent(player, player.blockPosition(), null)).getProblem();
    }

    private static int drops(MinecraftServer server, boolean bloodMoonSpawned) {
        Zombie zombie = EntityType.ZOMBIE.create(server.overworld());
        if (bloodMoonSpawned) {
            zombie.addTag(TAG);
        }
        // Wrapped in an ArrayList so a handler that clears the drops can modify it; List.of alone
        // cannot be changed.
        List<ItemEntity> drops = new ArrayList<>(List.of(new ItemEntity(server.overworld(), 0, 64, 0, new ItemStack(Items.ROTTEN_FLESH))));
        NeoForge.EVENT_BUS.post(new LivingDropsEvent(zombie, server.overworld().damageSources().mobAttack(zombie), drops, true));
        return drops.size();
    }

    private static Vector3f light() throws Exception {
        Method handler = MixinLightTexture.class.getDeclaredMethod("betterdifficulty$bloodMoonLight", Vector3f.class);
        handler.setAccessible(true);
        // Calls the private handler through reflection on an anonymous instance, passing white
        // light as the input.
        return (Vector3f) handler.invoke(new MixinLightTexture() {
        }, new Vector3f(1f, 1f, 1f));
    }

    private static List<String> texts(ServerPlayer player) {
        return player.systemMessages.stream().map(Component::getString).toList();
    }

    private static BloodMoonSyncPayload lastSync(ServerPlayer player) {
        // Returns the newest payload sent to the player, cast to BloodMoonSyncPayload.
        return (BloodMoonSyncPayload) player.sentPayloads.get(player.sentPayloads.size() - 1);
    }
}
