// Stand-in for Bukkit's chat colours: the codes that the plug-ins put in front of their messages.
package org.bukkit;

public enum ChatColor {
    /**
     * Bukkit has many more codes.
     */
    AQUA('b'), ITALIC('o');

    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "\u00A7" + code;
    }
}
