/* Stand-in for the Bukkit 1.12.2 API: owner of an inventory. */
package org.bukkit.inventory;

public interface InventoryHolder {
    Inventory getInventory();
}
