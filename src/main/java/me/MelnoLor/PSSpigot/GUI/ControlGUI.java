/*
 * Builds the chest menus a player uses to manage their own server: a 45-slot control menu whose
 * buttons depend on whether the MySQL store has an entry for the player and whether a ping to that
 * entry's port answers "OFFLINE", and a 27-slot menu listing the rows of the PS_Sync table. Every
 * configured display string has & turned into the § formatting sign. The static usedslots map is
 * rebuilt on each templates menu so that a clicked position can be looked up as a template name.
 */
package me.MelnoLor.PSSpigot.GUI;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

import me.MelnoLor.PSSpigot.Listener.Pinger;
import me.MelnoLor.PSSpigot.Main;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class ControlGUI {

	private Main plugin = Main.getPlugin(Main.class);

	/**
	 * Key is the running item count from TemplatesGUI and value is that row's TEMPLATE column; it
	 * is cleared at the start of each build.
	 */
	public static HashMap<Integer, String> usedslots = new HashMap<>();

	public void ControllGUI(Player p) {

		Inventory i = plugin.getServer().createInventory(null, 45,
				Main.config.get("ControlGUIName").replaceAll("&", "§"));

		// If playerExists throws, this stays false and the code falls into the branch that expects
		// an existing server.
		boolean playerHasNoPs = false;

		try {

			if (plugin.getMySQL().playerExists(p.getName())) {
				playerHasNoPs = false;
			} else {
				playerHasNoPs = true;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		// With no stored entry the menu holds only a create button in slot 22, the centre of the
		// 5x9 grid.
		if (playerHasNoPs) {
			ItemStack create = new ItemStack(Material.BEACON, 1);
			ItemMeta createMeta = create.getItemMeta();
			createMeta.setDisplayName(Main.config.get("CreatePS").replaceAll("&", "§"));
			create.setItemMeta(createMeta);

			i.setItem(22, create);
		} else {

			// The offline menu shows only status, start and delete; the online menu below adds
			// stop, kill, join and live status instead.
			if ("OFFLINE".equals(Pinger.getMOTD(Main.ip, plugin.getMySQL().getPort(p.getName())))) {

				ItemStack status = new ItemStack(Material.WATCH, 1);
				ItemMeta statusMeta = status.getItemMeta();
				statusMeta.setDisplayName("§e§lStatus");

				ArrayList<String> lore = new ArrayList<>();
				lore.add("§eExpire: Click me :)");

				statusMeta.setLore(lore);

				status.setItemMeta(statusMeta);

				i.setItem(13, status);

				ItemStack start = new ItemStack(Material.DIAMOND, 1);
				ItemMeta startMeta = start.getItemMeta();
				startMeta.setDisplayName(Main.config.get("StartPS").replaceAll("&", "§"));
				start.setItemMeta(startMeta);

				i.setItem(22, start);

				ItemStack delete = new ItemStack(Material.TNT, 1);
				ItemMeta deleteMeta = delete.getItemMeta();
				deleteMeta.setDisplayName(Main.config.get("DeletePS").replaceAll("&", "§"));
				delete.setItemMeta(deleteMeta);

				i.setItem(31, delete);

			} else {

				// Looked up once so that both pings and the status lore use the same port.
				int port = plugin.getMySQL().getPort(p.getName());

				ItemStack status = new ItemStack(Material.WATCH, 1);
				ItemMeta statusMeta = status.getItemMeta();
				statusMeta.setDisplayName(Main.config.get("StatusPS").replaceAll("&", "§"));

				ArrayList<String> lore = new ArrayList<>();
				lore.add("§eOnline: " + Pinger.getONLINE(Main.ip, port));
				lore.add("§eMotd: " + Pinger.getMOTD(Main.ip, port));
				lore.add("§eExpire: Click me :)");

				statusMeta.setLore(lore);

				status.setItemMeta(statusMeta);

				i.setItem(13, status);

				ItemStack stop = new ItemStack(Material.REDSTONE, 1);
				ItemMeta stopMeta = stop.getItemMeta();
				stopMeta.setDisplayName(Main.config.get("StopPS").replaceAll("&", "§"));
				stop.setItemMeta(stopMeta);

				i.setItem(22, stop);

				ItemStack kill = new ItemStack(Material.REDSTONE_BLOCK, 1);
				ItemMeta killMeta = kill.getItemMeta();
				killMeta.setDisplayName(Main.config.get("KillPS").replaceAll("&", "§"));
				kill.setItemMeta(killMeta);

				i.setItem(21, kill);

				ItemStack join = new ItemStack(Material.COMPASS, 1);
				ItemMeta joinMeta = join.getItemMeta();
				joinMeta.setDisplayName(Main.config.get("JoinPS").replaceAll("&", "§"));
				join.setItemMeta(joinMeta);

				i.setItem(23, join);

				ItemStack delete = new ItemStack(Material.TNT, 1);
				ItemMeta deleteMeta = delete.getItemMeta();
				deleteMeta.setDisplayName(Main.config.get("DeletePS").replaceAll("&", "§"));
				delete.setItemMeta(deleteMeta);

				i.setItem(31, delete);

				// Boolean.valueOf gives true only for "true" in any case, so a missing or misspelt
				// setting hides the selector button.
				if (Boolean.valueOf(Main.config.get("EnablePSelect"))) {
					if (Main.issps) {
						ItemStack pselector = new ItemStack(Material.COMMAND, 1);
						ItemMeta pselectorMeta = pselector.getItemMeta();
						pselectorMeta.setDisplayName(Main.config.get("PSelectItemName").replaceAll("&", "§"));
						pselector.setItemMeta(pselectorMeta);

						i.setItem(44, pselector);
					}
				}

			}

		}

		// Fill every remaining empty slot with a blank glass pane
		for (int r = 0; r < 45; r++) {

			// A fresh pane is made for each slot, but only null slots receive one, so the buttons
			// placed above are kept.
			ItemStack empty = new ItemStack(Material.STAINED_GLASS_PANE, 1);
			ItemMeta emptyMeta = empty.getItemMeta();
			emptyMeta.setDisplayName(" ");
			empty.setItemMeta(emptyMeta);

			if (i.getItem(r) == null) {
				i.setItem(r, empty);
			}

		}

		p.openInventory(i);
	}

	public Material isMaterial(String mats) {

		// getMaterial matches the exact enum name, so "DIAMOND" gives DIAMOND while "diamond" or
		// an unknown name falls back to GRASS.
		Material mat = Material.getMaterial(mats);

		if (mat == null) {
			return Material.GRASS;
		} else {
			return mat;
		}

	}

	public void TemplatesGUI(Player p) throws SQLException, Exception {
		int slots = 0;

		Inventory i = plugin.getServer().createInventory(null, 27,
				Main.config.get("TemplatesGUIName").replaceAll("&", "§"));

		// Each row becomes one item, with the ITEM column choosing the icon through isMaterial and
		// NAME giving the display name.
		PreparedStatement ps = plugin.getMySQL().getConnection().prepareStatement("SELECT * FROM PS_Sync");
		ResultSet rs = ps.executeQuery();
		// Cleared before reading so entries from an earlier build cannot point at templates that
		// no longer match.
		usedslots.clear();
		while (rs.next()) {

			ItemStack template = new ItemStack(isMaterial(rs.getString("ITEM")), 1);
			ItemMeta templateMeta = template.getItemMeta();
			templateMeta.setDisplayName(rs.getString("NAME").replaceAll("&", "§"));
			template.setItemMeta(templateMeta);

			i.addItem(template);

			// addItem places into the first free slot of this fresh inventory, so while each item
			// takes its own slot the counter equals the slot it landed in.
			usedslots.put(slots, rs.getString("TEMPLATE"));

			slots++;

		}
		// Closing the statement also closes its result set under JDBC.
		ps.close();

		p.openInventory(i);
	}

}
