/*
 * When Bukkit enables the plugin, it sets up a sheep listener and lite metrics, then reads a
 * version text from a remote server. It compares that text with the hard-coded 1.1.0 and logs
 * either an update banner or an up-to-date message.
 */
package uk.co.velsarex.ShireSheep;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.logging.Logger;

import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

import uk.co.velsarex.ShireSheep.common.BukkitMetricsLite;
import uk.co.velsarex.ShireSheep.common.Version;

/**
 * ShireSheep for Bukkit
 *
 */
public class ShireSheep extends JavaPlugin {
    /**
     * Every message is logged on the logger named minecraft, with the plugin tag as a prefix.
     */
    public Logger log = Logger.getLogger("minecraft");
    public static ShireSheep plugin;
    public PluginManager pm;

    public void onDisable() {
        log.info("[ShireSheep] v1.1.0 disabled.");
    }

    public void onEnable() {
        log.info("[ShireSheep] Created for The Shire server (forums.craftserver.example)");
        // The listener gets this plugin instance, and no reference to it is kept here.
        new SheepListener(this);
        try {
            BukkitMetricsLite metrics = new BukkitMetricsLite(this);
            metrics.start();
        } catch (IOException e) {}
        URL shiresheepversion = null;
        try{
            shiresheepversion = new URL("http://assets.pluginauthor.example/version/shiresheep.txt");
        } catch (MalformedURLException e){
            log.info("[ShireSheep] Unable to connect to update checking server");
        }
        BufferedReader in = null;
        try {
            in = new BufferedReader(new InputStreamReader(shiresheepversion.openStream()));
        } catch (IOException e) {
            log.info("[ShireSheep] Error reading data from update checking server");
            // Without a connection there is nothing to read
            return;
        }
        String inputLine = null;
        String versionString = null;
        try {
            // Each line overwrites the previous one, so only the last line counts: a response of
            // 1.0.0 then 1.2.0 gives 1.2.0.
            while ((inputLine = in.readLine()) != null) {
                versionString = inputLine;
            }
        } catch (IOException e){
            log.info("[ShireSheep] Error using data from update checking server");
        }
        try {
            // Close is still tried after a read error, so the stream is released either way.
            in.close();
        } catch (IOException e) {
            log.info("[ShireSheep] Error closing connection to update checking server");
        }
        Version currentVersion = new Version("1.1.0");
        Version latestVersion = new Version(versionString);
        
        // The banner shows only when the result is exactly -1, as when 1.1.0 is compared with
        // 1.2.0.
        if (currentVersion.compareTo(latestVersion)==-1){
            log.info("[ShireSheep] *****************************************");
            log.info("[ShireSheep] *   Update available! Go to this URL:   *");
            log.info("[ShireSheep] * dev.bukkit.org/server-mods/shiresheep *");
            log.info("[ShireSheep] *            to download it.            *");
            log.info("[ShireSheep] *****************************************");
        }
        else {
            log.info("[ShireSheep] Your version of ShireSheep is up to date, well done! :D");
        }
    }
}
