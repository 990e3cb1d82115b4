// Stand-in for Minecraft's Monster: a hostile mob with attack damage and an experience reward of 5.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

public class Monster extends Mob {
    public Monster(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        addAttribute(Attributes.ATTACK_DAMAGE, 3.0);
        getAttribute(Attributes.MOVEMENT_SPEED).setBaseValue(0.25);
        xpReward = 5;
    }
}
