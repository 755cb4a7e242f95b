/*
 * Plugin entry point. On enable it reads its version, writes missing configuration defaults to
 * config.yml and reloads, starts the update check, binds CommandExec to the ssheep command,
 * creates SheepListener (which registers itself), and starts metrics. The configuration is loaded
 * before either handler is built, so both see the default keys from the first command or spawn
 * onward.
 */
package uk.co.velsarex.ShireSheep;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.logging.Logger;

import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

import uk.co.velsarex.ShireSheep.common.BukkitMetricsLite;
import uk.co.velsarex.ShireSheep.common.UpdateChecker;

public class ShireSheep extends JavaPlugin {

    public static ShireSheep plugin; // the plugin itself
    public PluginManager pm; // what runs the plugin (aka: Bukkit)
    
    public Logger log = Logger.getLogger("minecraft");
    /**
     * Replaced in onEnable with the version from plugin.yml; until then it reads 0.0.0.
     */
    public String pluginVersion = "0.0.0";
    private CommandExec myExecutor;
    
    /**
     * Names used to build the colours. keys; they must match the names CommandExec accepts and the
     * keys SheepListener reads.
     */
    private HashSet<String> colours = new HashSet<String>(Arrays.asList("white",
                                                                        "orange",
                                                                        "magenta",
                                                                        "light_blue",
                                                                        "yellow",
                                                                        "lime",
                                                                        "pink",
                                                                        "grey",
                                                                        "silver",
                                                                        "cyan",
                                                                        "purple",
                                                                        "blue",
                                                                        "brown",
                                                                        "green",
                                                                        "red",
                                                                        "black"));

    /**
     * addDefault alone only supplies fallback values; copyDefaults(true) copies missing keys into
     * the configuration and saveConfig writes them to disk, while values already set are kept.
     * Each colour defaults to weight 1, so all colours start equally likely.
     */
    public void loadConfiguration() {
        // CONFIG.YML GENERATION ----------------------------------------------
        getConfig().addDefault("enable-probabilities", false);
        getConfig().addDefault("log-commands", false);
        getConfig().addDefault("spawn-command-limit", 25);
        for (String colour : colours) {
            getConfig().addDefault("colours." + colour, 1);
        }
        getConfig().options().copyDefaults(true);
        saveConfig();
        // --------------------------------------------------------------------

    } // END loadConfiguration()

    // Stuff to run when plugin is disabled:
    public void onDisable() {
        log.info("[ShireSheep] Plugin v" + pluginVersion + " disabled.");
    }

    // Stuff to run when plugin is enabled:
    public void onEnable() {

        log.info("[ShireSheep] Created for the Hillside server (forums.hillside.example)");
        log.info("[ShireSheep] Plugin statistics at mcstats.org/plugin/shiresheep");

        // READ VERSION FROM PLUGIN.YML
        PluginDescriptionFile pdfFile = this.getDescription();
        // The version comes from the plugin description file, plugin.yml.
        pluginVersion = pdfFile.getVersion();
        
        loadConfiguration();
        // Re-reads the file just saved, replacing the configuration object held so far.
        reloadConfig();
        
        // CHECK FOR PLUGIN UPDATE
        new UpdateChecker(this);

        // COMMAND REGISTRATION -----------------------------------------------
        myExecutor = new CommandExec(this);
        // ssheep must be declared in plugin.yml, or getCommand returns null.
        getCommand("ssheep").setExecutor(myExecutor);
        
        // Not stored, because the constructor registers the listener with the plugin manager.
        new SheepListener(this);

        // If metrics setup throws IOException, enabling carries on without metrics.
        try {
        	BukkitMetricsLite metrics = new BukkitMetricsLite(this);
        	metrics.start();
        } catch (IOException e) {  }
        
    }

} // END ShireSheep
