// Stand-in for Minecraft's DimensionDataStorage: saved data records in a folder, one SNBT text file each.
package net.minecraft.world.level.storage;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
    private static final HolderLookup.Provider REGISTRIES = new HolderLookup.Provider() {
    };
    private final Path dataFolder;
    private final Map<String, SavedData> cache = new LinkedHashMap<>();

    public DimensionDataStorage(Path dataFolder) {
        this.dataFolder = dataFolder;
    }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String name) {
        SavedData data = cache.get(name);
        if (data == null) {
            Path file = dataFolder.resolve(name + ".dat");
            // The factory's DataFixTypes is ignored and the file is read as SNBT text; Minecraft
            // reads compressed NBT and upgrades old data through that type.
            data = Files.exists(file) ? factory.deserializer().apply(read(file).getCompound("data"), REGISTRIES) : factory.constructor().get();
            cache.put(name, data);
        }
        return (T) data;
    }

    /** Writes every dirty record. */
    public void save() {
        cache.forEach((name, data) -> {
            if (data.isDirty()) {
                CompoundTag root = new CompoundTag();
                root.put("data", data.save(new CompoundTag(), REGISTRIES));
                try {
                    Files.createDirectories(dataFolder);
                    // Writes SNBT text, unlike Minecraft, which stores each .dat file as
                    // compressed binary NBT.
                    Files.writeString(dataFolder.resolve(name + ".dat"), root.toString(), StandardCharsets.UTF_8);
                } catch (IOException exception) {
                    throw new UncheckedIOException(exception);
                }
                data.setDirty(false);
            }
        });
    }

    private static CompoundTag read(Path file) {
        try {
            return TagParser.parseTag(Files.readString(file, StandardCharsets.UTF_8));
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        } catch (CommandSyntaxException exception) {
            throw new IllegalStateException("Bad saved data in " + file + ": " + exception.getMessage(), exception);
        }
    }
}
