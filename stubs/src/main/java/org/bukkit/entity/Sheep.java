// Stand-in for Bukkit's Sheep. A new sheep has no colour until one is set.
package org.bukkit.entity;

import org.bukkit.DyeColor;
import org.bukkit.Location;

public class Sheep {

    private final Location location;
    private volatile DyeColor color;

    public Sheep(Location location) {
        this.location = location;
    }

    public DyeColor getColor() {
        return color;
    }

    public void setColor(DyeColor color) {
        this.color = color;
        // Bukkit's setColor prints nothing; this one does.
        System.out.println("The sheep at " + location + " is now " + color);
    }
}
