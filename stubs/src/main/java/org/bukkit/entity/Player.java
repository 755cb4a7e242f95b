// Stand-in for Bukkit's Player: a name, an operator flag, the permission nodes granted to it and a
// location.
package org.bukkit.entity;

import java.util.HashSet;
import java.util.Set;

import org.bukkit.Location;
import org.bukkit.command.CommandSender;

public class Player extends CommandSender {

    private final String name;
    private final Location location;
    private boolean op;
    public final Set<String> permissions = new HashSet<String>();

    public Player(String name, Location location) {
        this.name = name;
        this.location = location;
    }

    public String getDisplayName() {
        return name;
    }

    public boolean isOp() {
        return op;
    }

    public void setOp(boolean op) {
        this.op = op;
    }

    public boolean hasPermission(String node) {
        // Op is ignored; in Bukkit an op holds unset nodes.
        return permissions.contains(node);
    }

    /** A copy, since callers move it. */
    public Location getLocation() {
        return location.clone();
    }

    @Override
    public void sendMessage(String message) {
        messages.add(message);
        System.out.println("[to " + name + "] " + message);
    }
}
