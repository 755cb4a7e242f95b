/*
 * Runs the ShireSheep plug-in end to end. Each test starts a local HTTP site and points the JVM's
 * HTTP proxy at it, so the plug-in's update check and statistics posts reach that site. It may
 * write config.yml into a fresh temporary server folder, then loads the plug-in from plugin.yml
 * and drives it through Server.dispatch and World.spawn. Results are read from three places: the
 * player's messages, lines captured from the minecraft logger, and config.yml on disk. Tests that
 * read a sheep's colour call server.stop first, because World.spawn queues the add and the spawn
 * event through the scheduler that stop shuts down.
 */
package uk.co.velsarex.ShireSheep;

import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.CoreMatchers.not;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThat;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.ChatColor;
import org.bukkit.DyeColor;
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
 * Part 001 loaded from its own plugin.yml by the stand-in server, with the update site on this
 * machine as the update and statistics server.
 */
public class ShireSheepTest {

    /**
     * ChatColor.AQUA prints as the section sign followed by b, so every message a player receives
     * starts with that colour code and then the bracketed name; console replies captured from the
     * log carry no colour code.
     */
    private static final String TAG = ChatColor.AQUA + "[ShireSheep] ";
    /**
     * Turns probabilities on and gives every colour weight 0 except red, which gets 4. The total
     * weight is then 4 and red holds all of it, so a naturally spawned sheep can only come out
     * red.
     */
    private static final String ALL_RED = "enable-probabilities: true\ncolours: {white: 0, orange: 0, magenta: 0,"
            + " light_blue: 0, yellow: 0, lime: 0, pink: 0, grey: 0, silver: 0, cyan: 0, purple: 0, blue: 0,"
            + " brown: 0, green: 0, red: 4, black: 0}\n";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * A thread-safe list, because records can be published from the plug-in's asynchronous tasks,
     * such as the statistics post, while the test reads the list.
     */
    private final List<String> log = new CopyOnWriteArrayList<String>();
    private final Handler handler = new Handler() {
        @Override
        public void publish(LogRecord record) {
            // Only the unformatted message is kept, so the asserts compare plain text that starts
            // with [ShireSheep] and has no level or timestamp.
            log.add(record.getMessage());
        }

        @Override
        public void flush() {
        }

        @Override
        public void close() {
        }
    };
    /**
     * Collects what the local site prints for each request it receives;
     * statisticsSiteGetsThePluginVersion polls it.
     */
    private final ByteArrayOutputStream posts = new ByteArrayOutputStream();
    private HttpServer site;
    private Server server;
    private Player player;

    @Before
    public void setUp() {
        // The handler is attached before enable so that lines logged during onEnable, such as the
        // update-check result, are captured.
        Logger.getLogger("minecraft").addHandler(handler);
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        site.stop(0);
        // The minecraft logger is global, so without this removal it would keep every earlier
        // test's handler.
        Logger.getLogger("minecraft").removeHandler(handler);
    }

    /** Starts the site with the latest version (none: the site is down), writes config.yml if given, and enables 001. */
    private void enable(String latest, String config) throws Exception {
        // Port 0 lets the system pick a free port, which is read back through getAddress below.
        // The autoflushing PrintStream passes each printed line on to posts.
        site = UpdateSite.start(0, latest, new PrintStream(posts, true));
        // With no latest version, the site is stopped at once but its port is still set as the
        // proxy. The plug-in's requests then fail, which is how siteDownIsLoggedAndEnablingGoesOn
        // models an outage.
        if (latest == null) {
            site.stop(0);
        }
        // These JVM-wide properties send HttpURLConnection's plain http requests through the local
        // site, so the plug-in's fixed URLs reach it. They are set before load because the update
        // check runs during enable.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(site.getAddress().getPort()));
        if (config != null) {
            writeConfig(config);
        }
        // Each test gets a new temporary folder, so config.yml is absent unless writeConfig
        // created it.
        server = new Server(folder.getRoot());
        server.load(getClass().getClassLoader());
        // The player stands where spawn places sheep; it is never registered with the server, only
        // passed to dispatch.
        player = new Player("alice", new Location(server.world, 0, 64, 0));
    }

    private File configFile() {
        return new File(folder.getRoot(), "plugins/ShireSheep/config.yml");
    }

    private void writeConfig(String config) throws IOException {
        // mkdirs is needed because the plug-in's data folder does not exist before the first
        // enable.
        configFile().getParentFile().mkdirs();
        Files.writeString(configFile().toPath(), config);
    }

    private String config() throws IOException {
        return Files.readString(configFile().toPath());
    }

    /**
     * World.spawn returns the sheep at once but queues the add and the spawn event, so the colour
     * is only read after server.stop.
     */
    private Sheep spawn(SpawnReason reason) {
        return server.world.spawn(new Location(server.world, 0, 64, 0), reason);
    }

    // --- enabling, the spawn listener, the update check and the statistics report -------------

    @Test
    public void enablesWritesDefaultsAndRecoloursNaturalSheep() throws Exception {
        // With no config file the plug-in writes its defaults. 2.2.0 is the plug-in's own version,
        // so no update box appears.
        enable("2.2.0", null);
        Sheep sheep = spawn(SpawnReason.NATURAL);
        server.stop();
        // The colour picked is not fixed here, so only its presence is checked.
        assertNotNull(sheep.getColor());
        assertThat(config(), containsString("enable-probabilities: false"));
        assertThat(config(), containsString("log-commands: false"));
        assertThat(config(), containsString("spawn-command-limit: 25"));
        // The two-space indent shows that colours is a nested section, because
        // FileConfiguration.set splits colours.light_blue at the dot and saves in block style.
        // Colours default to weight 1, as red: 1 in later tests also shows.
        assertThat(config(), containsString("  light_blue: 1"));
    }

    @Test
    public void allWeightOnOneColourGivesThatColour() throws Exception {
        enable("2.2.0", ALL_RED);
        Sheep sheep = spawn(SpawnReason.NATURAL);
        server.stop();
        // Red has weight 4 out of a total of 4, so it is the only possible pick.
        assertEquals(DyeColor.RED, sheep.getColor());
    }

    @Test
    public void bredSheepKeepsItsColour() throws Exception {
        enable("2.2.0", null);
        Sheep sheep = spawn(SpawnReason.BREEDING);
        server.stop();
        // A breeding spawn is left alone, and the colour stays null.
        assertNull(sheep.getColor());
    }

    @Test
    public void newerVersionShowsTheUpdateBox() throws Exception {
        // Worked case: 2.10 against 2.2.0 splits into 2,10 and 2,2,0. The first parts tie and 10 >
        // 2, so the site's version counts as newer, even though the text 2.10 sorts before 2.2.0.
        enable("2.10", null);
        assertTrue(log.contains("[ShireSheep] *   Update available! Go to this URL:   *"));
    }

    @Test
    public void sameVersionIsUpToDate() throws Exception {
        // 2.2 has no third part, which counts as 0, so it equals 2.2.0 and the up-to-date line is
        // logged.
        enable("2.2", null);
        assertTrue(log.contains("[ShireSheep] Your version of ShireSheep is up to date, well done! :D"));
    }

    @Test
    public void siteDownIsLoggedAndEnablingGoesOn() throws Exception {
        enable(null, null);
        // The failure is logged, not thrown. The plug-in still enables and answers the console's
        // version command, whose reply goes to the log.
        assertTrue(log.contains("[ShireSheep] Error reading data from update checking server"));
        server.dispatch(new CommandSender(), "ssheep version");
        assertTrue(log.contains("[ShireSheep] Version 2.2.0"));
    }

    @Test
    public void statisticsSiteGetsThePluginVersion() throws Exception {
        enable("2.2.0", null);
        // The statistics post runs on an asynchronous timer with no initial delay. The loop
        // therefore polls every 100 ms for up to about 10 seconds and stops as soon as the version
        // appears; if it never does, the assert below fails.
        for (int i = 0; i < 100 && !posts.toString().contains("version=2.2.0"); i++) {
            Thread.sleep(100);
        }
        // The site echoes the method, the statistics URL and the form body. The server value
        // depends on the server, so the match stops at server=.
        assertThat(posts.toString(), containsString("POST http://mcstats.org/plugin/ShireSheep version=2.2.0&server="));
    }

    // --- /ssheep for a player -------------------------------------------------------------------

    @Test
    public void versionNeedsItsNode() throws Exception {
        enable("2.2.0", null);
        // Only the version node is granted and the player is not op. Bare ssheep gives the same
        // reply as ssheep version.
        player.permissions.add("ssheep.version");
        server.dispatch(player, "ssheep version");
        server.dispatch(player, "ssheep");
        assertEquals(Arrays.asList(TAG + "Version 2.2.0", TAG + "Version 2.2.0"), player.messages);
    }

    @Test
    public void probabilitiesAreSavedAndAdminCommandsLogged() throws Exception {
        // A partial config that only turns log-commands on, so admin commands go to the log.
        enable("2.2.0", "log-commands: true\n");
        player.permissions.add("ssheep.config.probabilities");
        // Upper-case TRUE is accepted and echoed as true. The value is on disk right after
        // dispatch, before any stop.
        server.dispatch(player, "ssheep probabilities TRUE");
        assertEquals(TAG + "Probabilities enabled: true", player.messages.get(0));
        assertThat(config(), containsString("enable-probabilities: true"));
        // The logged command carries true, not the typed TRUE.
        assertTrue(log.contains("[ShireSheep] /ssheep probabilities true"));
        server.dispatch(player, "ssheep probabilities false");
        assertThat(config(), containsString("enable-probabilities: false"));
    }

    @Test
    public void colourWeightIsReadAndSet() throws Exception {
        enable("2.2.0", null);
        player.permissions.add("ssheep.config.colours");
        // With no weight the command reads the current one, default 1. Red is echoed as typed but
        // saved under the key red, so colour names match regardless of case.
        server.dispatch(player, "ssheep colour red");
        server.dispatch(player, "ssheep colour Red 7");
        server.dispatch(player, "ssheep colour blue 4");
        assertEquals(Arrays.asList(TAG + "Probability for red is 1", TAG + "Probability for Red set to 7",
                TAG + "Probability for blue set to 4"), player.messages);
        assertThat(config(), containsString("  red: 7"));
        assertThat(config(), containsString("  blue: 4"));
    }

    @Test
    public void spawnMakesRecolouredSheepNearThePlayer() throws Exception {
        enable("2.2.0", null);
        // As op, the player passes the spawn command's permission check with no node granted.
        player.setOp(true);
        server.dispatch(player, "ssheep spawn 3");
        // Stopping lets the three queued spawn events run before the loop reads the colours. The
        // world holds only these three sheep, since nothing else spawned in this test.
        server.stop();
        assertEquals(TAG + "3 sheep spawned at your current location.", player.messages.get(0));
        assertEquals(3, server.world.sheep.size());
        for (Sheep sheep : server.world.sheep) {
            assertNotNull(sheep.getColor());
        }
    }

    @Test
    public void reloadRereadsConfigForTheListener() throws Exception {
        enable("2.2.0", null);
        player.permissions.add("ssheep.reload");
        // The file is replaced while the plug-in runs, so only reload can bring ALL_RED in; the
        // red result shows that the listener uses the reloaded settings.
        writeConfig(ALL_RED);
        server.dispatch(player, "ssheep reload");
        Sheep sheep = spawn(SpawnReason.NATURAL);
        server.stop();
        assertEquals(TAG + "Configuration reloaded.", player.messages.get(0));
        assertEquals(DyeColor.RED, sheep.getColor());
    }

    // --- the rules the player's commands rest on ------------------------------------------------

    @Test
    public void refusedPermissionIsSaidOnce() throws Exception {
        enable("2.2.0", null);
        // The player has no node and is not op. The refusal is a single message with no usage
        // line, and red keeps its default weight.
        server.dispatch(player, "ssheep colour red 3");
        assertEquals(Arrays.asList(TAG + "Sorry, you don't have permission to do that!"), player.messages);
        assertThat(config(), containsString("  red: 1"));
    }

    @Test
    public void badValuesChangeNothing() throws Exception {
        enable("2.2.0", null);
        player.setOp(true);
        // 26 is one over the default spawn-command-limit of 25. Each bad value gets one message,
        // nothing is spawned or saved, and the unknown colour adds no key.
        server.dispatch(player, "ssheep spawn 26");
        server.dispatch(player, "ssheep colour red lots");
        server.dispatch(player, "ssheep colour mauve 3");
        assertEquals(Arrays.asList(TAG + "Spawn quantity exceeds limit (25) defined in configuration.",
                TAG + "You did not enter an integer for the probability value.",
                TAG + "You entered an invalid colour."), player.messages);
        assertTrue(server.world.sheep.isEmpty());
        assertThat(config(), containsString("  red: 1"));
        assertThat(config(), not(containsString("mauve")));
    }

    // --- /ssheep from the console ---------------------------------------------------------------

    @Test
    public void consoleRunsVersionAndReloadOnly() throws Exception {
        enable("2.2.0", null);
        CommandSender console = new CommandSender();
        // Clearing drops the lines logged during enable, so the list holds only the five replies,
        // in dispatch order.
        log.clear();
        for (String line : new String[] { "ssheep version", "ssheep", "ssheep reload", "ssheep probabilities true", "ssheep colour red 3" }) {
            server.dispatch(console, line);
        }
        assertEquals(Arrays.asList("[ShireSheep] Version 2.2.0", "[ShireSheep] Version 2.2.0",
                "[ShireSheep] Configuration reloaded.",
                "[ShireSheep] Sorry, that command isn't enabled for console usage.",
                "[ShireSheep] Sorry, that command isn't enabled for console usage."), log);
        // The refused probabilities command left the default false on disk.
        assertThat(config(), containsString("enable-probabilities: false"));
    }
}
