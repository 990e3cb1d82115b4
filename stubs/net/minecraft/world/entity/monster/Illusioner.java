// Stand-in for Minecraft's Illusioner: a raider.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.raid.Raider;
import net.minecraft.world.level.Level;

/**
 * Extends Raider directly; Minecraft's Illusioner is a spellcasting illager.
 */
public class Illusioner extends Raider {
    public Illusioner(EntityType<? extends Illusioner> type, Level level) {
        super(type, level);
    }
}
