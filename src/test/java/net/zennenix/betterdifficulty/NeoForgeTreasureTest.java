/*
 * Covers treasure bags end to end on a NeoForge test server. Bag files written to
 * config/betterdifficulty/treasure_bags are rolled when a bag item is used, the reload command
 * reads them again, and a broken file falls back first to a loot table and then to a fixed list.
 * It also checks how bags are earned (player boss kills, angler catches counted per player, won
 * raids), how dimension changes and the dragon raise the global stage, and how the client tooltip
 * shows progress once a sync payload is handled. Bag files must be written before startNeoForge to
 * be loaded at start.
 */
package net.zennenix.betterdifficulty;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import example.ExampleServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.raid.Raid;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.loot.LootTable;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.ItemFishedEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import net.zennenix.betterdifficulty.common.api.GameStage;
import net.zennenix.betterdifficulty.common.api.TreasureBagType;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class NeoForgeTreasureTest {
    @TempDir
    Path folder;

    @Test
    void usingBagRollsOnlyItsFileWithinLimitsAndRecordsProgress() throws Exception {
        // The 6 rolls pick the pearls (6 each) and the chance-0 diamond in turn.
        writeBagFile("angler", 6, entry("ender_pearl", 1, 100, 6, 6), entry("diamond", 1, 0, 1, 1));
        MinecraftServer server = TestServers.startNeoForge(folder);
        ServerPlayer player = TestServers.player(server, "Alex");
        // The fake random cycles through choices. A nextInt call with a bound above 1 returns the
        // next counter value modulo the bound; a bound of 1 returns 0 without moving the counter;
        // floats and doubles are always 0.
        long[] picks = {0};
        server.overworld().random = new RandomSource() {
            public int nextInt(int bound) {
                return bound == 1 ? 0 : (int) (picks[0]++ % bound);
            }

            public float nextFloat() {
                return 0f;
            }

            public double nextDouble() {
                return 0d;
            }
        };
        // With two weight-1 entries the picks go 0, 1, 0, 1, 0, 1. Three pearl picks of 6 give 18,
        // and the three diamond picks fail their chance of 0. Of two bags in hand one is used, so
        // the same stack drops to 1, only the pearl is recorded as unlocked, and one 1/1 progress
        // payload is sent.
        ItemStack bags = useBag(player, TreasureBagType.ANGLER, 2);

        assertEquals(18, player.getInventory().countItem(Items.ENDER_PEARL));
        assertEquals(0, player.getInventory().countItem(Items.DIAMOND));
        assertEquals(1, bags.getCount());
        assertEquals(List.of("minecraft:ender_pearl unlocked"), BetterDifficultyRuntime.playerProgress(player.getUUID())
                .bags().get(TreasureBagType.ANGLER).items().stream().map(item -> item.itemId() + (item.unlocked() ? " unlocked" : "")).toList());
        assertEquals(List.of(new TreasureProgressSyncPayload(player.getUUID(), TreasureBagType.ANGLER, 1, 1)), player.sentPayloads);

        // A full inventory with room for one pearl: everything else the bag gives is dropped.
        player.getInventory().items.replaceAll(slot -> new ItemStack(Items.TOTEM_OF_UNDYING));
        player.getInventory().items.set(0, new ItemStack(Items.ENDER_PEARL, 15));
        useBag(player, TreasureBagType.ANGLER, 1);
        // Every entity in the level at this point is a dropped item, so each is cast straight to
        // ItemEntity.
        List<ItemStack> dropped = server.overworld().getAllEntities().stream()
                .map(entity -> ((ItemEntity) entity).getItem()).toList();
        assertTrue(dropped.stream().allMatch(stack -> stack.is(Items.ENDER_PEARL) && stack.getCount() <= 16), dropped.toString());
        // Another 18 pearls: one goes into the inventory and 17 are dropped, in stacks of at most
        // 16.
        assertEquals(17, dropped.stream().mapToInt(ItemStack::getCount).sum());
    }

    @Test
    void bagFilesStayInForceAfterRestartWithSavedState() throws Exception {
        // A one-entry totem file. After a stop and a start in the same folder, the bag still gives
        // exactly one totem to the new player object, so the file still applies with saved
        // progress present.
        writeBagFile("angler", 1, entry("totem_of_undying", 1, 100, 1, 1));
        MinecraftServer server = TestServers.startNeoForge(folder);
        useBag(TestServers.player(server, "Alex"), TreasureBagType.ANGLER, 1);
        ExampleServer.stopServer(server, true);

        ServerPlayer player = TestServers.player(TestServers.startNeoForge(folder), "Alex");
        useBag(player, TreasureBagType.ANGLER, 1);
        assertEquals(1, player.getInventory().countItem(Items.TOTEM_OF_UNDYING), player.getInventory().items.toString());
    }

    @Test
    void reloadPicksUpEditedFilesAndInvalidFileFallsBackToLootTableThenFixedList() throws Exception {
        MinecraftServer server = TestServers.startNeoForge(folder);
        ServerPlayer player = TestServers.player(server, "Alex");
        Path bagFolder = folder.resolve("config/betterdifficulty/treasure_bags");
        // The files change after start: wither is replaced, angler gets a single entry of weight
        // 0, and elder.json is deleted, which the reload recreates (created=1).
        writeBagFile("wither", 1, entry("totem_of_undying", 1, 100, 1, 1));
        writeBagFile("angler", 1, entry("diamond", 0, 100, 1, 1));
        Files.delete(bagFolder.resolve("elder.json"));

        assertEquals(List.of("Treasure bag config reloaded. active=6, loaded=6, created=1, warnings=2, dir=" + bagFolder),
                TestServers.run(server, 4, "betterdifficulty treasurebag reload"));
        // The rewritten wither file takes effect right after the reload, with no restart.
        useBag(player, TreasureBagType.WITHER, 1);
        assertEquals(1, player.getInventory().countItem(Items.TOTEM_OF_UNDYING));

        // Since the angler file's only entry has weight 0, the bag uses the loot table at
        // betterdifficulty:gameplay/treasure_bag_angler, here holding a single bow, instead of
        // giving the diamond.
        ResourceKey<LootTable> anglerTable = ResourceKey.create(Registries.LOOT_TABLE,
                ResourceLocation.fromNamespaceAndPath("betterdifficulty", "gameplay/treasure_bag_angler"));
        server.reloadableRegistries().lootTables.put(anglerTable, new LootTable(List.of(new ItemStack(Items.BOW))));
        useBag(player, TreasureBagType.ANGLER, 1);
        assertEquals(1, player.getInventory().countItem(Items.BOW));
        assertEquals(0, player.getInventory().countItem(Items.DIAMOND));

        // With no loot table either, the bag gives its fixed list: 4 cod and 2 prismarine shards.
        server.reloadableRegistries().lootTables.clear();
        useBag(player, TreasureBagType.ANGLER, 1);
        assertEquals(4, player.getInventory().countItem(Items.COD));
        assertEquals(2, player.getInventory().countItem(Items.PRISMARINE_SHARD));
    }

    @Test
    void tooltipShowsCountsOnceProgressPayloadIsHandled() throws Exception {
        TestServers.startNeoForge(folder);
        UUID id = UUID.randomUUID();
        // The client player must carry the same id as the payload. Before any payload arrives, the
        // tooltip shows unknown.
        Minecraft.getInstance().player = new LocalPlayer(new ClientLevel(), "Alex", id);
        assertEquals(List.of("Progress: unknown"), tooltip(TreasureBagType.ANGLER));

        // The handler is called directly with an executor that runs the task at once, so progress
        // is stored before the next tooltip read. Only that player's ANGLER bag shows 3/5; WITHER
        // stays unknown.
        NetworkRegistry.PLAY_TO_CLIENT.get(TreasureProgressSyncPayload.TYPE.id()).handle(
                new TreasureProgressSyncPayload(id, TreasureBagType.ANGLER, 3, 5),
                task -> {
                    task.run();
                    return CompletableFuture.completedFuture(null);
                });
        assertEquals(List.of("Progress: 3/5 unlocked"), tooltip(TreasureBagType.ANGLER));
        assertEquals(List.of("Progress: unknown"), tooltip(TreasureBagType.WITHER));
    }

    @Test
    void playerKillOfBossGivesItsBagAndDragonRaisesStageToMaster() throws Exception {
        MinecraftServer server = TestServers.startNeoForge(folder);
        ServerPlayer player = TestServers.player(server, "Alex");
        // A boss killed by a zombie gives no bag. Each kill by the player gives that boss's bag,
        // and none of these kills moves the stage from NORMAL.
        kill(EntityType.WITHER, server.overworld().damageSources().mobAttack(EntityType.ZOMBIE.create(server.overworld())));
        assertEquals(0, bags(player, TreasureBagType.WITHER));

        DamageSource attack = server.overworld().damageSources().playerAttack(player);
        kill(EntityType.ELDER_GUARDIAN, attack);
        kill(EntityType.WARDEN, attack);
        kill(EntityType.WITHER, attack);
        for (TreasureBagType bag : List.of(TreasureBagType.ELDER_GUARDIAN, TreasureBagType.WARDEN, TreasureBagType.WITHER)) {
            assertEquals(1, bags(player, bag), bag.name());
        }
        assertEquals(GameStage.NORMAL, BetterDifficultyRuntime.STAGE_SERVICE.getGlobalStage());

        // The inventory is filled so the dragon's bag has to drop as an item entity. The dragon
        // kill also sets the global stage to MASTER.
        player.getInventory().items.replaceAll(slot -> new ItemStack(Items.TOTEM_OF_UNDYING));
        kill(EntityType.ENDER_DRAGON, attack);
        assertTrue(server.overworld().getAllEntities().stream().anyMatch(entity -> entity instanceof ItemEntity item
                && item.getItem().is(bagItem(TreasureBagType.ENDER_DRAGON))));
        assertEquals(GameStage.MASTER, BetterDifficultyRuntime.STAGE_SERVICE.getGlobalStage());
    }

    @Test
    void enteringNetherOrEndRaisesStageToExpertAndNeverLowersIt() throws Exception {
        MinecraftServer server = TestServers.startNeoForge(folder);
        ServerPlayer player = TestServers.player(server, "Alex");
        // Staying in the overworld changes nothing, and the Nether and the End each raise NORMAL
        // to EXPERT. Entering the Nether at MASTER leaves MASTER in place.
        changeDimension(player, Level.OVERWORLD, GameStage.NORMAL);
        changeDimension(player, Level.NETHER, GameStage.EXPERT);
        BetterDifficultyRuntime.STAGE_SERVICE.setGlobalStage(GameStage.NORMAL);
        changeDimension(player, Level.END, GameStage.EXPERT);
        BetterDifficultyRuntime.STAGE_SERVICE.setGlobalStage(GameStage.MASTER);
        changeDimension(player, Level.NETHER, GameStage.MASTER);
    }

    @Test
    void everyFishingRequirementCatchesGiveAnAnglerBagCountedPerPlayer() throws Exception {
        // With a requirement of 3, Alex's 2 + 4 = 6 catches give 2 bags while Steve's 2 give none,
        // so catches are not pooled across players.
        TestServers.writeConfig(folder, "difficulty.json", "{\"treasure_bags\": {\"fishing_requirement\": 3}}");
        MinecraftServer server = TestServers.startNeoForge(folder);
        ServerPlayer alex = TestServers.player(server, "Alex");
        ServerPlayer steve = TestServers.player(server, "Steve");
        fish(alex, 2);
        fish(steve, 2);
        fish(alex, 4);
        assertEquals(2, bags(alex, TreasureBagType.ANGLER));
        assertEquals(0, bags(steve, TreasureBagType.ANGLER));
    }

    @Test
    void wonRaidGivesEachPlayerInItOnePillagerBagOnce() throws Exception {
        MinecraftServer server = TestServers.startNeoForge(folder);
        ServerPlayer alex = TestServers.player(server, "Alex");
        ServerPlayer steve = TestServers.player(server, "Steve");
        ServerPlayer outside = TestServers.player(server, "Far");
        // Alex is not moved. Steve at (20, 64, 20) counts as taking part in the raid centered at
        // (0, 64, 0), and the player at (500, 64, 500) does not.
        steve.moveTo(20, 64, 20);
        outside.moveTo(500, 64, 500);
        Raid raid = new Raid(7, new BlockPos(0, 64, 0));
        server.overworld().raids.add(raid);
        // A tick before victory gives nothing. After victory two ticks run, yet each player in
        // range holds just one bag, so the reward is handed out once per raid.
        ExampleServer.tick(server, true);
        assertEquals(0, bags(alex, TreasureBagType.PILLAGER));

        raid.setVictory(true);
        ExampleServer.tick(server, true);
        ExampleServer.tick(server, true);
        assertEquals(1, bags(alex, TreasureBagType.PILLAGER));
        assertEquals(1, bags(steve, TreasureBagType.PILLAGER));
        assertEquals(0, bags(outside, TreasureBagType.PILLAGER));
    }

    /**
     * Writes {"rolls": n, "entries": [...]} under treasure_bags. It must be called before
     * startNeoForge, or before the reload command, for the file to be read.
     */
    private void writeBagFile(String bag, int rolls, String... entries) throws Exception {
        TestServers.writeConfig(folder, "treasure_bags/" + bag + ".json", "{\"rolls\": " + rolls + ", \"entries\": [" + String.join(",", entries) + "]}");
    }

    /**
     * Builds one entry in the bag file format, putting the item id in the minecraft namespace.
     */
    private static String entry(String item, int weight, int chance, int minCount, int maxCount) {
        return "{\"item\": \"minecraft:" + item + "\", \"weight\": " + weight + ", \"chance\": " + chance
                + ", \"min_count\": " + minCount + ", \"max_count\": " + maxCount + "}";
    }

    private static Item bagItem(TreasureBagType bag) {
        // The bag item the mod registered for this type, taken from its holder.
        return BetterDifficultyMod.TREASURE_BAGS.get(bag).get();
    }

    private static int bags(ServerPlayer player, TreasureBagType bag) {
        return player.getInventory().countItem(bagItem(bag));
    }

    /**
     * Puts a fresh stack of count bags in the main hand and calls use directly. The returned stack
     * is the one in hand, so its count shows how many were consumed.
     */
    private static ItemStack useBag(ServerPlayer player, TreasureBagType bag, int count) {
        ItemStack stack = new ItemStack(bagItem(bag), count);
        player.setItemSlot(EquipmentSlot.MAINHAND, stack);
        bagItem(bag).use(player.level(), player, InteractionHand.MAIN_HAND);
        return stack;
    }

    private static List<String> tooltip(TreasureBagType bag) {
        List<Component> lines = new ArrayList<>();
        bagItem(bag).appendHoverText(new ItemStack(bagItem(bag)), Item.TooltipContext.EMPTY, lines, TooltipFlag.NORMAL);
        return lines.stream().map(Component::getString).toList();
    }

    private static void kill(EntityType<? extends LivingEntity> type, DamageSource source) {
        // The entity is created in the running server's overworld, and only the death event is
        // posted, with no damage actually dealt.
        NeoForge.EVENT_BUS.post(new LivingDeathEvent(type.create(BetterDifficultyRuntime.server().overworld()), source));
    }

    private static void changeDimension(ServerPlayer player, ResourceKey<Level> to, GameStage expected) {
        // Always posted as a move out of the overworld; the global stage is then checked against
        // the expected value.
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(player, Level.OVERWORLD, to));
        assertEquals(expected, BetterDifficultyRuntime.STAGE_SERVICE.getGlobalStage(), "entering " + to.location());
    }

    private static void fish(ServerPlayer player, int catches) {
        for (int i = 0; i < catches; i++) {
            // One cod per event, so each loop pass counts as one catch.
            NeoForge.EVENT_BUS.post(new ItemFishedEvent(List.of(new ItemStack(Items.COD)), 1, player));
        }
    }
}
