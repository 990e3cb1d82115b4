// Stand-in for Minecraft's IntTag: a 32-bit integer tag.
package net.minecraft.nbt;

/**
 * Always builds a new tag, whereas Minecraft hands out cached tags for small values.
 */
public class IntTag extends NumericTag {
    private final int data;

    private IntTag(int data) {
        this.data = data;
    }

    public static IntTag valueOf(int data) {
        return new IntTag(data);
    }

    @Override
    public byte getId() {
        return TAG_INT;
    }

    @Override
    public long getAsLong() {
        return data;
    }

    @Override
    public double getAsDouble() {
        return data;
    }

    @Override
    public String toString() {
        return String.valueOf(data);
    }
}
