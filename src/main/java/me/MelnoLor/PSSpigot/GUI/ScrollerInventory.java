/*
 * Splits a list of items into 54-slot inventories that share one title, opens the first for the
 * player, and stores the pager under the player's name in users. A click handler then looks the
 * pager up and calls turn, which moves currpage and reopens another page; a later getInstance for
 * the same player replaces the earlier pager.
 */
package me.MelnoLor.PSSpigot.GUI;

import java.util.ArrayList;
import java.util.HashMap;

import me.MelnoLor.PSSpigot.Main;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * A paged inventory: 45 items a page, the previous and next page items in the bottom row. Each
 * player's pages are kept for GUIEvents.
 */
public class ScrollerInventory {

	public static final int PAGE_SIZE = 45;
	public static final int PREVIOUS_SLOT = 45;
	public static final int NEXT_SLOT = 53;

	public static HashMap<String, ScrollerInventory> users = new HashMap<>();

	public ArrayList<Inventory> pages = new ArrayList<>();
	public int currpage = 0;

	private ScrollerInventory(ArrayList<ItemStack> items, String name) {
		Main plugin = Main.getPlugin(Main.class);
		// The i == 0 test makes an empty list still give one page. For example, 100 items give
		// pages starting at 0, 45 and 90, and the last page holds items 90 to 99.
		for (int i = 0; i == 0 || i < items.size(); i += PAGE_SIZE) {
			Inventory page = plugin.getServer().createInventory(null, 54, name);
			for (int slot = 0; slot < PAGE_SIZE && i + slot < items.size(); slot++) {
				page.setItem(slot, items.get(i + slot));
			}
			page.setItem(PREVIOUS_SLOT, button("§ePrevious page"));
			page.setItem(NEXT_SLOT, button("§eNext page"));
			pages.add(page);
		}
	}

	private static ItemStack button(String name) {
		ItemStack item = new ItemStack(Material.ARROW, 1);
		ItemMeta meta = item.getItemMeta();
		meta.setDisplayName(name);
		item.setItemMeta(meta);
		return item;
	}

	public static ScrollerInventory getInstance(ArrayList<ItemStack> items, String name, Player p) {
		ScrollerInventory inventory = new ScrollerInventory(items, name);
		users.put(p.getName(), inventory);
		p.openInventory(inventory.pages.get(0));
		return inventory;
	}

	// Opens the page that lies step pages away, when there is one
	public void turn(Player p, int step) {
		// A step that would land before page 0 or past the last page does nothing, so the arrows
		// on the first and last pages are inert.
		if (currpage + step >= 0 && currpage + step < pages.size()) {
			currpage += step;
			p.openInventory(pages.get(currpage));
		}
	}
}
