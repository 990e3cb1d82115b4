// Stand-in for FML's FMLPaths: well-known game directories; each path is settable here so examples and tests can redirect it.
package net.neoforged.fml.loading;

import java.nio.file.Path;
import java.util.Objects;

public enum FMLPaths {
    GAMEDIR(Path.of(".")),
    CONFIGDIR(Path.of("config"));

    private volatile Path path;

    FMLPaths(Path path) {
        this.path = path;
    }

    public Path get() {
        return path;
    }

    public void set(Path path) {
        this.path = Objects.requireNonNull(path, "path");
    }
}
