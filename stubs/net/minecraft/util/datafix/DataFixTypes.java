// Stand-in for Minecraft's DataFixTypes: the kind of saved data, for upgrading old saves (not done here).
package net.minecraft.util.datafix;

public enum DataFixTypes {
    LEVEL,
    SAVED_DATA_COMMAND_STORAGE
}
