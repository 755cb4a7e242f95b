// Stand-in for Bukkit's World: it keeps the sheep spawned in it and tells the plug-ins of each spawn,
// on the server's main thread.
package org.bukkit;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.entity.EntityType;
import org.bukkit.entity.Sheep;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.event.entity.CreatureSpawnEvent.SpawnReason;

public class World {

    private final Server server;
    public final List<Sheep> sheep = new CopyOnWriteArrayList<Sheep>();

    public World(Server server) {
        this.server = server;
    }

    /** Only sheep are known here. */
    public Sheep spawnEntity(Location location, EntityType type) {
        // The type is ignored; Bukkit spawns the type asked for.
        return spawn(location, SpawnReason.CUSTOM);
    }

    public Sheep spawn(Location location, SpawnReason reason) {
        Sheep spawned = new Sheep(location);
        server.getScheduler().runOnMainThread(() -> {
            sheep.add(spawned);
            System.out.println("A sheep spawned at " + location + " (" + reason + ")");
            server.getPluginManager().callEvent(new CreatureSpawnEvent(spawned, reason));
        });
        return spawned;
    }
}
