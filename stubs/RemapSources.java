// Stands in for the loaders' renaming toolchain: copies a source tree, replacing each Fabric
// intermediary name by its Mojang name from a mapping file, so that all code compiles against one
// stand-in of Minecraft written in Mojang names. Run as: java RemapSources.java <tsv> <from> <to>
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

public final class RemapSources {
    private static final Pattern NAME = Pattern.compile("\\b(net\\.minecraft\\.)?((?:class|method|field|comp)_\\d+)\\b");

    public static void main(String[] args) throws IOException {
        Map<String, String> names = new HashMap<>();
        for (String line : Files.readAllLines(Path.of(args[0]), StandardCharsets.UTF_8)) {
            String[] parts = line.split("\t");
            if (!line.startsWith("#") && parts.length == 2) {
                names.put(parts[0].trim(), parts[1].trim());
            }
        }
        Path from = Path.of(args[1]);
        Path to = Path.of(args[2]);
        List<Path> files;
        try (Stream<Path> walk = Files.walk(from)) {
            files = walk.filter(Files::isRegularFile).toList();
        }
        for (Path file : files) {
            Path target = to.resolve(from.relativize(file).toString());
            Files.createDirectories(target.getParent());
            String text = Files.readString(file, StandardCharsets.UTF_8);
            String renamed = remap(text, names, file);
            if (!Files.exists(target) || !Files.readString(target, StandardCharsets.UTF_8).equals(renamed)) {
                Files.writeString(target, renamed, StandardCharsets.UTF_8);
            }
        }
    }

    private static String remap(String text, Map<String, String> names, Path file) {
        Matcher matcher = NAME.matcher(text);
        StringBuilder out = new StringBuilder();
        while (matcher.find()) {
            String name = names.get(matcher.group(2));
            if (name == null) {
                throw new IllegalStateException("No Mojang name for " + matcher.group(2) + " in " + file);
            }
            String replacement;
            if (!matcher.group(2).startsWith("class_")) {
                replacement = name;
            } else if (matcher.group(1) != null) {
                replacement = name.replace('$', '.');
            } else {
                replacement = name.substring(Math.max(name.lastIndexOf('.'), name.lastIndexOf('$')) + 1);
            }
            matcher.appendReplacement(out, Matcher.quoteReplacement(replacement));
        }
        matcher.appendTail(out);
        return out.toString();
    }
}
