// Stand-in for Minecraft's Items: the vanilla items that the mod, its default bag files and its default special spawns name.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class Items {
    public static final Item AIR = register("air", 64);
    public static final Item COD = register("cod", 64);
    public static final Item SALMON = register("salmon", 64);
    public static final Item PRISMARINE_SHARD = register("prismarine_shard", 64);
    public static final Item PRISMARINE_CRYSTALS = register("prismarine_crystals", 64);
    public static final Item SPONGE = register("sponge", 64);
    public static final Item NAUTILUS_SHELL = register("nautilus_shell", 64);
    public static final Item DRAGON_BREATH = register("dragon_breath", 64);
    public static final Item ENDER_PEARL = register("ender_pearl", 16);
    public static final Item OBSIDIAN = register("obsidian", 64);
    public static final Item EMERALD = register("emerald", 64);
    public static final Item CROSSBOW = register("crossbow", 1);
    public static final Item ARROW = register("arrow", 64);
    public static final Item ECHO_SHARD = register("echo_shard", 64);
    public static final Item SCULK_CATALYST = register("sculk_catalyst", 64);
    public static final Item NETHER_STAR = register("nether_star", 64);
    public static final Item BLAZE_ROD = register("blaze_rod", 64);
    public static final Item COAL = register("coal", 64);
    public static final Item NETHERITE_SCRAP = register("netherite_scrap", 64);
    public static final Item ENCHANTED_GOLDEN_APPLE = register("enchanted_golden_apple", 64);
    public static final Item DIAMOND = register("diamond", 64);
    public static final Item EXPERIENCE_BOTTLE = register("experience_bottle", 64);
    public static final Item TOTEM_OF_UNDYING = register("totem_of_undying", 1);
    public static final Item FIREWORK_ROCKET = register("firework_rocket", 64);
    public static final Item BOW = register("bow", 1);
    public static final Item ROTTEN_FLESH = register("rotten_flesh", 64);
    public static final Item DIAMOND_SWORD = register("diamond_sword", 1);
    public static final Item DIAMOND_HELMET = register("diamond_helmet", 1);
    public static final Item DIAMOND_CHESTPLATE = register("diamond_chestplate", 1);
    public static final Item DIAMOND_LEGGINGS = register("diamond_leggings", 1);
    public static final Item DIAMOND_BOOTS = register("diamond_boots", 1);

    /**
     * Gives each item only a stack size: all stay COMMON and none has durability, food or other
     * data, unlike Minecraft, where for example the enchanted golden apple is epic and the bow
     * wears down.
     */
    private static Item register(String name, int maxStackSize) {
        return Registry.register(BuiltInRegistries.ITEM, ResourceLocation.withDefaultNamespace(name), new Item(new Item.Properties().stacksTo(maxStackSize)));
    }

    private Items() {
    }
}
