/*
 * Spigot-side entry point that waits for settings from the proxy before using the database.
 * onEnable only opens the ProPlayerServers and BungeeCord plugin channels and checks for a
 * plugins/isPS marker file. StartupFromSync, run after Main.config is filled, builds the Mysql
 * connection, stores BungeeIP, sets synced and registers GUI events. Until then every command
 * answers with a wait message.
 */
package me.MelnoLor.PSSpigot;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import me.MelnoLor.PSShare.Mysql;
import me.MelnoLor.PSShare.PSelect;
import me.MelnoLor.PSSpigot.GUI.ControlGUI;
import me.MelnoLor.PSSpigot.GUI.JoinGUI;
import me.MelnoLor.PSSpigot.Listener.GUIEvents;
import me.MelnoLor.PSSpigot.Sync.SyncFromBungee;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin {
	
	private Mysql mySQL;
	
	/**
	 * Synced settings; they must be non-null before StartupFromSync reads them.
	 */
	public static HashMap<String, String> config;
	public static HashMap<String, Integer> OnlinePS;
	public static ArrayList<PSelect> PSelect;
	public  File defFile;
	public static String ip;
	
	public static boolean synced = false;
	/**
	 * True when plugins/isPS existed at enable time; ps-addtime runs only then.
	 */
	public static boolean issps = false;

	@Override
	public void onEnable(){
		this.getServer().getMessenger().registerIncomingPluginChannel(this, "ProPlayerServers", new SyncFromBungee());
		this.getServer().getMessenger().registerOutgoingPluginChannel(this, "BungeeCord");
		File pse = new File("plugins/isPS");
		if(pse.exists()){
			issps = true;
		}
	}
	
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		if(cmd.getName().equalsIgnoreCase("ps-gui")) {
			if(sender instanceof Player) {
				Player p = (Player) sender;
				if(synced) {
					ControlGUI gui = new ControlGUI();
					try {
						gui.ControllGUI(p);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else {
					p.sendMessage("§cWait for sync config");
				}
			}else
				sender.sendMessage("Player only!!");
		}
		
		if(cmd.getName().equalsIgnoreCase("ps-addtime")) {
			// Requires the console, completed sync, a name and a day count; args[1] must parse as
			// an integer or parseInt throws.
			if(sender instanceof ConsoleCommandSender) {
					if(issps) {
						if(synced) {
							if(args.length >= 2) {
								// Days are added only when expireExists reports the name.
								if(getMySQL().expireExists(args[0])) {
									Expire.addDay(args[0], Integer.parseInt(args[1]));
									sender.sendMessage(args[1] + "Day/s added to player " + args[0]);
								}else {
									sender.sendMessage("Player " + args[0] + " not found");
								}
							}else {
								sender.sendMessage("Invlaid Arguments");
							}
						}else {
							sender.sendMessage("Wait for sync config");
						}
					}else {
						sender.sendMessage("Only for no PS servers");
					}
			}else {
				sender.sendMessage("§cConsole only");
			}
		}
		if(cmd.getName().equalsIgnoreCase("ps-join-gui")) {
			if(sender instanceof Player) {
				Player p = (Player) sender;
				if(synced) {
					JoinGUI gui = new JoinGUI();
					try {
						gui.JoinnGUI(p);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else {
					p.sendMessage("§cWait for sync config");
				}
			}else
				sender.sendMessage("Player only!!");
		}
		return true;
	}
	
	public Mysql getMySQL() {
	    return mySQL;
	  }
	public void StartupFromSync() {
		//Setup MySQL:
		try {
			mySQL = new Mysql(Main.config.get("mysqlIp"),
				        Main.config.get("mysqlPort"),
				        Main.config.get("mysqlUser"),
				        Main.config.get("mysqlPass"),
				        Main.config.get("mysqlDatabase"),
				        "autoreconnect=true&useSSL=false");
		} catch (Exception e) {
			// Not synced: the proxy's next SyncConf tries again
			e.printStackTrace();
			return;
		}
		ip = config.get("BungeeIP");
		// Set after mySQL is assigned, so commands gated on synced come after the connection
		// object exists.
		synced = true;
		// Registered here rather than in onEnable, so GUI events are handled only after sync.
		this.getServer().getPluginManager().registerEvents(new GUIEvents(), this);
		System.out.println("Sync Complate!");
	}
}
