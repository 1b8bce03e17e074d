/* Stand-in for the Bukkit 1.12.2 API: an open inventory window. */
package org.bukkit.inventory;

public abstract class InventoryView {
    public abstract Inventory getTopInventory();
    public String getTitle() {
        return getTopInventory().getTitle();
    }
}
