/*
 * Plugin entry point: on enable it writes default colour settings to the config file, registers
 * the sheep listener, starts metrics and checks a remote text file for a newer version. The ssheep
 * command lets a player with the matching permission node, or an operator, show the version,
 * switch weighted colouring on or off, or set one colour's integer weight. Each change is saved to
 * the config file and then reloaded. The listener reads the config afresh for every sheep, so
 * changes take effect on the next spawn.
 */
package uk.co.velsarex.ShireSheep;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Logger;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

import uk.co.velsarex.ShireSheep.common.BukkitMetricsLite;
import uk.co.velsarex.ShireSheep.common.Version;

public class ShireSheep extends JavaPlugin {

	public static ShireSheep plugin;
	public PluginManager pm;
    
    /**
     * All output goes through the server's shared logger named minecraft, with the [ShireSheep]
     * prefix added by hand to each message.
     */
    public Logger log = Logger.getLogger("minecraft");
    
    // Plugin version (String)
    public String pluginVersion = "2.1.4";
    
    /**
     * Every colour defaults to weight 1, giving each an equal 1/16 share when probabilities are
     * enabled; copyDefaults fills in only keys missing from the file, so values already set by an
     * operator survive the save.
     */
    public void loadConfiguration() {
        getConfig().addDefault("enable-probabilities", false);
        getConfig().addDefault("colours.black", 1);
        getConfig().addDefault("colours.blue", 1);
        getConfig().addDefault("colours.brown", 1);
        getConfig().addDefault("colours.cyan", 1);
        getConfig().addDefault("colours.green", 1);
        getConfig().addDefault("colours.grey", 1);
        getConfig().addDefault("colours.light_blue", 1);
        getConfig().addDefault("colours.lime", 1);
        getConfig().addDefault("colours.magenta", 1);
        getConfig().addDefault("colours.orange", 1);
        getConfig().addDefault("colours.pink", 1);
        getConfig().addDefault("colours.purple", 1);
        getConfig().addDefault("colours.red", 1);
        getConfig().addDefault("colours.silver", 1);
        getConfig().addDefault("colours.white", 1);
        getConfig().addDefault("colours.yellow", 1);
        
        getConfig().options().copyDefaults(true);
        saveConfig();
    }
	
    // When the plugin is disabled
    @Override
    public void onDisable() {
        log.info("[ShireSheep] Plugin v" + pluginVersion + " disabled.");
    }
       
    // When the plugin is enabled
    @Override
    public void onEnable() {
    	
    	// Plugin info
        log.info("[ShireSheep] Created for The Shire server (forums.sheepserver.example)");
        
        // Load/create the configuration file
        loadConfiguration();
        // Rereads the file just written, so the in-memory config matches what is on disk before
        // the listener starts reading it.
        reloadConfig();
        
		// Register the sheep listener
		new SheepListener(this);
        
        // Send data about the server to Metrics
		try {
		    // A failure to start metrics is swallowed, so enabling continues without it.
		    BukkitMetricsLite metrics = new BukkitMetricsLite(this);
		    metrics.start();
		} catch (IOException e) { }
		
		/*	
		 *	Update checker 
		 */
					
		//URL
		URL shiresheepversion = null;
		// Tracks whether each update-check step worked; each later step runs only if the one
		// before succeeded, and the else branches at the end report which stage failed.
		Boolean successfulConnection = false;
		try {
			// Only the URL syntax is checked here; no network access happens until openStream.
			shiresheepversion = new URL("http://assets.updates.example/version/shiresheep.txt");
			successfulConnection = true;
		} catch (MalformedURLException e) {
			successfulConnection = false;
			log.info("[ShireSheep] Unable to connect to update checking server");
		}
					
		if (successfulConnection) {
			// Open connection to the version file
			BufferedReader in = null; 
			// The connection is opened synchronously during enable, so a slow update server delays
			// plugin start-up.
			try {
				in = new BufferedReader(new InputStreamReader(shiresheepversion.openStream()));
			} catch (IOException e2) {
				successfulConnection = false;
				log.info("[ShireSheep] Error reading data from update checking server");
			}
						
			if (successfulConnection) {				
				// Keep the last line as the latest version string
				String line, versionString = null;
				try {
					// Reads to the end of the stream keeping only the last line, so the file's
					// final line is taken as the latest version.
					while ((line = in.readLine()) != null) {
						versionString = line;
					}
				} catch (IOException e) {
					log.info("[ShireSheep] Error using data from update checking server");
				}
							
				// Close connection
				try {
					// Closed even when reading failed part way.
					in.close();
				} catch (IOException e) {
					log.info("[ShireSheep] Error closing connection to update checking server");
				}
				
				// Compare version strings
				Version currentVersion = new Version(pluginVersion);
				Version latestVersion = new Version(versionString);
				
				// Announces an update only when the running version compares lower than the
				// fetched one; an equal or newer local version counts as up to date.
				if (currentVersion.compareTo(latestVersion) == -1) {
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
			else {
				// Reached when the stream could not be opened.
				log.info("[ShireSheep] Either the update server is down, or you are not connected to the internet. Don't panic!");
			}
					
		}
		else {
			// Reached only when the URL constant itself fails to parse.
			log.info("[ShireSheep] Malformed URL - contact the plugin author to resolve this issue.");
		}
    }
    
    /**
     * Returning false makes Bukkit show the command's usage text; every rejected input below does
     * so, while successful branches fall through to the reload and return true.
     */
    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
    	
    	// Get the player of the command for a second
		Player player = null;
		
		// Probability
		Integer probability = 0;
		
		if (sender instanceof Player) {
			player = (Player) sender;
		}
		
		if (cmd.getName().equalsIgnoreCase("ssheep")) {
			String returnMessage = ChatColor.AQUA + "[ShireSheep] ";
			// Console senders get this message and then still fall through to the reload and the
			// true return, so no usage text is shown.
			if (player == null) {
				sender.sendMessage(returnMessage + "Commands must be ran by a player.");
			}
			else {
				
				// Send a message to the server console so that the server operator can see who is using the command.
				String commandLog = "[PLAYER_COMMAND] " + player.getDisplayName() + ": /ssheep ";
				
				// /ssheep version
				if (args.length == 0 || args[0].equalsIgnoreCase("version")) {
					// Either the permission node or operator status is enough, here and in the
					// other branches.
					if (!player.hasPermission("ssheep.version") && !player.isOp()) {
						sender.sendMessage(returnMessage + "No permission." + ChatColor.ITALIC + " Node: ssheep.version");
					}
					else {
						sender.sendMessage(returnMessage + "Version " + pluginVersion);
						log.info(commandLog + "version");
					}
				}
				// /ssheep probabilities [true | false]
				else if (args[0].equalsIgnoreCase("probabilities")) {
					if (!player.hasPermission("ssheep.config.probabilities") && !player.isOp()) {
						sender.sendMessage(returnMessage + "No permission." + ChatColor.ITALIC + " Node: ssheep.config.probabilities");
						return false;
					}
					else {
						// The length is checked before args[1] is read, so "/ssheep probabilities"
						// on its own is rejected instead of throwing.
						if (args.length < 2) {
							sender.sendMessage(returnMessage + "Invalid command arguments!");
							return false;
						}
						// Only true or false, in any letter case, are accepted; anything else
						// leaves the config unchanged.
						if (args[1].equalsIgnoreCase("true")) {
							getConfig().set("enable-probabilities", true);
						}
						else if (args[1].equalsIgnoreCase("false")) {
							getConfig().set("enable-probabilities", false);
						}
						else {
							sender.sendMessage(returnMessage + "Invalid command arguments!");
							return false;
						}
						// Saved straight away so the setting survives a restart; the reload after
						// the branches then re-caches it.
						saveConfig();
						sender.sendMessage(returnMessage + "Probabilities enabled: " + args[1]);
						log.info(commandLog + "probabilities " + args[1]);
					}
				}
				// /ssheep colour <colour> <int>
				else if (args[0].equalsIgnoreCase("colour")) {
					if (!player.hasPermission("ssheep.config.colours") && !player.isOp()) {
						sender.sendMessage(returnMessage + "No permission." + ChatColor.ITALIC + " Node: ssheep.config.colours");
						return false;
					}
					else {					
						if (args.length < 3) {
							sender.sendMessage(returnMessage + "Invalid command arguments!");
							return false;
						}
						// Parse integer
						try {
							// Any int is accepted; zero leaves that colour with no band in
							// weighted picks.
							probability = Integer.parseInt(args[2]);
						}
						catch (NumberFormatException nfe) {
							sender.sendMessage(returnMessage + "You did not enter an integer for the probability value.");
							return false;
						}
						// Check if colour exists
						if (args[1].length() < 12) {
							// Names are lowercase and spelled as the config keys (grey, silver,
							// light_blue), and the lookup is case-sensitive, so "Red" is rejected;
							// the length check above only cuts off names longer than any valid
							// one.
							Set<String> colours = new HashSet<String>(Arrays.asList(
								"white", "orange", "magenta", "light_blue", "yellow", "lime", "pink", "grey", "silver", "cyan", "purple", "blue", "brown", "green", "red", "black"
							));
							if (colours.contains(args[1])) {
								// The key is built from a name already matched against the set, so
								// only the sixteen known colour keys can be written.
								getConfig().set("colours." + args[1], probability);
								saveConfig();
								sender.sendMessage(returnMessage + "Colour probability for " + args[1] + " changed to " + probability.toString() + ".");
								log.info(commandLog + "colour " + args[1] + " " + args[2]);
							}
							else {
								sender.sendMessage(returnMessage + "Invalid colour.");
								return false;
							}
						}
						else {
							sender.sendMessage(returnMessage + "Invalid colour.");
							return false;
						}
					}
				}
				// Invalid arguments
				else {
					// Any other first argument is rejected.
					sender.sendMessage(returnMessage + "Invalid command arguments!");
					return false;
				}
			}
			
			// Reload the configuration file (to re-cache).
			reloadConfig();
			
			// Reached after every successful subcommand and after the console-sender message.
			return true;
		}
		
		// Command names other than ssheep are not handled here.
		return false;
	}

}
