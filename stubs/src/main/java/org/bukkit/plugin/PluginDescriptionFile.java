// Stand-in for Bukkit's PluginDescriptionFile: what a plug-in's plugin.yml says of it.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class PluginDescriptionFile {

    private final Map<String, Object> yaml;

    public PluginDescriptionFile(InputStream in) {
        yaml = new Yaml().load(in);
    }

    public String getName() {
        return (String) yaml.get("name");
    }

    public String getVersion() {
        return String.valueOf(yaml.get("version"));
    }

    public String getMain() {
        return (String) yaml.get("main");
    }

    public List<String> getAuthors() {
        // Reads only author; without one gives [null], not Bukkit's empty list.
        return Collections.singletonList((String) yaml.get("author"));
    }

    /** Each command's name and its properties, such as usage. */
    @SuppressWarnings("unchecked")
    public Map<String, Map<String, String>> getCommands() {
        return (Map<String, Map<String, String>>) yaml.getOrDefault("commands", Collections.emptyMap());
    }
}
