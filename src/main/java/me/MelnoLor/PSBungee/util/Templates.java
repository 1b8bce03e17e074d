/*
 * Builds and starts home servers from settings in the templates configuration. CreatePS reserves a
 * random port, inserts the database row and copies the template files. It then wraps the folder in
 * a ServerManager, stores it in Main.managedServers and registers it with the proxy at localhost.
 * StartPS repeats those last steps for a server whose template and port are already in the
 * database. The static newServer and path fields are overwritten on every call.
 */
package me.MelnoLor.PSBungee.util;

import java.net.InetSocketAddress;
import java.sql.SQLException;

import me.MelnoLor.PSBungee.Controll.BungeeServers;
import me.MelnoLor.PSBungee.Controll.FileManager;
import me.MelnoLor.PSBungee.Main;
import me.MelnoLor.PSBungee.ServerManager.ServerManager;

import net.md_5.bungee.config.Configuration;

public class Templates {
	public static Main plugin = Main.getInstance();
	public static ServerManager newServer;
	public static String path;
	/**
	 * Read once at class initialization; every method uses this same object.
	 */
	public static Configuration templates = plugin.getTemplates();
	
	public static void CreatePS(String name, String template) {
		// Keys look like Templates.<template>.ram; a ram of 1024 becomes the string 1024M for both
		// memory limits.
		int ram = templates.getInt("Templates." + template + ".ram");
		int slots = templates.getInt("Templates." + template + ".slots");
		Integer port = PortManager.getAvailPort();
		try {
			PortManager.addPort(name, port, template);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		FileManager.copyNew(name, template);
		path = Main.getInstance().getDataFolder().toString() + "/servers/" + name;
		try {
			 // The port given here is read back from the database row just inserted, not taken
			 // from the local variable.
			 newServer = new ServerManager(
					name, //Name
					path, //Path
					ram + "M", //Min ram
					ram + "M", //Max ram
					PortManager.getPortByNickname(name).toString(), //Port
					String.valueOf(slots) //Slots
					);
			Main.managedServers.put(name, newServer);
			// Add home server to bungeecord directory
			BungeeServers.addServer(name, new InetSocketAddress("localhost", port), "HS", false);
		 } catch (SQLException e) {
			 e.printStackTrace();
		 } catch (Exception e) {
			 e.printStackTrace();
		 }
		}

	
	public static void StartPS(String name) {
		String template = plugin.getMySQL().GetTemplate(name);
		int ram = templates.getInt("Templates." + template + ".ram");
		int slots = templates.getInt("Templates." + template + ".slots");
		int port = 0;
		try {
			port = PortManager.getPortByNickname(name);
		} catch (SQLException e1) {
			e1.printStackTrace();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
		path = Main.getInstance().getDataFolder().toString() + "/servers/" + name;
		try {
			 newServer = new ServerManager(
					name, //Name
					path, //Path
					ram + "M", //Min ram
					ram + "M", //Max ram
					PortManager.getPortByNickname(name).toString(), //Port
					String.valueOf(slots) //Slots
					);
			// Add home server to bungeecord directory
			BungeeServers.addServer(name, new InetSocketAddress("localhost", port), "HS", false);
			Main.managedServers.put(name, newServer);
		 } catch (SQLException e) {
			 e.printStackTrace();
		 } catch (Exception e) {
			 e.printStackTrace();
		 }
	}
	
	public static boolean ifTemplateExist(String template) {
		// A template counts as existing only when its ram value is nonzero.
		if(templates.getInt("Templates." + template + ".ram") == 0) {
			return false;
		}
			return true;
	}
	public static String getPerms(String name){
		return templates.getString("Templates." + name + ".perms");
	}
}
