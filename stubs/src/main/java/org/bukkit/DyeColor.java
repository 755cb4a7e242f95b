// Stand-in for Bukkit's dye colours, in Bukkit 1.12's order.
package org.bukkit;

public enum DyeColor {
    WHITE, ORANGE, MAGENTA, LIGHT_BLUE, YELLOW, LIME, PINK, GRAY,
    SILVER, CYAN, PURPLE, BLUE, BROWN, GREEN, RED, BLACK
}
