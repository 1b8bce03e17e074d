/* Stand-in for the Bukkit 1.12.2 API: enchantments (only the one the project uses). */
package org.bukkit.enchantments;

public abstract class Enchantment {
    public static final Enchantment DURABILITY = new Enchantment() {
    };
}
