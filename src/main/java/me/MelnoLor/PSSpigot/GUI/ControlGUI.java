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

	public static HashMap<Integer, String> usedslots = new HashMap<>();

	public void ControllGUI(Player p) {

		Inventory i = plugin.getServer().createInventory(null, 45,
				Main.config.get("ControlGUIName").replaceAll("&", "§"));

		boolean playerHavePs = false;

		try {

			if (plugin.getMySQL().playerExists(p.getName())) {
				playerHavePs = false;
			} else {
				playerHavePs = true;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		if (playerHavePs) {
			ItemStack create = new ItemStack(Material.BEACON, 1);
			ItemMeta emptyMeta1 = create.getItemMeta();
			emptyMeta1.setDisplayName(Main.config.get("CreatePS").replaceAll("&", "§"));
			create.setItemMeta(emptyMeta1);

			i.setItem(22, create);
		} else {

			if ("OFFLINE".equals(Pinger.getMOTD(Main.ip, plugin.getMySQL().getPort(p.getName())))) {

				ItemStack status = new ItemStack(Material.WATCH, 1);
				ItemMeta emptyMeta8 = status.getItemMeta();
				emptyMeta8.setDisplayName("§e§lStatus");

				ArrayList<String> lore = new ArrayList<>();
				lore.add("§eExpire: Click me :)");

				emptyMeta8.setLore(lore);

				status.setItemMeta(emptyMeta8);

				i.setItem(13, status);

				ItemStack start = new ItemStack(Material.DIAMOND, 1);
				ItemMeta emptyMeta3 = start.getItemMeta();
				emptyMeta3.setDisplayName(Main.config.get("StartPS").replaceAll("&", "§"));
				start.setItemMeta(emptyMeta3);

				i.setItem(22, start);

				ItemStack delete = new ItemStack(Material.TNT, 1);
				ItemMeta emptyMeta6 = delete.getItemMeta();
				emptyMeta6.setDisplayName(Main.config.get("DeletePS").replaceAll("&", "§"));
				delete.setItemMeta(emptyMeta6);

				i.setItem(31, delete);

			} else {

				int port = plugin.getMySQL().getPort(p.getName());

				ItemStack status = new ItemStack(Material.WATCH, 1);
				ItemMeta emptyMeta8 = status.getItemMeta();
				emptyMeta8.setDisplayName(Main.config.get("StatusPS").replaceAll("&", "§"));

				ArrayList<String> lore = new ArrayList<>();
				lore.add("§eOnline: " + Pinger.getONLINE(Main.ip, port));
				lore.add("§eMotd: " + Pinger.getMOTD(Main.ip, port));
				lore.add("§eExpire: Click me :)");

				emptyMeta8.setLore(lore);

				status.setItemMeta(emptyMeta8);

				i.setItem(13, status);

				ItemStack stop = new ItemStack(Material.REDSTONE, 1);
				ItemMeta emptyMeta4 = stop.getItemMeta();
				emptyMeta4.setDisplayName(Main.config.get("StopPS").replaceAll("&", "§"));
				stop.setItemMeta(emptyMeta4);

				i.setItem(22, stop);

				ItemStack kill = new ItemStack(Material.REDSTONE_BLOCK, 1);
				ItemMeta emptyMeta7 = kill.getItemMeta();
				emptyMeta7.setDisplayName(Main.config.get("KillPS").replaceAll("&", "§"));
				kill.setItemMeta(emptyMeta7);

				i.setItem(21, kill);

				ItemStack join = new ItemStack(Material.COMPASS, 1);
				ItemMeta emptyMeta5 = join.getItemMeta();
				emptyMeta5.setDisplayName(Main.config.get("JoinPS").replaceAll("&", "§"));
				join.setItemMeta(emptyMeta5);

				i.setItem(23, join);

				ItemStack delete = new ItemStack(Material.TNT, 1);
				ItemMeta emptyMeta6 = delete.getItemMeta();
				emptyMeta6.setDisplayName(Main.config.get("DeletePS").replaceAll("&", "§"));
				delete.setItemMeta(emptyMeta6);

				i.setItem(31, delete);

				if (Boolean.valueOf(Main.config.get("EnablePSelect"))) {
					if (Main.issps) {
						ItemStack pslector = new ItemStack(Material.COMMAND, 1);
						ItemMeta emptyMeta9 = pslector.getItemMeta();
						emptyMeta9.setDisplayName(Main.config.get("PSelectItemName").replaceAll("&", "§"));
						pslector.setItemMeta(emptyMeta9);

						i.setItem(44, pslector);
					}
				}

			}

		}

		// Fill every remaining empty slot with a blank glass pane
		for (int r = 0; r < 45; r++) {

			ItemStack empty = new ItemStack(Material.STAINED_GLASS_PANE, 1);
			ItemMeta emptyMeta2 = empty.getItemMeta();
			emptyMeta2.setDisplayName(" ");
			empty.setItemMeta(emptyMeta2);

			if (i.getItem(r) == null) {
				i.setItem(r, empty);
			}

		}

		p.openInventory(i);
	}

	public Material isMaterial(String mats) {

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

		PreparedStatement ps = plugin.getMySQL().getConnection().prepareStatement("SELECT * FROM PS_Sync");
		ResultSet rs = ps.executeQuery();
		usedslots.clear();
		while (rs.next()) {

			ItemStack template = new ItemStack(isMaterial(rs.getString("ITEM")), 1);
			ItemMeta emptyMeta6 = template.getItemMeta();
			emptyMeta6.setDisplayName(rs.getString("NAME").replaceAll("&", "§"));
			template.setItemMeta(emptyMeta6);

			i.addItem(template);

			usedslots.put(slots, rs.getString("TEMPLATE"));

			slots++;

		}
		ps.close();

		p.openInventory(i);
	}

}
