// Stand-in for Fabric Loader's FabricLoader: loader information; only the config directory (settable here) is modelled.
package net.fabricmc.loader.api;

import java.nio.file.Path;
import java.util.Objects;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();
    private volatile Path configDir = Path.of("config");

    private FabricLoader() {
    }

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    public Path getConfigDir() {
        return configDir;
    }

    public void setConfigDir(Path configDir) {
        this.configDir = Objects.requireNonNull(configDir, "configDir");
    }
}
