// Stand-in for Minecraft's LootContextParam: the name of a value handed to a loot table.
package net.minecraft.world.level.storage.loot.parameters;

public record LootContextParam<T>(String name) {
}
