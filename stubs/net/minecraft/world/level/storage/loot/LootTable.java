// Stand-in for Minecraft's LootTable: a fixed list of stacks, handed out as copies (no pools or conditions).
package net.minecraft.world.level.storage.loot;

import java.util.List;

import net.minecraft.world.item.ItemStack;

public class LootTable {
    public static final LootTable EMPTY = new LootTable(List.of());
    private final List<ItemStack> drops;

    public LootTable(List<ItemStack> drops) {
        this.drops = drops;
    }

    public List<ItemStack> getRandomItems(LootParams params) {
        return drops.stream().map(ItemStack::copy).toList();
    }

    public List<ItemStack> getRandomItems(LootParams params, long seed) {
        return getRandomItems(params);
    }
}
