// Stand-in for Minecraft's Stats: the statistics the mod reads.
package net.minecraft.stats;

import net.minecraft.resources.ResourceLocation;

public final class Stats {
    public static final StatType<ResourceLocation> CUSTOM = new StatType<>("minecraft:custom");
    public static final ResourceLocation FISH_CAUGHT = ResourceLocation.withDefaultNamespace("fish_caught");

    private Stats() {
    }
}
