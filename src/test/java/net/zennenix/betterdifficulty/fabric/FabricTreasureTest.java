/*
 * Drives the Fabric treasure-bag and game-stage features end to end: each test writes any config
 * it needs into a fresh temp folder, starts a test server from it through TestServers, then fires
 * Fabric events directly or ticks the server, and reads the effects back from inventories, dropped
 * item entities, sent payloads and the static FabricDifficultyRuntime. The private helpers at the
 * end map a TreasureBagType to its registered item and wrap item use, tooltips, deaths, world
 * changes and fish stats. The runtime's config and stage service are static and shared, and some
 * tests change them in place without restoring them.
 */
package net.zennenix.betterdifficulty.fabric;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import example.ExampleServer;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.entity.event.v1.ServerEntityWorldChangeEvents;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.stats.Stats;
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
import net.zennenix.betterdifficulty.TestServers;
import net.zennenix.betterdifficulty.common.api.GameStage;
import net.zennenix.betterdifficulty.common.api.TreasureBagType;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FabricTreasureTest {
    /**
     * One roll over a single entry with minimum and maximum count both 2, so each opened bag is
     * expected to give exactly two diamonds, which keeps the inventory counts below exact.
     */
    private static final String TWO_DIAMONDS = "{\"rolls\": 1, \"entries\": [{\"item\": \"minecraft:diamond\", "
            + "\"weight\": 1, \"chance\": 100, \"min_count\": 2, \"max_count\": 2}]}";

    /**
     * JUnit supplies a new empty directory per test; it is the server's folder for config files
     * and, in the first test, for the state that the restart reads back.
     */
    @TempDir
    Path folder;

    @Test
    void usingBagGivesItsFileItemsRecordsProgressSendsCountsAndUsesOneBagAlsoAfterRestart() throws Exception {
        // Written before the server starts, so the bag file is in place when the server loads its
        // config.
        TestServers.writeConfig(folder, "treasure_bags/angler.json", TWO_DIAMONDS);
        MinecraftServer server = TestServers.startFabric(folder);
        ServerPlayer player = TestServers.player(server, "Alex");
        // Three bags are held and one is used: two diamonds arrive, two bags remain, and the
        // diamond becomes an unlocked entry of the angler progress.
        ItemStack bags = useBag(player, TreasureBagType.ANGLER, 3);

        assertEquals(2, player.getInventory().countItem(Items.DIAMOND));
        assertEquals(2, bags.getCount());
        // Each progress item is rendered as its id plus an " unlocked" marker, so this checks both
        // that the diamond is the only known item and that it is unlocked.
        assertEquals(List.of("minecraft:diamond unlocked"), FabricDifficultyRuntime.playerProgress(player.getUUID())
                .bags().get(TreasureBagType.ANGLER).items().stream().map(item -> item.itemId() + (item.unlocked() ? " unlocked" : "")).toList());
        // The last two numbers are unlocked and total entries: one unlocked out of one known item;
        // the second test shows the same shape rendered as "2/4 unlocked".
        assertEquals(List.of(new FabricTreasureProgressSyncPayload(player.getUUID(), TreasureBagType.ANGLER, 1, 1)), player.sentPayloads);
        // With room for one diamond, the other is dropped.
        player.getInventory().items.replaceAll(slot -> new ItemStack(Items.TOTEM_OF_UNDYING));
        // Every other inventory slot already holds a totem, and 63 diamonds plus one makes a full
        // stack of 64, so the second diamond has nowhere to go.
        player.getInventory().items.set(0, new ItemStack(Items.DIAMOND, 63));
        useBag(player, TreasureBagType.ANGLER, 2);
        // The overflow is looked for as an ItemEntity holding diamonds in the overworld rather
        // than in the inventory.
        assertTrue(server.overworld().getAllEntities().stream().anyMatch(entity -> entity instanceof ItemEntity item && item.getItem().is(Items.DIAMOND)));

        // The bag file stays in force after a restart that loads the saved state.
        ExampleServer.stopServer(server, false);
        // A new server is started from the same folder, and the player object for the same name is
        // a new one.
        ServerPlayer again = TestServers.player(TestServers.startFabric(folder), "Alex");
        useBag(again, TreasureBagType.ANGLER, 1);
        // Exactly two diamonds means the restarted player holds only this bag's output and the
        // two-diamond file still applies; the inventory listing is the failure message.
        assertEquals(2, again.getInventory().countItem(Items.DIAMOND), again.getInventory().items.toString());
    }

    @Test
    void receivedProgressPayloadTurnsTooltipFromUnknownIntoCounts() throws Exception {
        TestServers.startFabric(folder);
        // Client initialisation is what registers the payload receiver looked up below.
        new BetterDifficultyFabricClient().onInitializeClient();
        UUID id = UUID.randomUUID();
        // The local player gets a known id so that the payload below, built with the same id,
        // applies to this player.
        Minecraft.getInstance().player = new LocalPlayer(new ClientLevel(), "Alex", id);
        // Before any payload arrives the tooltip has no counts to show.
        assertEquals(List.of("Progress: unknown"), tooltip(TreasureBagType.WARDEN));

        @SuppressWarnings("unchecked")
        var receiver = (ClientPlayNetworking.PlayPayloadHandler<FabricTreasureProgressSyncPayload>)
                ClientPlayNetworking.RECEIVERS.get(FabricTreasureProgressSyncPayload.TYPE.id());
        receiver.receive(new FabricTreasureProgressSyncPayload(id, TreasureBagType.WARDEN, 2, 4), Minecraft::getInstance);
        assertEquals(List.of("Progress: 2/4 unlocked"), tooltip(TreasureBagType.WARDEN));
    }

    @Test
    void playerKillOfBossGivesItsBagButNotForBloodMoonMobWithoutLoot() throws Exception {
        MinecraftServer server = TestServers.startFabric(folder);
        ServerPlayer player = TestServers.player(server, "Alex");
        // A player-attack source makes each death below count as a kill by this player.
        DamageSource attack = server.overworld().damageSources().playerAttack(player);
        // A dragon tagged as a blood-moon spawn gives no bag and, as checked two lines down,
        // leaves the stage at NORMAL.
        kill(EntityType.ENDER_DRAGON, attack, "bd_bloodmoon_spawned");
        assertEquals(0, bags(player, TreasureBagType.ENDER_DRAGON));
        assertEquals(GameStage.NORMAL, FabricDifficultyRuntime.STAGE_SERVICE.getGlobalStage());
        // Turning on blood-moon loot changes shared static config; after it the tagged warden does
        // give its bag, as the loop below checks.
        FabricDifficultyRuntime.CONFIG.bloodMoon.mobsDropLoot = true;
        kill(EntityType.WARDEN, attack, "bd_bloodmoon_spawned");

        kill(EntityType.ELDER_GUARDIAN, attack);
        kill(EntityType.WITHER, attack);
        for (TreasureBagType bag : List.of(TreasureBagType.ELDER_GUARDIAN, TreasureBagType.WARDEN, TreasureBagType.WITHER)) {
            assertEquals(1, bags(player, bag), bag.name());
        }
        // Elder guardian, warden and wither kills all leave the stage at NORMAL; only the untagged
        // dragon raises it to MASTER.
        assertEquals(GameStage.NORMAL, FabricDifficultyRuntime.STAGE_SERVICE.getGlobalStage());

        // With every slot full the dragon bag cannot be stored, so it must show up as a dropped
        // item entity.
        player.getInventory().items.replaceAll(slot -> new ItemStack(Items.TOTEM_OF_UNDYING));
        kill(EntityType.ENDER_DRAGON, attack);
        assertTrue(server.overworld().getAllEntities().stream().anyMatch(entity -> entity instanceof ItemEntity item
                && item.getItem().is(bagItem(TreasureBagType.ENDER_DRAGON))));
        assertEquals(GameStage.MASTER, FabricDifficultyRuntime.STAGE_SERVICE.getGlobalStage());
    }

    @Test
    void changeToNetherOrEndRaisesStageToExpert() throws Exception {
        MinecraftServer server = TestServers.startFabric(folder);
        ServerPlayer player = TestServers.player(server, "Alex");
        // Staying in the overworld leaves NORMAL; the nether then raises it to EXPERT.
        changeWorld(server, player, Level.OVERWORLD, GameStage.NORMAL);
        changeWorld(server, player, Level.NETHER, GameStage.EXPERT);
        // The stage is reset so that the end entry is shown to raise the stage on its own, not
        // left over from the nether.
        FabricDifficultyRuntime.STAGE_SERVICE.setGlobalStage(GameStage.NORMAL);
        changeWorld(server, player, Level.END, GameStage.EXPERT);
    }

    @Test
    void fishCaughtRisingSinceJoiningGivesAnAnglerBagPerRequirementPerPlayer() throws Exception {
        // Each bag needs three fish caught after the counting start.
        TestServers.writeConfig(folder, "difficulty.json", "{\"treasure_bags\": {\"fishing_requirement\": 3}}");
        MinecraftServer server = TestServers.startFabric(folder);
        ServerPlayer alex = TestServers.player(server, "Alex");
        ServerPlayer steve = TestServers.player(server, "Steve");
        // These five are caught before the sync call below and do not count towards any bag.
        catchFish(alex, 5);
        // The data-pack sync with true is what marks each player's counting start.
        ServerLifecycleEvents.SYNC_DATA_PACK_CONTENTS.invoker().onSyncDataPackContents(alex, true);
        ServerLifecycleEvents.SYNC_DATA_PACK_CONTENTS.invoker().onSyncDataPackContents(steve, true);
        catchFish(alex, 2);
        catchFish(steve, 2);
        // Alex has two counted fish here, one short of the requirement, so this tick gives
        // nothing.
        ExampleServer.tick(server, false);
        catchFish(alex, 4);
        // Alex now has 2 + 4 = 6 counted fish, which is two bags; Steve stays at 2, which is none.
        ExampleServer.tick(server, false);
        assertEquals(2, bags(alex, TreasureBagType.ANGLER));
        assertEquals(0, bags(steve, TreasureBagType.ANGLER));
    }

    @Test
    void wonRaidGivesEachPlayerInItOnePillagerBagOnce() throws Exception {
        MinecraftServer server = TestServers.startFabric(folder);
        ServerPlayer alex = TestServers.player(server, "Alex");
        ServerPlayer steve = TestServers.player(server, "Steve");
        ServerPlayer outside = TestServers.player(server, "Far");
        steve.moveTo(20, 64, 20);
        outside.moveTo(500, 64, 500);
        // Alex stays at the default position, Steve stands 20 blocks off on each axis and the
        // third player 500 off; only the first two are expected to count as taking part.
        Raid raid = new Raid(7, new BlockPos(0, 64, 0));
        server.overworld().raids.add(raid);
        // A tick while the raid is still undecided must give no bags.
        ExampleServer.tick(server, false);
        assertEquals(0, bags(alex, TreasureBagType.PILLAGER));

        raid.setVictory(true);
        ExampleServer.tick(server, false);
        // A second tick after victory leaves each counted player at exactly one bag, so the reward
        // is not repeated.
        ExampleServer.tick(server, false);
        assertEquals(1, bags(alex, TreasureBagType.PILLAGER));
        assertEquals(1, bags(steve, TreasureBagType.PILLAGER));
        assertEquals(0, bags(outside, TreasureBagType.PILLAGER));
    }

    private static Item bagItem(TreasureBagType bag) {
        // Bag types map to the items registered by the Fabric entrypoint; every helper below goes
        // through this lookup.
        return BetterDifficultyFabricEntrypoint.TREASURE_BAGS.get(bag);
    }

    private static int bags(ServerPlayer player, TreasureBagType bag) {
        return player.getInventory().countItem(bagItem(bag));
    }

    /**
     * The held stack is returned itself, so the caller sees how many bags the use consumed from
     * it.
     */
    private static ItemStack useBag(ServerPlayer player, TreasureBagType bag, int count) {
        ItemStack stack = new ItemStack(bagItem(bag), count);
        player.setItemSlot(EquipmentSlot.MAINHAND, stack);
        bagItem(bag).use(player.level(), player, InteractionHand.MAIN_HAND);
        return stack;
    }

    private static List<String> tooltip(TreasureBagType bag) {
        List<Component> lines = new ArrayList<>();
        // Hover text is built with the empty tooltip context and normal flag and then flattened to
        // plain strings for comparison.
        bagItem(bag).appendHoverText(new ItemStack(bagItem(bag)), Item.TooltipContext.EMPTY, lines, TooltipFlag.NORMAL);
        return lines.stream().map(Component::getString).toList();
    }

    private static void kill(EntityType<? extends LivingEntity> type, DamageSource source, String... tags) {
        // The entity is created in the runtime's current server overworld, so this helper works on
        // whichever server was started last.
        LivingEntity entity = type.create(FabricDifficultyRuntime.server().overworld());
        List.of(tags).forEach(entity::addTag);
        // The after-death event is fired directly instead of damaging the entity, with the given
        // source deciding who made the kill.
        ServerLivingEntityEvents.AFTER_DEATH.invoker().afterDeath(entity, source);
    }

    private static void changeWorld(MinecraftServer server, ServerPlayer player, ResourceKey<Level> to, GameStage expected) {
        // Every change starts from the overworld, so only the destination varies between calls.
        ServerEntityWorldChangeEvents.AFTER_PLAYER_CHANGE_WORLD.invoker().afterChangeWorld(player, server.overworld(), server.getLevel(to));
        assertEquals(expected, FabricDifficultyRuntime.STAGE_SERVICE.getGlobalStage(), "entering " + to.location());
    }

    private static void catchFish(ServerPlayer player, int fish) {
        for (int i = 0; i < fish; i++) {
            // Each call awards the fish-caught stat once, so the count of calls is the number of
            // fish.
            player.awardStat(Stats.FISH_CAUGHT);
        }
    }
}
