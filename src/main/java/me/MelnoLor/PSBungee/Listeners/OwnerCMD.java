/*
 * When a player connects to the managed server named after them, announces the owner's arrival to
 * everyone on that server using OWNER_JOIN_MESSGE, with %prefix% filled in and & turned into the §
 * colour sign, then sends that server the onOwnerJoin command with %owner% set to the player's
 * name.
 */
package me.MelnoLor.PSBungee.Listeners;

import me.MelnoLor.PSBungee.Main;

import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.event.ServerConnectedEvent;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.event.EventHandler;

public class OwnerCMD implements Listener{

	public static Main plugin = Main.getInstance();
	
	@EventHandler
	public void onConnect(ServerConnectedEvent event) {
		// The owner's server carries the owner's name, and is one this proxy runs
		if(!event.getServer().getInfo().getName().equals(event.getPlayer().getName()) || !Main.managedServers.containsKey(event.getPlayer().getName())) {
			return;
		}
		for(ProxiedPlayer pi : event.getServer().getInfo().getPlayers()) {
			pi.sendMessage(Main.getMessages().getString("OWNER_JOIN_MESSGE").replaceAll("%prefix%", Main.prefix).replaceAll("&", "§"));
		}
		String cmd = plugin.getConfig().getString("onOwnerJoin");
		Main.managedServers.get(event.getPlayer().getName()).sendCMD(String.valueOf(cmd).replaceAll("%owner%", event.getPlayer().getName()));
	}
	
}
