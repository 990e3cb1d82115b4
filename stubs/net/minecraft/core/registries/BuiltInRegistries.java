// Stand-in for Minecraft's BuiltInRegistries: the item and entity type registries, filled on first use.
package net.minecraft.core.registries;

import net.minecraft.core.DefaultedRegistry;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;

public final class BuiltInRegistries {
    public static final DefaultedRegistry<Item> ITEM = new DefaultedRegistry<>("minecraft:air");
    public static final DefaultedRegistry<EntityType<?>> ENTITY_TYPE = new DefaultedRegistry<>("minecraft:pig");

    static {
        // As the game's bootstrap does, the vanilla entries are registered before first use.
        try {
            Class.forName("net.minecraft.world.item.Items");
            Class.forName("net.minecraft.world.entity.EntityType");
        } catch (ClassNotFoundException exception) {
            throw new IllegalStateException(exception);
        }
    }

    private BuiltInRegistries() {
    }
}
