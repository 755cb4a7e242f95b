// Stand-in for Bukkit's entity types: only sheep are known here.
package org.bukkit.entity;

public enum EntityType {
    SHEEP
}
