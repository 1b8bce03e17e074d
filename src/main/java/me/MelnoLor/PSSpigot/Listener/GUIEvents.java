/*
 * Any click in an inventory whose title matches one of four configured titles is cancelled. A
 * click on an item in the top inventory then becomes an action, chosen by the item's type in the
 * control menu and by the slot in the others. Most actions close the inventory and send a
 * BungeeCord plugin message asking the proxy to run a subcommand for the player. The PSelect menu
 * instead toggles a jar in the local plugins folder and redraws itself.
 */
package me.MelnoLor.PSSpigot.Listener;

import com.google.common.io.ByteArrayDataOutput;
import com.google.common.io.ByteStreams;

import java.io.File;
import java.io.IOException;

import me.MelnoLor.PSSpigot.Expire;
import me.MelnoLor.PSSpigot.GUI.ControlGUI;
import me.MelnoLor.PSSpigot.GUI.JoinGUI;
import me.MelnoLor.PSSpigot.GUI.PSelectGUI;
import me.MelnoLor.PSSpigot.GUI.ScrollerInventory;
import me.MelnoLor.PSSpigot.Main;

import org.apache.commons.io.FileUtils;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;

/**
 * Clicks in the control, templates, join and PSelect inventories, told apart by their titles from
 * the synced config. A click there never moves an item; the proxy gets the /ps commands.
 */
public class GUIEvents implements Listener {

	private Main plugin = Main.getPlugin(Main.class);

	private static boolean isGUI(String title, String key) {
		// The configured title writes colour codes with &, so it is compared after & becomes §.
		return title.equals(Main.config.get(key).replaceAll("&", "§"));
	}

	@EventHandler
	public void onClick(InventoryClickEvent e) {
		String title = e.getView().getTitle();
		if (!isGUI(title, "ControlGUIName") && !isGUI(title, "TemplatesGUIName") && !isGUI(title, "JoinGUIName") && !isGUI(title, "PSelectGUIName")) {
			return;
		}
		// The click is cancelled before the checks below, so clicks on empty slots or in the
		// player's own inventory cannot move items either while a menu is open.
		e.setCancelled(true);
		int slot = e.getRawSlot();
		// Raw slots at or beyond the top inventory's size belong to the player's own inventory and
		// are ignored.
		if (e.getCurrentItem() == null || !(e.getWhoClicked() instanceof Player) || slot >= e.getView().getTopInventory().getSize()) {
			return;
		}
		Player p = (Player) e.getWhoClicked();
		if (isGUI(title, "ControlGUIName")) {
			switch (e.getCurrentItem().getType()) {
			case BEACON:
				try {
					new ControlGUI().TemplatesGUI(p);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				break;
			case DIAMOND:
				sendCommand(p, "ps:start");
				break;
			case REDSTONE:
				sendCommand(p, "ps:stop");
				break;
			case REDSTONE_BLOCK:
				sendCommand(p, "ps:kill");
				break;
			case TNT:
				sendCommand(p, "ps:delete");
				break;
			case COMPASS:
				sendCommand(p, "ps:join");
				break;
			case WATCH:
				p.sendMessage("§eExpire: §c" + Expire.getDayToExpire(p.getName()) + " §edays");
				break;
			case COMMAND:
				new PSelectGUI().createinventory(p);
				break;
			default:
			}
		} else if (isGUI(title, "TemplatesGUIName")) {
			if (ControlGUI.usedslots.containsKey(slot)) {
				sendCommand(p, "ps:create:" + ControlGUI.usedslots.get(slot));
			}
		} else if (isGUI(title, "JoinGUIName")) {
			ScrollerInventory inventory = ScrollerInventory.users.get(p.getName());
			if (slot == ScrollerInventory.PREVIOUS_SLOT) {
				inventory.turn(p, -1);
			} else if (slot == ScrollerInventory.NEXT_SLOT) {
				inventory.turn(p, 1);
			} else if (JoinGUI.psonline.containsKey(inventory.currpage * ScrollerInventory.PAGE_SIZE + slot)) {
				sendCommand(p, "ps:join:" + JoinGUI.psonline.get(inventory.currpage * ScrollerInventory.PAGE_SIZE + slot));
			}
		} else if (PSelectGUI.pselect.containsKey(slot)) {
			// Whether the jar is present in plugins/ decides the toggle. A present jar is deleted;
			// an absent one is copied from the folder named by PluginsPatch. The menu is rebuilt
			// afterwards so that it shows the new state.
			File installed = new File("plugins/" + PSelectGUI.pselect.get(slot));
			try {
				if (installed.exists()) {
					FileUtils.forceDelete(installed);
				} else {
					FileUtils.copyFile(new File(Main.config.get("PluginsPatch"), PSelectGUI.pselect.get(slot)), installed);
				}
			} catch (IOException ex) {
				ex.printStackTrace();
			}
			new PSelectGUI().createinventory(p);
		}
	}

	// Runs a command on the proxy as the player; ExecuteAsPlayer reads "player:word:word..."
	private void sendCommand(Player p, String command) {
		p.closeInventory();
		ByteArrayDataOutput out = ByteStreams.newDataOutput();
		// Each writeUTF writes a two-byte length and then the modified UTF-8 bytes: first the
		// subchannel name, then the "player:command" payload.
		out.writeUTF("BungeeCommand");
		out.writeUTF(p.getName() + ":" + command);
		p.sendPluginMessage(plugin, "BungeeCord", out.toByteArray());
	}
}
