/* Stand-in for the Bukkit 1.12.2 API: an item's name, lore, enchantments and flags. */
package org.bukkit.inventory.meta;

import java.util.List;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;

public interface ItemMeta {
    String getDisplayName();
    void setDisplayName(String name);
    List<String> getLore();
    void setLore(List<String> lore);
    boolean addEnchant(Enchantment ench, int level, boolean ignoreLevelRestriction);
    boolean hasEnchants();
    void addItemFlags(ItemFlag... flags);
}
