/*
 * Checks whether a newer plugin release exists by fetching a text resource over HTTP, taking its
 * last line as the latest version and comparing it with the running plugin's version. The
 * constructor stores the plugin and immediately runs the check, so creating an instance blocks on
 * the network and writes the outcome to the plugin log. A failure at any stage is logged and stops
 * the check instead of propagating.
 */
package uk.co.velsarex.ShireSheep.common;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;

import uk.co.velsarex.ShireSheep.ShireSheep;

public class UpdateChecker {
   
    public ShireSheep plugin;
   
    /**
     * Both versions stay null until run reaches the comparison, which happens only after the
     * stream opened successfully.
     */
    private Version currentVersion = null;
    private Version latestVersion = null;
   
    public UpdateChecker(ShireSheep shireSheep) {
	this.plugin = shireSheep;
	this.run();
    }
   
    /*
     * Retreive the version numbers and compare.
     */
    private void run() {
	URL shiresheepversion = null;
	// Used as a stage flag: a bad URL or a failed stream open clears it, so the later stages are
	// skipped.
	Boolean successfulConnection = false;
	try {
	    shiresheepversion = new URL("http://assets.updates.example/version/shiresheep.txt");
	    successfulConnection = true;
	} catch(MalformedURLException e) {
	    successfulConnection = false;
	    plugin.log.info("[ShireSheep] Unable to connect to update checking server");
	}
		
	if(successfulConnection) {
	BufferedReader in = null;
	try {
	    in = new BufferedReader(new InputStreamReader(shiresheepversion.openStream()));
	} catch (IOException e) {
	    successfulConnection = false;
	    plugin.log.info("[ShireSheep] Error reading data from update checking server");
	}
	if(successfulConnection) {
	    String inputLine = null;
	    String versionString = null;
	    try {
		// Only the last line read is kept; for example a response of "1.2" then "1.3" yields
		// "1.3".
		while ((inputLine = in.readLine()) != null) {
		    versionString = inputLine;
		}
	    } catch (IOException e) {
		plugin.log.info("[ShireSheep] Error using data from update checking server");
	    }
	    try {
		in.close();
	    } catch (IOException e) {
		plugin.log.info("[ShireSheep] Error closing connection to update checking server");
	    }
	    currentVersion = new Version(plugin.pluginVersion);
	    latestVersion = new Version(versionString);
	    // A result of -1 means the running version is older than the published one; an equal or
	    // newer version goes to the up-to-date message.
	    if(currentVersion.compareTo(latestVersion) == -1) {
		plugin.log.info("[ShireSheep] *****************************************");
		plugin.log.info("[ShireSheep] *   Update available! Go to this URL:   *");
		plugin.log.info("[ShireSheep] * dev.bukkit.org/server-mods/shiresheep *");
		plugin.log.info("[ShireSheep] *            to download it.            *");
		plugin.log.info("[ShireSheep] *****************************************");
	    } else {
		plugin.log.info("[ShireSheep] Your version of ShireSheep is up to date, well done! :D");
	    }
	} else {
	    plugin.log.info("[ShireSheep] Either the update server is down, or you are not connected to the internet. Don't panic!");
	}
	} else {
	    plugin.log.info("[ShireSheep] Malformed URL - contact the plugin author(s) [" + Arrays.toString(plugin.getDescription().getAuthors().toArray()) + "] to resolve this issue.");
	}
    }
}
