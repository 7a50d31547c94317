// Stand-in for the server API (org.bukkit): a YAML file read by dotted paths such as "antialt.key".
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class FileConfiguration {
    private Map<?, ?> root = Map.of();

    public FileConfiguration(File file) {
        try (FileReader in = new FileReader(file)) {
            Map<?, ?> loaded = new Yaml().load(in);
            if (loaded != null) {
                root = loaded;
            }
        } catch (IOException e) {
            // a missing file reads as empty
        }
    }

    private Object get(String path) {
        Object value = root;
        for (String key : path.split("\\.")) {
            value = value instanceof Map ? ((Map<?, ?>) value).get(key) : null;
        }
        return value;
    }

    public boolean getBoolean(String path) {
        return Boolean.TRUE.equals(get(path));
    }

    public int getInt(String path) {
        Object value = get(path);
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    /**
     * A path missing from the file gives null here; Bukkit's plug-in config would fall back to the
     * jar's config.yml.
     */
    public String getString(String path) {
        Object value = get(path);
        return value == null ? null : value.toString();
    }
}
