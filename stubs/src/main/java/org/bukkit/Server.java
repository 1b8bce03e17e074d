/* Stand-in for the Bukkit 1.12.2 API: the server the plug-in talks to. */
package org.bukkit;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.messaging.Messenger;

public interface Server {
    Messenger getMessenger();
    PluginManager getPluginManager();
    Inventory createInventory(InventoryHolder owner, int size, String title);
}
