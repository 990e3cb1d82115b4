// Stand-in for Minecraft's SoundEvents: the sounds the mod plays.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public final class SoundEvents {
    public static final SoundEvent ITEM_PICKUP = new SoundEvent(ResourceLocation.withDefaultNamespace("entity.item.pickup"));
    public static final SoundEvent LIGHTNING_BOLT_THUNDER = new SoundEvent(ResourceLocation.withDefaultNamespace("entity.lightning_bolt.thunder"));

    private SoundEvents() {
    }
}
