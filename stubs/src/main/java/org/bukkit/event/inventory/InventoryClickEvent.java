/* Stand-in for the Bukkit 1.12.2 API: a click in an open inventory window. */
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent {
    private final InventoryView view;
    private final HumanEntity who;
    private final int rawSlot;
    private boolean cancelled;

    /** Stand-in only: the server stand-in builds the event (the real constructor differs). */
    public InventoryClickEvent(InventoryView view, HumanEntity who, int rawSlot) {
        this.view = view;
        this.who = who;
        this.rawSlot = rawSlot;
    }

    public HumanEntity getWhoClicked() {
        return who;
    }

    public Inventory getInventory() {
        return view.getTopInventory();
    }

    public InventoryView getView() {
        return view;
    }

    /** The item in the clicked top-inventory slot; null if empty or outside (the player's own inventory is empty here). */
    public ItemStack getCurrentItem() {
        Inventory top = view.getTopInventory();
        return rawSlot >= 0 && rawSlot < top.getSize() ? top.getItem(rawSlot) : null;
    }

    /** Slot number within the clicked inventory: the top one, or the player's (hotbar 0-8, main 9-35). */
    public int getSlot() {
        int size = view.getTopInventory().getSize();
        if (rawSlot < size) return rawSlot;
        int r = rawSlot - size;
        return r < 27 ? r + 9 : r - 27;
    }

    public int getRawSlot() {
        return rawSlot;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancel) {
        cancelled = cancel;
    }
}
