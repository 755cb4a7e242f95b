// Stand-in for Bukkit's CreatureSpawnEvent: a sheep has spawned, for a reason.
package org.bukkit.event.entity;

import org.bukkit.entity.EntityType;
import org.bukkit.entity.Sheep;

public class CreatureSpawnEvent {

    public enum SpawnReason {
        NATURAL, BREEDING, CUSTOM
    }

    private final Sheep entity;
    private final SpawnReason reason;

    public CreatureSpawnEvent(Sheep entity, SpawnReason reason) {
        this.entity = entity;
        this.reason = reason;
    }

    public Sheep getEntity() {
        return entity;
    }

    /**
     * Always SHEEP here; Bukkit gives the spawned creature's type.
     */
    public EntityType getEntityType() {
        return EntityType.SHEEP;
    }

    public SpawnReason getSpawnReason() {
        return reason;
    }
}
