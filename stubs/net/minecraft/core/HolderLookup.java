// Stand-in for Minecraft's HolderLookup: only the Provider type that saved data receives.
package net.minecraft.core;

public interface HolderLookup<T> {
    interface Provider {
    }
}
