/*
 * Answers small questions about home servers: whether the database has a row for a name, whether
 * the proxy knows a server by that name, and how many servers sit in Main.managedServers.
 */
package me.MelnoLor.PSBungee.util;

import me.MelnoLor.PSBungee.Main;
import me.MelnoLor.PSBungee.ServerManager.ServerManager;

public class PSChecks {
	static Main plugin = Main.getInstance();
	
	public static boolean ifPSCreated(String name) { //If HomeServer is created
		boolean status = false;
    	try {
			if(plugin.getMySQL().playerExists(name)) {
				status = true;
			}else {
				status = false;
			}
		} catch (Exception e) {
			// A database error is printed and reported as not created.
			e.printStackTrace();
		}
    	return status;
	}
	
	public static boolean ifPSInBungee(String name) {
		boolean status = false;
		if(plugin.getProxy().getServers().get(name) != null) {
			status = true;
		}
		return status;
	}
	
	public static int getOnlinePS() {
		int online = 0;
		// Counts by iterating the values, so the result equals the map's size.
		for(ServerManager srv : Main.managedServers.values()) {
			 online++;
		}
		return online;
	}
}
