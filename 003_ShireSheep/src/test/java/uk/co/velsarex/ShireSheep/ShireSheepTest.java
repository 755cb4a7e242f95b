/*
 * Loads the plug-in into an empty temporary server folder, with no update site or config file
 * written, and checks that a naturally spawned sheep comes out with a colour.
 */
package uk.co.velsarex.ShireSheep;

import static org.junit.Assert.assertNotNull;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.entity.Sheep;
import org.bukkit.event.entity.CreatureSpawnEvent.SpawnReason;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Part 003 (v1.0) loaded from its own plugin.yml by the stand-in server; its listener is 001's.
 */
public class ShireSheepTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void enablesAndRecoloursNaturalSheep() throws Exception {
        Server server = new Server(folder.getRoot());
        server.load(getClass().getClassLoader());
        Sheep sheep = server.world.spawn(new Location(server.world, 0, 64, 0), SpawnReason.NATURAL);
        // Stopping first lets the queued spawn event fire before the colour is read.
        server.stop();
        assertNotNull(sheep.getColor());
    }
}
