package me.MelnoLor.PSBungee.Controll;

import java.util.concurrent.TimeUnit;

import me.MelnoLor.PSBungee.Main;
import me.MelnoLor.PSBungee.ServerManager.ServerManager;
import me.MelnoLor.PSBungee.util.PortManager;

public class Servers {

	public static ServerManager newServer;
	public static Main plugin = Main.getInstance();
	public static String path;


	/**
	 * A server that is still stopping has left managedServers already and is ignored.
	 */
	public static void Stop(String name) {
		if (Main.managedServers.containsKey(name)) {
			Main.managedServers.get(name).shutdown();
			Main.managedServers.remove(name);
		}
	}

	// Kills the server if running, frees its port and deletes its folder a second later
	public static void Remove(String name) {
		if (Main.managedServers.containsKey(name)) {
			Main.managedServers.get(name).kill();
			Main.managedServers.remove(name);
		}
		try {
			// Errors releasing the port are only printed, so the folder deletion is still
			// scheduled.
			PortManager.removePort(name);
		} catch (Exception e) {
			e.printStackTrace();
		}
		plugin.getProxy().getScheduler().schedule(plugin, new Runnable() {
            @Override
            public void run()
            {
            	FileManager.Remove(name);
            }
        }, 1, TimeUnit.SECONDS);
		
	}

	/**
	 * A name missing from managedServers is ignored, as in Stop.
	 */
	public static void Kill(String name) {
		if (Main.managedServers.containsKey(name)) {
			Main.managedServers.get(name).kill();
			Main.managedServers.remove(name);
		}
	}
}
