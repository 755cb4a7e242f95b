// Stand-in for the Minecraft server that hosts the plug-ins: it loads them, runs their commands,
// spawns sheep in its one world and stops.
package org.bukkit;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public class Server {

    /** The server's folder, which holds plugins/. */
    public final File folder;
    public final World world = new World(this);
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final List<JavaPlugin> plugins = new ArrayList<JavaPlugin>();

    public Server(File folder) {
        this.folder = folder;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    /**
     * Fixed here; Bukkit reports the running server's version.
     */
    public String getVersion() {
        return "stand-in (MC: 1.12)";
    }

    /** Reads plugin.yml through the loader, creates the plug-in's main class and enables it. */
    public void load(ClassLoader loader) throws Exception {
        PluginDescriptionFile description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            description = new PluginDescriptionFile(in);
        }
        JavaPlugin plugin = (JavaPlugin) loader.loadClass(description.getMain()).getConstructor().newInstance();
        plugin.init(this, description);
        plugins.add(plugin);
        plugin.onEnable();
    }

    /** Runs a command line, such as "ssheep version", for the sender on the main thread. */
    public void dispatch(CommandSender sender, String line) {
        scheduler.runOnMainThread(() -> {
            String[] words = line.trim().split(" +");
            for (JavaPlugin plugin : plugins) {
                Command command = plugin.getCommand(words[0]);
                if (command != null) {
                    command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
                    return;
                }
            }
            sender.sendMessage("Unknown command.");
        });
    }

    /** Disables the plug-ins and waits for their delayed tasks; repeating tasks are cancelled. */
    public void stop() throws InterruptedException {
        for (JavaPlugin plugin : plugins) {
            plugin.onDisable();
        }
        plugins.clear();
        scheduler.shutdown();
    }
}
