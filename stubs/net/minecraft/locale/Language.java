// Stand-in for Minecraft's Language: the English lines from every assets/*/lang/en_us.json on the class path.
package net.minecraft.locale;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class Language {
    private static Language instance;
    private final Map<String, String> lines = new HashMap<>();

    public static synchronized Language getInstance() {
        if (instance == null) {
            instance = new Language();
            for (String entry : System.getProperty("java.class.path", "").split(File.pathSeparator)) {
                if (!entry.isEmpty()) {
                    instance.load(Path.of(entry));
                }
            }
        }
        return instance;
    }

    public String getOrDefault(String key) {
        return lines.getOrDefault(key, key);
    }

    private void load(Path classPathEntry) {
        try {
            if (Files.isDirectory(classPathEntry.resolve("assets"))) {
                try (DirectoryStream<Path> namespaces = Files.newDirectoryStream(classPathEntry.resolve("assets"))) {
                    for (Path namespace : namespaces) {
                        Path file = namespace.resolve("lang/en_us.json");
                        if (Files.isRegularFile(file)) {
                            try (Reader reader = Files.newBufferedReader(file)) {
                                read(reader);
                            }
                        }
                    }
                }
            } else if (Files.isRegularFile(classPathEntry)) {
                try (ZipFile zip = new ZipFile(classPathEntry.toFile())) {
                    for (ZipEntry entry : Collections.list(zip.entries())) {
                        if (entry.getName().matches("assets/[^/]+/lang/en_us\\.json")) {
                            try (Reader reader = new InputStreamReader(zip.getInputStream(entry), StandardCharsets.UTF_8)) {
                                read(reader);
                            }
                        }
                    }
                }
            }
        } catch (IOException | RuntimeException ignored) {
            // an unreadable class path entry or malformed file contributes no lines
        }
    }

    private void read(Reader reader) {
        for (Map.Entry<String, JsonElement> line : JsonParser.parseReader(reader).getAsJsonObject().entrySet()) {
            if (line.getValue().isJsonPrimitive()) {
                // Stores the value as written, whereas Minecraft rewrites %d and %f style
                // placeholders in lang values to %s while loading.
                lines.put(line.getKey(), line.getValue().getAsString());
            }
        }
    }
}
