// Stand-in for Bukkit's FileConfiguration: a YAML file whose dotted paths, such as colours.red, are
// nested sections.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class FileConfiguration {

    private final Map<String, Object> defaults = new LinkedHashMap<String, Object>();
    private volatile Map<String, Object> root = new LinkedHashMap<String, Object>();
    private boolean copyDefaults;

    public void addDefault(String path, Object value) {
        defaults.put(path, value);
    }

    public FileConfiguration options() {
        return this;
    }

    /** With true, save writes each default whose path has no value yet. */
    public void copyDefaults(boolean value) {
        copyDefaults = value;
    }

    @SuppressWarnings("unchecked")
    public void set(String path, Object value) {
        String[] keys = path.split("\\.");
        Map<String, Object> section = root;
        for (int i = 0; i < keys.length - 1; i++) {
            section = (Map<String, Object>) section.computeIfAbsent(keys[i], key -> new LinkedHashMap<String, Object>());
        }
        section.put(keys[keys.length - 1], value);
    }

    /**
     * Only values that were set or loaded are read here. A path known only through addDefault
     * gives null, and 0 or false from getInt and getBoolean, whereas Bukkit falls back to the
     * default value.
     */
    public Object get(String path) {
        Object value = root;
        for (String key : path.split("\\.")) {
            value = value instanceof Map ? ((Map<?, ?>) value).get(key) : null;
        }
        return value;
    }

    public int getInt(String path) {
        Object value = get(path);
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    public boolean getBoolean(String path) {
        return Boolean.TRUE.equals(get(path));
    }

    /** Replaces what this holds with the file's contents; a missing file leaves it empty. */
    public void load(File file) throws IOException {
        Map<String, Object> data = null;
        if (file.exists()) {
            try (Reader reader = new FileReader(file)) {
                data = new Yaml().load(reader);
            }
        }
        // A missing file leaves this empty, whereas Bukkit's load throws FileNotFoundException.
        root = data != null ? data : new LinkedHashMap<String, Object>();
    }

    public void save(File file) throws IOException {
        if (copyDefaults) {
            for (Map.Entry<String, Object> entry : defaults.entrySet()) {
                if (get(entry.getKey()) == null) {
                    set(entry.getKey(), entry.getValue());
                }
            }
        }
        file.getParentFile().mkdirs();
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        try (Writer writer = new FileWriter(file)) {
            new Yaml(options).dump(root, writer);
        }
    }
}
