/*
 * Builds a 45-slot menu from the Main.PSelect entries, one item each with its configured material,
 * name and lore, plus a line saying whether its file already sits in the plugins folder. Installed
 * entries get a glint through addGlow. The static pselect map ties each item's position to the
 * entry's file name and is cleared on every build.
 */
package me.MelnoLor.PSSpigot.GUI;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import me.MelnoLor.PSShare.PSelect;
import me.MelnoLor.PSSpigot.Main;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class PSelectGUI {

	public static HashMap<Integer, String> pselect = new HashMap<>();
	private Main plugin = Main.getPlugin(Main.class);

	/**
	 * matchMaterial ignores case, so "diamond" resolves to DIAMOND; an unknown name falls back to
	 * STONE.
	 */
	public Material isItem(String mat) {
		Material matched = Material.matchMaterial(mat);
		if (matched != null) {
			return matched;
		}

		return Material.STONE;
	}

	public void createinventory(Player p) {

		pselect.clear();
		
		Inventory i = plugin.getServer().createInventory(null, 45,
				Main.config.get("PSelectGUIName").replaceAll("&", "§"));

		int slots = 0;
		boolean in = false;

		for (PSelect plugins : Main.PSelect) {
			in = false;
			ItemStack item = new ItemStack(isItem(plugins.getItemMaterial()));
			ItemMeta meta = item.getItemMeta();

			ArrayList<String> newlore = new ArrayList<>();

			for (String oldstring : plugins.getLore()) {
				newlore.add(oldstring.replace("&", "§"));
			}

			// Two blank lines set the install status apart from the entry's own lore.
			newlore.add(" ");
			newlore.add(" ");

			// A relative path, resolved against the server process's working directory.
			File file = new File("plugins/" + plugins.getFileName());

			if (file.exists()) {
				in = true;
				newlore.add(Main.config.get("PSelectInstaled").replaceAll("&", "§"));
			} else {
				newlore.add(Main.config.get("PSelectNotInstaled").replaceAll("&", "§"));
			}

			meta.setLore(newlore);
			meta.setDisplayName(plugins.getItemName().replaceAll("&", "§"));
			item.setItemMeta(meta);

			if (in) {
				i.addItem(addGlow(item));
			} else {
				i.addItem(item);
			}
			
			// Keyed by position among added items, which matches the slot while each item takes a
			// new slot.
			pselect.put(slots, plugins.getFileName());
			
			slots++;
		}

		p.openInventory(i);
	}


	// Adds a hidden enchantment so the item shows the enchantment glint
	public static ItemStack addGlow(ItemStack item) {
		ItemMeta meta = item.getItemMeta();
		meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
		// Level 0 is outside the normal range, hence the true flag that lifts the level limit;
		// HIDE_ENCHANTS keeps the enchantment line out of the tooltip while the glint remains.
		meta.addEnchant(Enchantment.DURABILITY, 0, true);
		item.setItemMeta(meta);
		return item;
	}

}
