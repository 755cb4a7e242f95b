/*
 * Bukkit plugin entry point that, when the server enables it, creates a SheepListener bound to
 * this plugin and logs status messages to the "minecraft" logger on enable and disable.
 */
package uk.co.velsarex.ShireSheep;

import java.util.logging.Logger;

import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class ShireSheep extends JavaPlugin 
{
    public static ShireSheep plugin;
    public PluginManager pm;
    public Logger log = Logger.getLogger("minecraft");
    
    @Override
    public void onDisable() 
    {
        log.info("[ShireSheep] v1.0 disabled.");
    }

    @Override
    public void onEnable() 
    {
        // The listener gets this plugin instance, and no reference to it is kept here.
        new SheepListener(this);
        log.info("[ShireSheep] v1.0 is enabled!");
        log.info("[ShireSheep] Created for exampleserver (forums.exampleserver.example)");
    }
}
