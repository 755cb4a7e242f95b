/*
 * Handles the /ssheep command for players and the console. onCommand picks a subcommand from the
 * first argument, checks the argument count and permission, and hands off to one helper per
 * subcommand. The helpers edit the shared plugin configuration and then save and reload it, spawn
 * sheep, or report the version. The sender is kept in the player field so that pm can reply to it,
 * which means pm-based helpers work only after onCommand has set that field on the player path.
 */
package uk.co.velsarex.ShireSheep;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Logger;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;

public class CommandExec implements CommandExecutor {

    private ShireSheep plugin = null;
    // popular variables for quick access
    private FileConfiguration config = null;
    /**
     * Lower-case colour names that colourCommand accepts; each one is also the last part of a key
     * under colours. in the configuration, spelt as the configuration spells it (grey, silver).
     */
    private Set<String> colours = null;
    /**
     * Set on every player command and read by pm, so replies go to whoever ran the most recent
     * command.
     */
    private Player player = null;
    public Logger log = Logger.getLogger("minecraft");
    
    // permissions
    public Boolean noPermission = false;

    /**
     * The colour set is built once here; config is cached too, but onCommand fetches it again on
     * each call.
     */
    public CommandExec(ShireSheep shireSheep) {
        plugin = shireSheep;
        config = plugin.getConfig();
        colours = new HashSet<String>(Arrays.asList("white",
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
    }

    /**
     * Always returns true, so Bukkit never prints the command's usage text, even when the
     * arguments were wrong.
     */
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {

        String command = cmd.getName();
        // Fetched again because reloadConfig replaces the plugin's configuration object, and a
        // copy cached before a reload would not see the new values.
        config = plugin.getConfig();

        if (sender instanceof Player) {

            player = (Player) sender;
            // Cleared for each command; permCheck sets it when it refuses, which stops the final
            // else from adding 'Invalid command.' on top of the refusal.
            noPermission = false;

            if (command.equalsIgnoreCase("ssheep")) {
                if (args.length > 0) {
                    String act = args[0];
//---config.probabilities---------------------------------------------------------------------
                    if (act.equalsIgnoreCase("probabilities") 
                            && args.length >= 2
                            && (player.hasPermission("ssheep.config.probabilities") || player.isOp()) ) {
                        // This branch checks permission inline rather than through permCheck, so a
                        // refused player gets no refusal message and noPermission stays false,
                        // which leads to 'Invalid command.' instead.
                        probabilitiesCommand(args, act);
//---config.colour----------------------------------------------------------------------------
                    } else if (act.equalsIgnoreCase("colour")
                            && args.length >= 2
                            && permCheck(player, "ssheep.config.colours")) {
                        // The args.length test runs before permCheck, so '/ssheep colour' with no
                        // colour name shows 'Invalid command.' even to a player without
                        // permission.
                        colourCommand(args, act);
//---spawn------------------------------------------------------------------------------------
                    } else if (act.equalsIgnoreCase("spawn")
                            && args.length >= 2
                            && permCheck(player, "ssheep.spawn")) {
                        spawnCommand(args, act);
//---version----------------------------------------------------------------------------------
                    } else if (act.equalsIgnoreCase("version")
                            && permCheck(player, "ssheep.version")) {
                        versionCommand("player");
//---reload-----------------------------------------------------------------------------------
                    } else if (act.equalsIgnoreCase("reload")
                            && permCheck(player, "ssheep.reload")) {
                        reloadCommand("player");
                    } else {
                        // Reached for unknown words, too few arguments, or a failed inline
                        // probabilities check.
                        if (!noPermission) {
                            pm("Invalid command."); // in case of misusing config command
                        }
                    }
                } else {
                    // With no arguments the player is shown the version, as with '/ssheep
                    // version'.
                    versionCommand("player");
                }
            }

        } else { // CONSOLE COMMANDS
            
            // On the console only version and reload act; probabilities and colour are refused
            // with a message, and any other word, including spawn, gets no reply.
            if (args.length > 0) {
                String act = args[0];
//---version----------------------------------------------------------------------------------
                if (act.equalsIgnoreCase("version")) {
                    versionCommand("console");
//---probabilities----------------------------------------------------------------------------
                } else if (act.equalsIgnoreCase("probabilities")) {
                    toConsole("Sorry, that command isn't enabled for console usage.");
//---colour-----------------------------------------------------------------------------------
                } else if (act.equalsIgnoreCase("colour")) {
                    toConsole("Sorry, that command isn't enabled for console usage.");
//---reload-----------------------------------------------------------------------------------
                } else if (act.equalsIgnoreCase("reload")) {
                    reloadCommand("console");
                } 
            } else {
                versionCommand("console");
            }
            return true;

        }

        return true;
    }

//---PLUGIN AUXILIARY METHODS-----------------------------------------------------------------

    private void reloadCommand(String type) {
        // Re-reads config.yml from disk, dropping any unsaved in-memory changes; the type string
        // chooses between a chat reply and a log line.
        plugin.reloadConfig();
        if (type.equals("player")) {
            pm("Configuration reloaded.");
            logCmd("reload");
        } else {
            toConsole("Configuration reloaded.");
        }
    }

    /**
     * Only 'true' or 'false', in any case, is accepted; anything else is reported and nothing is
     * saved.
     */
    private void probabilitiesCommand(String[] args, String act) {
        if (args[1].equalsIgnoreCase("true")) {
            config.set("enable-probabilities", true);
            logCmd(act + " true"); // counts as admin command which should be logged if enabled in cfg
        } else if (args[1].equalsIgnoreCase("false")) {
            config.set("enable-probabilities", false);
            logCmd(act + " false");
        } else {
            pm("Invalid argument(s) supplied.");
            return;
        }
        // Echoes the argument lower-cased, so 'TRUE' prints 'true'.
        pm("Probabilities enabled: " + args[1].toLowerCase());
        // Saving writes the in-memory change to config.yml; the reload afterwards replaces the
        // configuration object, which onCommand fetches again next time.
        plugin.saveConfig();
        plugin.reloadConfig();
    }

    private void colourCommand(String[] args, String act) {
        // Matching is case-insensitive and the config key is built from the lower-cased name, but
        // replies echo args[1] as typed.
        if (colours.contains(args[1].toLowerCase())) { // is it a valid colour?
            if (args.length == 2) {  // then they want the probability for this colour
                // getInt gives 0 when the key is absent.
                pm("Probability for " + args[1] + " is " + config.getInt("colours." + args[1].toLowerCase()));
                logCmd(act + " " + args[1]);
            } else if (args.length == 3) { // they want to set the probability for this colour
                // A value below zero skips the update at the check below: -1 after a failed parse,
                // shown with a message, or a negative number the player typed, which gets no
                // message.
                int probability = -1; // stays negative when the value isn't an integer
                try {
                    probability = Integer.parseInt(args[2]);
                } catch (NumberFormatException e) {
                    pm("You did not enter an integer for the probability value.");
                }
                if (probability >= 0) {
                    config.set("colours." + args[1].toLowerCase(), probability);
                    // Echoes args[2] as typed, so '007' prints 007 while 7 is stored.
                    pm("Probability for " + args[1] + " set to " + args[2]);
                    logCmd(act + " " + args[1] + " " + probability);
                    plugin.saveConfig();
                    plugin.reloadConfig();
                }
            } else {
                // Four or more arguments land here.
                pm("Invalid argument(s) supplied.");
            }
        } else {
            pm("You entered an invalid colour.");
        }
    }

    private void spawnCommand(String[] args, String act) {
        // 0 stays after a failed parse, so the quantity > 0 test skips spawning; a zero or
        // negative number is dropped with no reply.
        int quantity = 0;
        try {
            quantity = Integer.parseInt(args[1]);
        } catch (NumberFormatException e) {
            pm("You must specify an integer for the quantity to spawn.");
        }
        if (quantity > 0) {
            // The limit comes from spawn-command-limit, and a quantity equal to it is allowed.
            if (quantity <= config.getInt("spawn-command-limit")) {
                for (int i = 0; i < quantity; i++) {
                    // quantity/(i+1) is integer division done before Math.ceil, so for quantity 4
                    // the x and z offsets are 4, 2, 1 and 1 blocks; the sheep line up on a
                    // diagonal from the player and can share a spot.
                    Location spawnLoc = player.getLocation().add(Math.ceil((quantity/(i+1))), 0, Math.ceil((quantity/(i+1))));
                    // spawnEntity fires the creature spawn event with a reason other than
                    // breeding, so SheepListener recolours these sheep too.
                    spawnLoc.getWorld().spawnEntity(spawnLoc, EntityType.SHEEP);
                }
                pm(quantity + " sheep spawned at your current location.");
                logCmd(act + " " + quantity);
            } else {
                pm("Spawn quantity exceeds limit (" + config.getInt("spawn-command-limit") + ") defined in configuration.");
            }
        }
    }

    private void versionCommand(String type) {
        if (type.equals("player")) {
            pm("Version " + plugin.pluginVersion);
            logCmd("version");
        } else {
            toConsole("Version " + plugin.pluginVersion);
        }
    }

    /**
     * Replies to the player field, so it is only meaningful on the player path, where onCommand
     * has just set that field.
     */
    private void pm(String string) {
        player.sendMessage(ChatColor.AQUA + "[ShireSheep] " + string);
    }

    private void logCmd(String string) {
        // Admin actions are logged only when log-commands is true, and are written as the command
        // the player typed, e.g. '/ssheep spawn 3'.
        if (config.getBoolean("log-commands")) {
            log.info("[ShireSheep] /ssheep " + string);
        }
    }

    private void toConsole(String string) {
        // Logs every time, unlike logCmd, which depends on log-commands.
        log.info("[ShireSheep] " + string);
    }

    /**
     * Operators pass whatever node is given. On refusal this sends its own message and raises
     * noPermission so the caller stays silent.
     */
    private Boolean permCheck(Player player, String node) {
        // The check uses the player parameter, while pm replies to the player field; both are the
        // same sender when this is called from onCommand.
        if (!player.hasPermission(node) && !player.isOp()) {
            pm("Sorry, you don't have permission to do that!");
            noPermission = true;
            return false;
        } else {
            return true;
        }
    }

}
