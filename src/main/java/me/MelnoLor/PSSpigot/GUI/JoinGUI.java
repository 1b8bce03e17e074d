/*
 * Shows the player every server in Main.OnlinePS, a map of name to port, whose ping does not
 * report OFFLINE, as emerald blocks with player count and MOTD, and hands them to
 * ScrollerInventory under the configured title. The static psonline map records each item's
 * position against the server name so a click can be resolved.
 */
package me.MelnoLor.PSSpigot.GUI;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

import me.MelnoLor.PSSpigot.Listener.Pinger;
import me.MelnoLor.PSSpigot.Main;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class JoinGUI {

	private Main plugin = Main.getPlugin(Main.class);
	private ArrayList<ItemStack> items = new ArrayList<>();

	public static HashMap<Integer, String> psonline = new HashMap<>();

	private String ip = Main.ip;

	public void JoinnGUI(Player p) throws SQLException, Exception {

		psonline.clear();

		int slots = 0;

		for (String name : Main.OnlinePS.keySet()) {

			// Servers whose ping contains OFFLINE get no item and no index, so the indices stay
			// consecutive.
			if (!Pinger.getONLINE(ip, Main.OnlinePS.get(name)).contains("OFFLINE")) {

				ItemStack Online = new ItemStack(Material.EMERALD_BLOCK);
				ItemMeta meta = Online.getItemMeta();
				ArrayList<String> lore = new ArrayList<>();
				lore.add("§eOnline: " + Pinger.getONLINE(ip, Main.OnlinePS.get(name)));
				lore.add("§eMotd: " + Pinger.getMOTD(ip, Main.OnlinePS.get(name)));
				lore.add("§aClick to join");
				meta.setLore(lore);
				meta.setDisplayName(name);
				Online.setItemMeta(meta);

				// The counter rises only for listed servers, so it is the item's position among
				// the listed items.
				psonline.put(slots, name);
		
				slots++;
				
				items.add(Online);
			}

		}
		
		ScrollerInventory.getInstance(items, Main.config.get("JoinGUIName").replaceAll("&", "§"), p);
		
		
	}

}
