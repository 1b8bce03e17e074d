/*
 * Handles the proxy command /psa, which lets admins control player servers: the first argument
 * picks a subcommand and the rest are its operands. Each subcommand checks its own admin
 * permission node, then the argument count, then whether the named server exists. It answers with
 * a message from the messages configuration, after replacing %prefix% and turning & colour codes
 * into §. Stop, kill and delete go through Servers, which works on Main.managedServers; sendcmd
 * uses the ServerManager in that map directly; addtime and removetime check the MySQL expiry
 * record and change it through Expire.
 */
package me.MelnoLor.PSBungee.Command;

import java.util.ArrayList;

import me.MelnoLor.PSBungee.Controll.Servers;
import me.MelnoLor.PSBungee.Main;
import me.MelnoLor.PSBungee.ServerManager.ServerManager;
import me.MelnoLor.PSBungee.util.Expire;
import me.MelnoLor.PSBungee.util.PSChecks;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.plugin.Command;
import net.md_5.bungee.config.Configuration;

public class Cmd_psa extends Command {
	/**
	 * Set once, when the class loads; addtime and removetime use it to reach the MySQL handle.
	 */
	public static Main plugin = Main.getInstance();
	/**
	 * Message templates fetched when the command object is built; every reply below looks up its
	 * key here.
	 */
	public Configuration msg = Main.getMessages();
	public Cmd_psa() {
		// Registers psa with psa again as alias; the proxy runs execute only for senders holding
		// proplayerservers.global, and each subcommand adds its own admin node on top.
		super("psa", "proplayerservers.global",
				new String[] { "psa" });
	}

	/**
	 * The subcommand blocks are separate ifs, but their keywords differ, so at most one runs; an
	 * unknown keyword gets no reply at all. Keywords are matched ignoring case, while server names
	 * are passed on as typed.
	 */
	public void execute(CommandSender sender, String[] args) {
		if (args.length == 0) { 							    //Länge 0
			sender.sendMessage(Main.prefix + "§6§o/psa help");
		} else {
			if (args[0].equalsIgnoreCase("help")) { 	//psa help
				// Help has no admin permission check, so any sender allowed to run psa sees it.
				sender.sendMessage(Main.prefix);
				sender.sendMessage("§6§o/psa stop <PS> - §6Create PlayerServer");
				sender.sendMessage("§6§o/psa kill <PS> - §6Kill PlayerServer");
				sender.sendMessage("§6§o/psa stopall - §6Stop all PlayerServer");
				sender.sendMessage("§6§o/psa delete/remove <PS> - §6Delete PlayerServer");
				sender.sendMessage("§6§o/psa sendcmd <PS> <cmd> - §6Send command to PlayerServer");
				sender.sendMessage("§6§o/psa addtime <PS> <Days> - §6Addtime to PS");
				sender.sendMessage("§6§o/psa removetime <PS> <Days> - §6Addtime to PS");
			}
			if (args[0].equalsIgnoreCase("stop")) {			//psa stop
				if(sender.hasPermission("proplayerservers.admin.stop")){
					// Exactly two arguments, the keyword and the server name; a server not found
					// by ifPSInBungee gets PS_NOT_STARTED.
					if (args.length == 2) {   //Länge 2
						if (PSChecks.ifPSInBungee(args[1])) {   //PS nieco je vstartovaný
							sender.sendMessage(msg.getString("STOPING_PS").replaceAll("%prefix%", Main.prefix).replaceAll("&", "§"));
							// Servers.Stop ignores a server that is already stopping.
							Servers.Stop(args[1]);
						} else {
							sender.sendMessage(msg.getString("PS_NOT_STARTED").replaceAll("%prefix%", Main.prefix).replaceAll("&", "§"));
						}
					} else {
						sender.sendMessage(msg.getString("INVALID_ARGUMENTS").replaceAll("%prefix%", Main.prefix).replaceAll("&", "§"));
					}
				}else{
					sender.sendMessage(msg.getString("YOU_DONT_HAVE_PERMS").replaceAll("%prefix%", Main.prefix).replaceAll("&", "§"));
				}
			}
			if (args[0].equalsIgnoreCase("kill")) {      // psa kill
				if(sender.hasPermission("proplayerservers.admin.kill")){
					if (args.length == 2) {  //Laenge 2
						if (PSChecks.ifPSInBungee(args[1])) {  // |musi| je nejake bezi
							sender.sendMessage(msg.getString("KILLING_PS").replaceAll("%prefix%", Main.prefix).replaceAll("&", "§"));
							// Servers.Kill calls the ServerManager's kill() where stop calls
							// shutdown(), then drops the entry from managedServers.
							Servers.Kill(args[1]);
						} else {
							sender.sendMessage(msg.getString("PS_NOT_STARTED").replaceAll("%prefix%", Main.prefix).replaceAll("&", "§"));
						}
					} else {
						sender.sendMessage(msg.getString("INVALID_ARGUMENTS").replaceAll("%prefix%", Main.prefix).replaceAll("&", "§"));
					}
				}else{
					sender.sendMessage(msg.getString("YOU_DONT_HAVE_PERMS").replaceAll("%prefix%", Main.prefix).replaceAll("&", "§"));
				}
			}
			if(args[0].equalsIgnoreCase("stopall")){
				if(sender.hasPermission("proplayerservers.admin.stopall")){
					sender.sendMessage(msg.getString("STOPING_ALL").replaceAll("%prefix%", Main.prefix).replaceAll("&", "§"));
					// Servers.Stop takes each server out of managedServers, so a copy is
					// iterated. Each name is echoed as it is stopped.
					for(ServerManager srv : new ArrayList<>(Main.managedServers.values())){
						Servers.Stop(srv.getServerName());
						sender.sendMessage(Main.prefix+ " " + srv.getServerName());	
					}
				}else{
					sender.sendMessage(msg.getString("YOU_DONT_HAVE_PERMS").replaceAll("%prefix%", Main.prefix).replaceAll("&", "§"));
				}
			}
			
			if(args[0].equalsIgnoreCase("delete") || args[0].equalsIgnoreCase("remove")){  //psa delete ps
				if(sender.hasPermission("proplayerservers.admin.remove")){
					if(args.length == 2){
						// Deletion needs the server to have been created, not to be running;
						// STOPING_PS is added only when it is also live in the proxy, while
						// DELETING_PS is always sent.
						if(PSChecks.ifPSCreated(args[1])){
							if(PSChecks.ifPSInBungee(args[1])){
								sender.sendMessage(msg.getString("STOPING_PS").replaceAll("%prefix%", Main.prefix).replaceAll("&", "§"));
							}
								sender.sendMessage(msg.getString("DELETING_PS").replaceAll("%prefix%", Main.prefix).replaceAll("&", "§"));
							// Servers.Remove kills any running instance, frees its port and
							// schedules removal of the folder one second later, so the files still
							// exist when execute returns.
							Servers.Remove(args[1]);
						}else{
							sender.sendMessage(msg.getString("PS_NOT_EXITS").replaceAll("%prefix%", Main.prefix).replaceAll("&", "§"));
						}
					}else{
						sender.sendMessage(msg.getString("INVALID_ARGUMENTS").replaceAll("%prefix%", Main.prefix).replaceAll("&", "§"));
					}
				}else{
					sender.sendMessage(msg.getString("YOU_DONT_HAVE_PERMS").replaceAll("%prefix%", Main.prefix).replaceAll("&", "§"));
				}
			}
			if(args[0].equalsIgnoreCase("sendcmd")){				//sendcmd
				if(sender.hasPermission("proplayerservers.admin.sendcmd")){
					if(args.length >= 2){
						if(PSChecks.ifPSInBungee(args[1])){
							// With only a name given, nothing is sent; the command text starts at
							// args[2].
							if(args.length >= 3){
								String message = args[2];
								// Rejoins the words the proxy split with single spaces: /psa
								// sendcmd ps1 say hi there gives args [sendcmd, ps1, say, hi,
								// there] and the message "say hi there".
								for(int i = 3; i != args.length; i++){
									message = message + " " + args[i];
								}
								Main.managedServers.get(args[1]).sendCMD(message);
								sender.sendMessage(msg.getString("SENDING_CMD").replaceAll("%prefix%", Main.prefix).replaceAll("&", "§"));
							}
						}else{
							sender.sendMessage(msg.getString("PS_NOT_STARTED").replaceAll("%prefix%", Main.prefix).replaceAll("&", "§"));
						}
					}else{
						sender.sendMessage(msg.getString("INVALID_ARGUMENTS").replaceAll("%prefix%", Main.prefix).replaceAll("&", "§"));
					}
				}else{
					sender.sendMessage(msg.getString("YOU_DONT_HAVE_PERMS").replaceAll("%prefix%", Main.prefix).replaceAll("&", "§"));
				}
			}
			if(args[0].equalsIgnoreCase("addtime")){
				if(sender.hasPermission("proplayerservers.admin.addtime")){
					// The day count is args[2] parsed as an int, and any later arguments are
					// ignored. Existence is judged by the expiry record in MySQL, not by
					// managedServers.
					if(args.length >= 3){
						if(plugin.getMySQL().expireExists(args[1])){
							Expire.addDay(args[1], Integer.parseInt(args[2]));
							// %days% is read back through Expire.getDayToExpire after the change,
							// so the reply shows the new total rather than the amount added.
							sender.sendMessage(msg.getString("PS_ADDED_TIME").replaceAll("%prefix%", Main.prefix).replaceAll("%days%", String.valueOf(Expire.getDayToExpire(args[1]))).replaceAll("&", "§"));
						}else{
							sender.sendMessage(msg.getString("PS_NOT_EXITS").replaceAll("%prefix%", Main.prefix).replaceAll("&", "§"));
						}
					}else{
						sender.sendMessage(msg.getString("INVALID_ARGUMENTS").replaceAll("%prefix%", Main.prefix).replaceAll("&", "§"));
					}
				}else{
					sender.sendMessage(msg.getString("YOU_DONT_HAVE_PERMS").replaceAll("%prefix%", Main.prefix).replaceAll("&", "§"));
				}
			}
			if(args[0].equalsIgnoreCase("removetime")){
				if(sender.hasPermission("proplayerservers.admin.removetime")){
					if(args.length >= 3){
						if(plugin.getMySQL().expireExists(args[1])){
							// Same as addtime, with Expire.removeDay in place of addDay and the
							// remaining days reported afterwards.
							Expire.removeDay(args[1], Integer.parseInt(args[2]));
							sender.sendMessage(msg.getString("PS_REMOVED_TIME").replaceAll("%prefix%", Main.prefix).replaceAll("%days%", String.valueOf(Expire.getDayToExpire(args[1]))).replaceAll("&", "§"));
						}else{
							sender.sendMessage(msg.getString("PS_NOT_EXITS").replaceAll("%prefix%", Main.prefix).replaceAll("&", "§"));
						}
					}else{
						sender.sendMessage(msg.getString("INVALID_ARGUMENTS").replaceAll("%prefix%", Main.prefix).replaceAll("&", "§"));
					}
				}else{
					sender.sendMessage(msg.getString("YOU_DONT_HAVE_PERMS").replaceAll("%prefix%", Main.prefix).replaceAll("&", "§"));
				}
			}

		}
	}

}
