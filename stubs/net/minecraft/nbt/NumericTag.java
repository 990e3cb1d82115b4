// Stand-in for Minecraft's NumericTag: the base of the immutable number tags.
package net.minecraft.nbt;

public abstract class NumericTag implements Tag {
    public abstract long getAsLong();

    public abstract double getAsDouble();

    public int getAsInt() {
        return (int) getAsLong();
    }

    public byte getAsByte() {
        return (byte) getAsLong();
    }

    public float getAsFloat() {
        return (float) getAsDouble();
    }

    @Override
    public Tag copy() {
        return this;
    }

    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && ((NumericTag) o).getAsLong() == getAsLong()
                && Double.compare(((NumericTag) o).getAsDouble(), getAsDouble()) == 0;
    }

    @Override
    public int hashCode() {
        // Differs from Minecraft, where an IntTag's hash is simply its own value.
        return Long.hashCode(getAsLong()) * 31 + Double.hashCode(getAsDouble());
    }
}
