// Stand-in for Minecraft's CreativeModeTab: only used as a registry value type.
package net.minecraft.world.item;

public class CreativeModeTab {
}
