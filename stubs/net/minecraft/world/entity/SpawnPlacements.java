// Stand-in for Minecraft's SpawnPlacements: only a mob with room to stand may spawn (no light rules).
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

public final class SpawnPlacements {
    private SpawnPlacements() {
    }

    public static boolean checkSpawnRules(EntityType<?> type, ServerLevelAccessor level, MobSpawnType spawnType, BlockPos pos, RandomSource random) {
        Level world = (Level) level;
        return world.getBlock(pos) == null && world.getBlock(pos.above()) == null;
    }
}
