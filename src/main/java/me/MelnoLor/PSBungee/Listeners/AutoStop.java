package me.MelnoLor.PSBungee.Listeners;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import me.MelnoLor.PSBungee.Controll.Servers;
import me.MelnoLor.PSBungee.Main;
import me.MelnoLor.PSBungee.ServerManager.ServerManager;

import net.md_5.bungee.BungeeCord;
import net.md_5.bungee.api.connection.ProxiedPlayer;

public class AutoStop {

	public static Main plugin = Main.getInstance();
	
	// Servers that were empty at the previous check
	public static ArrayList<ServerManager> emptyServers = new ArrayList<ServerManager>();
	
	public static void Check() {
		plugin.getProxy().getScheduler().schedule(plugin, new Runnable() {
	         public void run() {
				// A copy, as servers shut down here leave the map
				for (ServerManager srv : new ArrayList<>(Main.managedServers.values())) {
					int online = 0;
					for (ProxiedPlayer p : BungeeCord.getInstance().getServerInfo(srv.getServerName()).getPlayers()) {
						online++;
					}
					if(online == 0) {
						// Empty on two checks in a row: shut it down
						if(emptyServers.contains(srv)) {
							Servers.Stop(srv.getServerName());
							emptyServers.remove(srv);
						}else {
							emptyServers.add(srv);
						}
					}else{
						if(emptyServers.contains(srv)) {
							emptyServers.remove(srv);
						}
					}
				}
	         } 
	       }, 1L, Main.getInstance().getConfig().getInt("autoShutdown"), TimeUnit.MINUTES);
	}
	
}
