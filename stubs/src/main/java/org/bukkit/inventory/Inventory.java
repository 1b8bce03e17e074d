/* Stand-in for the Bukkit 1.12.2 API: an inventory of item slots. */
package org.bukkit.inventory;

import java.util.HashMap;

public interface Inventory {
    int getSize();
    String getName();
    String getTitle();
    ItemStack getItem(int index);
    void setItem(int index, ItemStack item);
    HashMap<Integer, ItemStack> addItem(ItemStack... items);
}
