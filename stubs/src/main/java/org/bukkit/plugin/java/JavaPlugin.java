// Stand-in for Bukkit's JavaPlugin: a plug-in's main class, with its server, its plugin.yml, its
// commands and its config.yml in plugins/<name>/.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.PluginDescriptionFile;

public abstract class JavaPlugin implements CommandExecutor {

    private Server server;
    private PluginDescriptionFile description;
    private final Map<String, Command> commands = new HashMap<String, Command>();
    private FileConfiguration config = new FileConfiguration();
    private File configFile;

    /** Called by the server once, before onEnable. */
    public void init(Server server, PluginDescriptionFile description) {
        this.server = server;
        this.description = description;
        configFile = new File(server.folder, "plugins/" + description.getName() + "/config.yml");
        for (Map.Entry<String, Map<String, String>> command : description.getCommands().entrySet()) {
            commands.put(command.getKey(), new Command(command.getKey(), command.getValue().get("usage"), this));
        }
        reloadConfig();
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    /** Runs this plug-in's commands until another executor is set. */
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        return false;
    }

    public Server getServer() {
        return server;
    }

    public PluginDescriptionFile getDescription() {
        return description;
    }

    /** A command declared in plugin.yml, else null. */
    public Command getCommand(String name) {
        return commands.get(name);
    }

    /** The config as last loaded; reloadConfig replaces it with a new one read from the file. */
    public FileConfiguration getConfig() {
        return config;
    }

    public void saveConfig() {
        try {
            config.save(configFile);
        } catch (IOException e) {
            Logger.getLogger("minecraft").log(Level.SEVERE, "Could not save " + configFile, e);
        }
    }

    public void reloadConfig() {
        // Unlike Bukkit, sets no defaults from the jar's own config.yml.
        config = new FileConfiguration();
        try {
            config.load(configFile);
        } catch (IOException e) {
            Logger.getLogger("minecraft").log(Level.SEVERE, "Could not load " + configFile, e);
        }
    }
}
