// Stand-in for the Paper server API: a plug-in's config.yml, read with SnakeYAML and queried by
// dotted path.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

/**
 * Sections stay plain maps, so get returns a Map where Bukkit returns a ConfigurationSection.
 */
public class FileConfiguration {

    private final Map<?, ?> root;

    private FileConfiguration(Map<?, ?> root) { this.root = root; }

    /** Reads the file; a missing or empty one gives an empty configuration. */
    public static FileConfiguration load(File file) {
        if (!file.exists()) return new FileConfiguration(Map.of());
        try (Reader in = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            Map<?, ?> m = new Yaml().load(in);
            return new FileConfiguration(m != null ? m : Map.of());
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + file, e);
        }
    }

    public Object get(String path) {
        Object node = root;
        for (String key : path.split("\\.")) {
            if (!(node instanceof Map<?, ?> m)) return null;
            // Integer YAML keys never match here; Bukkit turns every key into a string.
            node = m.get(key);
        }
        return node;
    }

    public String getString(String path, String def) {
        Object v = get(path);
        return v != null ? String.valueOf(v) : def;
    }

    public int getInt(String path, int def) {
        return get(path) instanceof Number n ? n.intValue() : def;
    }

    public double getDouble(String path, double def) {
        return get(path) instanceof Number n ? n.doubleValue() : def;
    }
}
