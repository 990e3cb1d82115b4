// Stand-in for Minecraft's MobEffects: the effects the mod applies.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;

public final class MobEffects {
    public static final Holder<MobEffect> MOVEMENT_SLOWDOWN = Holder.direct(new MobEffect("effect.minecraft.slowness"));
    public static final Holder<MobEffect> WEAKNESS = Holder.direct(new MobEffect("effect.minecraft.weakness"));

    private MobEffects() {
    }
}
