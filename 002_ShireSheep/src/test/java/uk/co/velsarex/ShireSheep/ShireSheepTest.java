/*
 * Drives the plug-in against a local update site that reports 2.1.4, with the JVM's HTTP proxy
 * pointed at that site. setUp loads the plug-in into a fresh temporary server folder with no
 * config, so each test starts from the defaults. Commands go through Server.dispatch, replies are
 * read from the sender's messages, and settings are read from config.yml. Whenever the executor
 * returns false, Command.execute sends the usage line from plugin.yml, so each refusal here is
 * followed by USAGE.
 */
package uk.co.velsarex.ShireSheep;

import static org.hamcrest.CoreMatchers.containsString;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThat;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.entity.Sheep;
import org.bukkit.event.entity.CreatureSpawnEvent.SpawnReason;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpServer;

import standin.UpdateSite;

/**
 * Part 002 (v2.1.4) loaded from its own plugin.yml by the stand-in server, with the update site on
 * this machine.
 */
public class ShireSheepTest {

    private static final String TAG = ChatColor.AQUA + "[ShireSheep] ";
    private static final String USAGE = "/ssheep [version | probabilities <true|false> | colour <colour> <weight>]";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private HttpServer site;
    private Server server;
    private Player player;

    @Before
    public void setUp() throws Exception {
        // Port 0 picks a free port, which is read back below for the proxy setting; the site's
        // output goes to standard output and is not checked.
        site = UpdateSite.start(0, "2.1.4", System.out);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(site.getAddress().getPort()));
        server = new Server(folder.getRoot());
        server.load(getClass().getClassLoader());
        player = new Player("alice", new Location(server.world, 0, 64, 0));
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        site.stop(0);
    }

    private String config() throws IOException {
        return Files.readString(new File(folder.getRoot(), "plugins/ShireSheep/config.yml").toPath());
    }

    @Test
    public void enablesWritesDefaultsAndRecoloursNaturalAndBredSheep() throws Exception {
        // Both spawns are queued. Here the bred sheep is recoloured as well, and stop runs first
        // so that both events have fired.
        Sheep natural = server.world.spawn(new Location(server.world, 0, 64, 0), SpawnReason.NATURAL);
        Sheep bred = server.world.spawn(new Location(server.world, 0, 64, 0), SpawnReason.BREEDING);
        server.stop();
        assertNotNull(natural.getColor());
        assertNotNull(bred.getColor());
        assertThat(config(), containsString("enable-probabilities: false"));
        // The colours section is nested two spaces deep, with each colour defaulting to weight 1.
        assertThat(config(), containsString("  light_blue: 1"));
    }

    // --- /ssheep ---------------------------------------------------------------------------------

    @Test
    public void versionNeedsItsNode() throws Exception {
        player.permissions.add("ssheep.version");
        server.dispatch(player, "ssheep version");
        server.dispatch(player, "ssheep");
        // Bare ssheep replies like ssheep version, and both need only the version node.
        assertEquals(Arrays.asList(TAG + "Version 2.1.4", TAG + "Version 2.1.4"), player.messages);
    }

    @Test
    public void probabilitiesAreSaved() throws Exception {
        player.permissions.add("ssheep.config.probabilities");
        server.dispatch(player, "ssheep probabilities true");
        // Exactly one reply, which shows that a successful command sends no usage line.
        assertEquals(Arrays.asList(TAG + "Probabilities enabled: true"), player.messages);
        assertThat(config(), containsString("enable-probabilities: true"));
        server.dispatch(player, "ssheep probabilities false");
        assertThat(config(), containsString("enable-probabilities: false"));
    }

    @Test
    public void colourWeightIsSaved() throws Exception {
        // As op, the player passes the colours permission without the node.
        player.setOp(true);
        server.dispatch(player, "ssheep colour red 7");
        assertEquals(Arrays.asList(TAG + "Colour probability for red changed to 7."), player.messages);
        assertThat(config(), containsString("  red: 7"));
    }

    @Test
    public void consoleIsTurnedAway() {
        CommandSender console = new CommandSender();
        server.dispatch(console, "ssheep version");
        // A plain CommandSender is the console. It is refused even for version, and the tagged
        // reply lands in its own message list.
        assertEquals(Arrays.asList(TAG + "Commands must be ran by a player."), console.messages);
    }

    // --- the rules the commands rest on: each refusal is followed by the usage line ----------------

    @Test
    public void refusedPermissionNamesTheNode() throws Exception {
        server.dispatch(player, "ssheep colour red 3");
        // The refusal names the missing node after an italic code, and the usage line follows
        // because the executor returned false. The weight stays 1.
        assertEquals(Arrays.asList(TAG + "No permission." + ChatColor.ITALIC + " Node: ssheep.config.colours", USAGE),
                player.messages);
        assertThat(config(), containsString("  red: 1"));
    }

    @Test
    public void badArgumentsChangeNothing() throws Exception {
        player.setOp(true);
        // A missing weight, a non-integer weight and an unknown colour each get their own reason
        // plus the usage line, and none of them changes the saved weight.
        server.dispatch(player, "ssheep colour red");
        server.dispatch(player, "ssheep colour red lots");
        server.dispatch(player, "ssheep colour mauve 3");
        assertEquals(Arrays.asList(TAG + "Invalid command arguments!", USAGE,
                TAG + "You did not enter an integer for the probability value.", USAGE,
                TAG + "Invalid colour.", USAGE), player.messages);
        assertThat(config(), containsString("  red: 1"));
    }
}
