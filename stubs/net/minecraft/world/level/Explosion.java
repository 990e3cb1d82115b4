// Stand-in for Minecraft's Explosion: only what caused it.
package net.minecraft.world.level;

import net.minecraft.world.entity.Entity;

public class Explosion {
    private final Entity source;

    public Explosion(Level level, Entity source, double x, double y, double z, float radius) {
        this.source = source;
    }

    public Entity getDirectSourceEntity() {
        return source;
    }
}
