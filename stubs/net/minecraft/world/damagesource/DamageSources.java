// Stand-in for Minecraft's DamageSources: makes the damage sources the mod deals.
package net.minecraft.world.damagesource;

import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Explosion;

public class DamageSources {
    private static final Holder<DamageType> MOB_ATTACK = Holder.direct(new DamageType("mob", Set.of()));
    private static final Holder<DamageType> PLAYER_ATTACK = Holder.direct(new DamageType("player", Set.of()));
    private static final Holder<DamageType> EXPLOSION = Holder.direct(new DamageType("explosion", Set.of(DamageTypeTags.IS_EXPLOSION)));
    private static final Holder<DamageType> GENERIC = Holder.direct(new DamageType("generic", Set.of()));

    public DamageSource mobAttack(LivingEntity mob) {
        return new DamageSource(MOB_ATTACK, mob, mob);
    }

    public DamageSource playerAttack(Player player) {
        return new DamageSource(PLAYER_ATTACK, player, player);
    }

    public DamageSource explosion(Explosion explosion) {
        // Both roles take the direct source, while Minecraft makes the indirect source the causing
        // entity, so getEntity can differ.
        Entity source = explosion == null ? null : explosion.getDirectSourceEntity();
        return new DamageSource(EXPLOSION, source, source);
    }
}
