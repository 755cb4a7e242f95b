/*
 * Checks in one test that the plug-in logs the update box when the local site reports a newer
 * version, and that it still recolours a natural sheep. The log handler, the site and the proxy
 * properties are set up before load, because the update-check result is logged during enable.
 */
package uk.co.velsarex.ShireSheep;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.entity.Sheep;
import org.bukkit.event.entity.CreatureSpawnEvent.SpawnReason;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpServer;

import standin.UpdateSite;

/**
 * Part 004 (v1.1.0) loaded from its own plugin.yml by the stand-in server, with the update site on
 * this machine giving a newer version; its listener is 001's.
 */
public class ShireSheepTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void enablesShowsTheUpdateBoxAndRecoloursNaturalSheep() throws Exception {
        // A thread-safe list, because records may be published from threads other than the test's.
        List<String> log = new CopyOnWriteArrayList<String>();
        Handler handler = new Handler() {
            @Override
            public void publish(LogRecord record) {
                log.add(record.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        };
        Logger.getLogger("minecraft").addHandler(handler);
        // Worked case: 1.2.0 against the plug-in's 1.1.0 ties at 1, then 2 > 1, so the site's
        // version is newer.
        HttpServer site = UpdateSite.start(0, "1.2.0", System.out);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(site.getAddress().getPort()));
        Server server = new Server(folder.getRoot());
        server.load(getClass().getClassLoader());
        Sheep sheep = server.world.spawn(new Location(server.world, 0, 64, 0), SpawnReason.NATURAL);
        // Stopping the server lets the queued spawn event run. The site and the handler on the
        // global minecraft logger are torn down before the asserts, so a failing assert leaves
        // neither behind.
        server.stop();
        site.stop(0);
        Logger.getLogger("minecraft").removeHandler(handler);
        assertTrue(log.contains("[ShireSheep] *   Update available! Go to this URL:   *"));
        assertNotNull(sheep.getColor());
    }
}
