/* Stand-in for the Bukkit 1.12.2 API: the item types the project uses. */
package org.bukkit;

public enum Material {
    AIR, STONE, GRASS, TNT, ARROW, DIAMOND, REDSTONE, WATCH, COMPASS, BEACON, COMMAND,
    STAINED_GLASS_PANE, EMERALD_BLOCK, REDSTONE_BLOCK;

    public static Material getMaterial(String name) {
        if (name == null) return null;
        try {
            return valueOf(name);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public static Material matchMaterial(String name) {
        if (name == null) return null;
        String n = name.trim().toUpperCase(java.util.Locale.ROOT);
        if (n.startsWith("MINECRAFT:")) n = n.substring(10);
        // Numeric item IDs match nothing here, unlike Bukkit 1.12, which accepts them.
        return getMaterial(n.replaceAll("[\\s-]+", "_"));
    }
}
