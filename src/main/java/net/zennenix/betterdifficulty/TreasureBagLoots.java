/*
 * Rolls the items a treasure bag gives. A custom bag file registered for the type wins and is
 * rolled by TreasureBagDropEngine with the player's random source. Otherwise the mod's loot table
 * for the bag is rolled as a gift to the player, and a fixed per-type list is used when that roll
 * comes back empty.
 */
package net.zennenix.betterdifficulty;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.zennenix.betterdifficulty.common.api.TreasureBagType;
import net.zennenix.betterdifficulty.common.treasure.TreasureBagDropEngine;

public final class TreasureBagLoots {
    private TreasureBagLoots() {
    }

    public static List<ItemStack> generate(ServerPlayer player, TreasureBagType bagType) {
        TreasureBagDropEngine.ResolvedBagFile customFile = BetterDifficultyRuntime.CUSTOM_TREASURE_BAG_FILES.get(bagType);
        if (customFile != null) {
            // The custom file's result is returned as is, even when empty; the loot table and the
            // fallback are not consulted.
            return TreasureBagDropEngine.generate(customFile, player.getRandom());
        }

        ServerLevel level = player.serverLevel();

        // For a bag whose idPath is warden, the table is
        // betterdifficulty:gameplay/treasure_bag_warden, so a datapack can replace the table at
        // that path.
        ResourceLocation lootId = ResourceLocation.fromNamespaceAndPath(
            "betterdifficulty",
            "gameplay/treasure_bag_" + bagType.idPath()
        );

        ResourceKey<LootTable> lootKey = ResourceKey.create(Registries.LOOT_TABLE, lootId);
        // Reloadable registries hold the tables loaded from datapacks, so changes made by a reload
        // apply to the next bag opened.
        LootTable lootTable = level.getServer().reloadableRegistries().getLootTable(lootKey);

        // The GIFT parameter set expects the receiving entity and an origin, and conditions in the
        // table can test both.
        LootParams params = new LootParams.Builder(level)
            .withParameter(LootContextParams.THIS_ENTITY, player)
            .withParameter(LootContextParams.ORIGIN, player.position())
            .create(LootContextParamSets.GIFT);

        // Copied into an ArrayList so that fallback stacks can be appended to it.
        List<ItemStack> generated = new ArrayList<>(lootTable.getRandomItems(params));
        if (generated.isEmpty()) {
            // The fallback runs only when the whole roll produced nothing, not when it produced
            // only a few items.
            generated.addAll(fallbackLoot(player, bagType));
        }
        return generated;
    }

    private static List<ItemStack> fallbackLoot(ServerPlayer player, TreasureBagType bagType) {
        List<ItemStack> loot = new ArrayList<>();
        // Each call builds new stacks, so handing them out never affects later bags; a bag type
        // with no case here gets an empty list.
        switch (bagType) {
            case ANGLER -> {
                loot.add(new ItemStack(Items.COD, 4));
                loot.add(new ItemStack(Items.PRISMARINE_SHARD, 2));
            }
            case ELDER_GUARDIAN -> {
                loot.add(new ItemStack(Items.PRISMARINE_CRYSTALS, 5));
                loot.add(new ItemStack(Items.SPONGE, 1));
            }
            case ENDER_DRAGON -> {
                loot.add(new ItemStack(Items.DRAGON_BREATH, 2));
                loot.add(new ItemStack(Items.ENDER_PEARL, 8));
            }
            case PILLAGER -> {
                loot.add(new ItemStack(Items.EMERALD, 5));
                loot.add(new ItemStack(Items.CROSSBOW, 1));
            }
            case WARDEN -> {
                loot.add(new ItemStack(Items.ECHO_SHARD, 2));
                loot.add(new ItemStack(Items.SCULK_CATALYST, 1));
            }
            case WITHER -> {
                loot.add(new ItemStack(Items.NETHER_STAR, 1));
                loot.add(new ItemStack(Items.BLAZE_ROD, 4));
            }
            case ELDER -> {
                loot.add(new ItemStack(Items.NETHERITE_SCRAP, 1));
                loot.add(new ItemStack(Items.DIAMOND, 4));
                loot.add(new ItemStack(Items.EXPERIENCE_BOTTLE, 4));
            }
        }
        return loot;
    }
}
