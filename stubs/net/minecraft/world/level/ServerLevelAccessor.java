// Stand-in for Minecraft's ServerLevelAccessor: what a server level offers to spawning code.
package net.minecraft.world.level;

public interface ServerLevelAccessor {
}
