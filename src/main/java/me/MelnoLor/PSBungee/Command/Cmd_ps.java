/*
 * Handles the player-only proxy command "ps", which creates, starts, stops, kills, deletes, joins,
 * lists and sends console commands to a per-player server, chosen by the first argument. Most
 * branches first check a permission node, then consult PSChecks, Expire and Purget before handing
 * the work to Templates or Servers. The player's name doubles as the server name: it is passed to
 * Templates and Servers, looked up with getServerInfo and used as the key into
 * Main.managedServers. Replies come from the messages configuration, with %prefix% replaced by
 * Main.prefix and & turned into the § color code.
 */
package me.MelnoLor.PSBungee.Command;

import me.MelnoLor.PSBungee.Controll.Servers;
import me.MelnoLor.PSBungee.Main;
import me.MelnoLor.PSBungee.ServerManager.ServerManager;
import me.MelnoLor.PSBungee.util.Expire;
import me.MelnoLor.PSBungee.util.PSChecks;
import me.MelnoLor.PSBungee.util.Purget;
import me.MelnoLor.PSBungee.util.Templates;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Command;
import net.md_5.bungee.config.Configuration;

public class Cmd_ps extends Command
{
	/**
	 * Read once when the class is initialised; the constructor calls getConfig on it, so
	 * Main.getInstance() must already return the plugin by then.
	 */
	public static Main plugin = Main.getInstance();
	/**
	 * Source of every reply key used below, such as INFO, CREATING and PS_EXPIRE.
	 */
	public Configuration msg = Main.getMessages();
	public Configuration c = plugin.getConfig();

	public Cmd_ps()
	{
		// Registers "ps" so that running it at all needs "proplayerservers.global"; the alias is
		// read from the config key spelled "commndAlias", so the config must use that exact
		// spelling.
		super("ps", "proplayerservers.global", plugin.getConfig().getString("commndAlias"));
	}

	@Override
	public void execute(final CommandSender sender, final String[] args) {

		// Anything that is not a connected player falls through to the console line at the end.
		if (sender instanceof ProxiedPlayer) {
			final ProxiedPlayer p = (ProxiedPlayer) sender;
			// A bare "/ps" only shows the INFO message.
			if (args.length == 0) {
				p.sendMessage(msg.getString("INFO").replaceAll("%prefix%", Main.prefix).replaceAll("&", "§"));
			} else {
				// The subcommand tests are separate ifs, but each compares args[0] to a different
				// word, so at most one branch runs; an unknown word gets no reply at all.
				if (args[0].equalsIgnoreCase("help")) {
					p.sendMessage(Main.prefix);
					p.sendMessage("§6§o/ps create [Template] - §6Create PlayerServer");
					p.sendMessage("§6§o/ps start - §6Start PlayerServer");
					p.sendMessage("§6§o/ps stop - §6Stop PlayerServer");
					p.sendMessage("§6§o/ps kill - §6Kill PlayerServer");
					p.sendMessage("§6§o/ps delete/remove - §6Delete PlayerServer");
					p.sendMessage("§6§o/ps join [PlayerServer] - §6Join to PlayerServer");
					p.sendMessage("§6§o/ps templates - §6Show templates");
					p.sendMessage("§6§o/ps sendcmd <cmd> - §6Send command to your PlayerServer");
					p.sendMessage("§6§o/ps checkexpire - §6Check expire");
					p.sendMessage("§6§o/ps pslist - §6List of all online PS");
				}
				if (args[0].equalsIgnoreCase("create")) {
					if (p.hasPermission("proplayerservers.player.create")) {
						
						// Players without an expire entry get the default one
						try
						{
							// If this lookup fails, the exception is only printed and creation
							// still goes on to the expire check.
							if(!plugin.getMySQL().expireExists(p.getName()))
							{
								Expire.setDefExpire(p.getName());
							}
						}
						catch (final Exception e)
						{
							e.printStackTrace();
						}
						
						// Creation goes on only when Expire.isExpire returns true; false answers
						// PS_EXPIRE.
						if (Expire.isExpire(p.getName())) {
							// The cap is strict: with maxOnlinePS at 5, four online servers allow
							// one more, but five refuse it.
							if (PSChecks.getOnlinePS() < plugin.getConfig().getInt("maxOnlinePS")) {
								// Purget is refreshed as soon as the cap check passes, so a
								// request later refused with ALERADY_HAVE_PS still updates it.
								Purget.updatePurget(p.getName());
								if (!PSChecks.ifPSCreated(p.getName())) {
									// Only args[1] is used as the template name; any further words
									// are ignored.
									if (args.length >= 2) {
										if (Templates.ifTemplateExist(args[1])) {
											if (p.hasPermission(Templates.getPerms(args[1]))) {
												p.sendMessage(msg.getString("CREATING").replaceAll("%prefix%", Main.prefix).replaceAll("&", "§"));
												// CREATING is sent before CreatePS and CREATING_DONE
												// after it returns, so the second message follows
												// whatever CreatePS does synchronously.
												Templates.CreatePS(p.getName(), args[1]);
												p.sendMessage(msg.getString("CREATING_DONE").replaceAll("%prefix%", Main.prefix).replaceAll("&", "§"));
											} else {
												p.sendMessage(msg.getString("YOU_DONT_HAVE_PERMS_TEMPLATE").replaceAll("%prefix%", Main.prefix).replaceAll("&", "§"));
											}
										} else {
											p.sendMessage(msg.getString("TEMPLATE_NOT_EXITS").replaceAll("%prefix%", Main.prefix).replaceAll("&", "§"));
										}
									} else {
										// With no template given, the template named "default" is
										// used, under the same existence and permission checks.
										if (Templates.ifTemplateExist("default")) {
											if (p.hasPermission(Templates.getPerms("default"))) {
												p.sendMessage(msg.getString("CREATING").replaceAll("%prefix%", Main.prefix).replaceAll("&", "§"));
												Templates.CreatePS(p.getName(), "default");
												p.sendMessage(msg.getString("CREATING_DONE").replaceAll("%prefix%", Main.prefix).replaceAll("&", "§"));
											} else {
												p.sendMessage(msg.getString("YOU_DONT_HAVE_PERMS_TEMPLATE").replaceAll("%prefix%", Main.prefix).replaceAll("&", "§"));
											}
										} else {
											p.sendMessage(msg.getString("TEMPLATE_NOT_EXITS").replaceAll("%prefix%", Main.prefix).replaceAll("&", "§"));
										}
									}
								} else {
									p.sendMessage(msg.getString("ALERADY_HAVE_PS").replaceAll("%prefix%", Main.prefix).replaceAll("&", "§"));
								}
							} else {
								p.sendMessage(msg.getString("MAX_ONLINE_PS").replaceAll("%prefix%", Main.prefix).replaceAll("&", "§"));
							}
						} else {
							p.sendMessage(msg.getString("PS_EXPIRE").replaceAll("%prefix%", Main.prefix).replaceAll("&", "§"));
						}
					} else {
						p.sendMessage(msg.getString("YOU_DONT_HAVE_PERMS").replaceAll("%prefix%", Main.prefix).replaceAll("&", "§"));
					}
				}
				// Uses the same expire, cap and Purget steps as create, but needs an existing
				// server that is not yet registered in the proxy.
				if (args[0].equalsIgnoreCase("start")) {
					if (p.hasPermission("proplayerservers.player.start")) {
						if (Expire.isExpire(p.getName())) {
							if (PSChecks.getOnlinePS() < plugin.getConfig().getInt("maxOnlinePS")) {
								Purget.updatePurget(p.getName());
								if (PSChecks.ifPSCreated(p.getName())) {
									if (!PSChecks.ifPSInBungee(p.getName())) {
										p.sendMessage(msg.getString("STATING_PS").replaceAll("%prefix%", Main.prefix).replaceAll("&", "§"));
										Templates.StartPS(p.getName());
										p.sendMessage(msg.getString("STATING_PS_DONE").replaceAll("%prefix%", Main.prefix).replaceAll("&", "§"));
									} else {
										p.sendMessage(msg.getString("PS_ALERADY_STARTED").replaceAll("%prefix%", Main.prefix).replaceAll("&", "§"));
									}
								} else {
									p.sendMessage(msg.getString("YOU_DONT_HAVE_PS").replaceAll("%prefix%", Main.prefix).replaceAll("&", "§"));
								}
							} else {
								p.sendMessage(msg.getString("MAX_ONLINE_PS").replaceAll("%prefix%", Main.prefix).replaceAll("&", "§"));
							}
						} else {
							p.sendMessage(msg.getString("PS_EXPIRE").replaceAll("%prefix%", Main.prefix).replaceAll("&", "§"));
						}
					} else {
						p.sendMessage(msg.getString("YOU_DONT_HAVE_PERMS").replaceAll("%prefix%", Main.prefix).replaceAll("&", "§"));
					}
				}
				if (args[0].equalsIgnoreCase("stop")) {
					if (p.hasPermission("proplayerservers.player.stop")) {
						// Stop and kill skip the expire and cap checks and act only when the
						// player's server is registered in the proxy.
						if (PSChecks.ifPSInBungee(p.getName())) {
							p.sendMessage(msg.getString("STOPING_PS").replaceAll("%prefix%", Main.prefix).replaceAll("&", "§"));
							Servers.Stop(p.getName());
						} else {
							p.sendMessage(msg.getString("PS_NOT_STARTED").replaceAll("%prefix%", Main.prefix).replaceAll("&", "§"));
						}
					} else {
						p.sendMessage(msg.getString("YOU_DONT_HAVE_PERMS").replaceAll("%prefix%", Main.prefix).replaceAll("&", "§"));
					}
				}
				if (args[0].equalsIgnoreCase("kill")) {
					if (p.hasPermission("proplayerservers.player.kill")) {
						if (PSChecks.ifPSInBungee(p.getName())) {
							p.sendMessage(msg.getString("KILLING_PS").replaceAll("%prefix%", Main.prefix).replaceAll("&", "§"));
							Servers.Kill(p.getName());
						} else {
							p.sendMessage(msg.getString("PS_NOT_STARTED").replaceAll("%prefix%", Main.prefix).replaceAll("&", "§"));
						}
					} else {
						p.sendMessage(msg.getString("YOU_DONT_HAVE_PERMS").replaceAll("%prefix%", Main.prefix).replaceAll("&", "§"));
					}
				}
				// Deletion goes ahead whether or not the server is running; a running server only
				// adds the STOPING_PS notice before Servers.Remove.
				if (args[0].equalsIgnoreCase("delete") || args[0].equalsIgnoreCase("remove")) {
					if (p.hasPermission("proplayerservers.player.remove")) {
						if (PSChecks.ifPSCreated(p.getName())) {
							if (PSChecks.ifPSInBungee(p.getName())) {
								p.sendMessage(msg.getString("STOPING_PS").replaceAll("%prefix%", Main.prefix).replaceAll("&", "§"));
							}
							p.sendMessage(msg.getString("DELETING_PS").replaceAll("%prefix%", Main.prefix).replaceAll("&", "§"));
							Servers.Remove(p.getName());
						} else {
							p.sendMessage(msg.getString("YOU_DONT_HAVE_PS").replaceAll("%prefix%", Main.prefix).replaceAll("&", "§"));
						}
					} else {
						p.sendMessage(msg.getString("YOU_DONT_HAVE_PERMS").replaceAll("%prefix%", Main.prefix).replaceAll("&", "§"));
					}
				}
				if (args[0].equalsIgnoreCase("join")) {
					if (p.hasPermission("proplayerservers.player.join")) {
						// Exactly two arguments join the named server; any other count, including
						// "join a b", joins the player's own server.
						if (args.length == 2) {
							if (PSChecks.ifPSInBungee(args[1])) {
								p.sendMessage(msg.getString("PS_JOIN_ONLINE").replaceAll("%prefix%", Main.prefix).replaceAll("&", "§"));
								// The target is looked up by name only after ifPSInBungee has
								// confirmed that name is registered.
								final ServerInfo target = ProxyServer.getInstance().getServerInfo(args[1]);
								p.connect(target);
							} else {
								p.sendMessage(msg.getString("PS_JOIN_OFFLINE").replaceAll("%prefix%", Main.prefix).replaceAll("&", "§"));
							}
						} else {
							if (PSChecks.ifPSInBungee(p.getName())) {
								p.sendMessage(msg.getString("PS_JOIN_ONLINE").replaceAll("%prefix%", Main.prefix).replaceAll("&", "§"));
								final ServerInfo target = ProxyServer.getInstance().getServerInfo(p.getName());
								p.connect(target);
							} else {
								p.sendMessage(msg.getString("PS_JOIN_OFFLINE").replaceAll("%prefix%", Main.prefix).replaceAll("&", "§"));
							}
						}
					} else {
						p.sendMessage(msg.getString("YOU_DONT_HAVE_PERMS").replaceAll("%prefix%", Main.prefix).replaceAll("&", "§"));
					}
				}
				if (args[0].equalsIgnoreCase("templates")) {
					if (p.hasPermission("proplayerservers.player.templateslist")) {
						// For each key under Templates, prints its name, ram and slots, and
						// whether the player holds that template's perms node.
						for (final String key : plugin.getTemplates().getSection("Templates").getKeys()) {
							p.sendMessage(Main.prefix);
							p.sendMessage(plugin.getTemplates().getString("Templates." + key + ".name").replaceAll("&", "§") + "§e:");
							p.sendMessage("§eRam: §c§l" + plugin.getTemplates().getInt("Templates." + key + ".ram"));
							p.sendMessage("§eSlots: §c§l" + plugin.getTemplates().getInt("Templates." + key + ".slots"));
							if(p.hasPermission(plugin.getTemplates().getString("Templates." + key + ".perms"))) {
								p.sendMessage("§eCan use: §a§lYes");
							} else {
								p.sendMessage("§eCan use: §c§lNo");
							}
						}
					} else {
						p.sendMessage(msg.getString("YOU_DONT_HAVE_PERMS").replaceAll("%prefix%", Main.prefix).replaceAll("&", "§"));
					}
				}
				if (args[0].equalsIgnoreCase("sendcmd")) {
					if (p.hasPermission("proplayerservers.player.sendcmd")) {
						if (PSChecks.ifPSInBungee(p.getName())) {
							// With no command words given, nothing happens and no reply is sent.
							if (args.length >= 2) {
								String message = args[1];
								// Joins the remaining arguments with single spaces: "/ps sendcmd
								// say hi there" yields "say hi there".
								int ii = 2;
								while (ii != args.length) {
									message = message + " " + args[ii];
									++ii;
								}
								// The running server is found in Main.managedServers under the
								// player's name.
								Main.managedServers.get(p.getName()).sendCMD(message);
								p.sendMessage(msg.getString("SENDING_CMD").replaceAll("%prefix%", Main.prefix).replaceAll("&", "§"));
							}
						} else {
							p.sendMessage(msg.getString("PS_NOT_STARTED").replaceAll("%prefix%", Main.prefix).replaceAll("&", "§"));
						}
					} else {
						p.sendMessage(msg.getString("YOU_DONT_HAVE_PERMS").replaceAll("%prefix%", Main.prefix).replaceAll("&", "§"));
					}
				}
				if (args[0].equalsIgnoreCase("checkexpire")) {
					// This branch checks no permission node; when expiry is off, it still computes
					// the day count for %days% in EXPIRE_DISABLE.
					if(plugin.getConfig().getBoolean("enableExpire")) {
						if(!plugin.getMySQL().expireExists(p.getName())) {
							p.sendMessage(msg.getString("NOT_IN_DATABASE").replaceAll("%prefix%", Main.prefix).replaceAll("&", "§"));
						} else {
							p.sendMessage(msg.getString("EXPIRE_CHECK").replaceAll("%prefix%", Main.prefix).replaceAll("%days%", String.valueOf(Expire.getDayToExpire(p.getName()))).replaceAll("&", "§"));
						}
					} else {
						p.sendMessage(msg.getString("EXPIRE_DISABLE").replaceAll("%prefix%", Main.prefix).replaceAll("%days%", String.valueOf(Expire.getDayToExpire(p.getName()))).replaceAll("&", "§"));
					}
				}
				if(args[0].equalsIgnoreCase("pslist")) {
					if(p.hasPermission("proplayerservers.player.pslist")) {
						p.sendMessage(msg.getString("PS_LIST").replaceAll("%prefix%", Main.prefix).replaceAll("&", "§"));
						// The count only records whether any managed server was listed; with none,
						// PS_NO_ONLINE is sent instead.
						int count = 0;
						
						for(final ServerManager srv : Main.managedServers.values()) {
							++count;
							// Each entry fills %ps_name% with the server's name; %prefix% is not
							// replaced in PS_ONLINE.
							p.sendMessage(msg.getString("PS_ONLINE").replaceAll("%ps_name%", srv.getServerName()).replaceAll("&", "§"));
						}
						if(count == 0) {
							p.sendMessage(msg.getString("PS_NO_ONLINE").replaceAll("%prefix%", Main.prefix).replaceAll("&", "§"));
						}
					} else {
						p.sendMessage(msg.getString("YOU_DONT_HAVE_PERMS").replaceAll("%prefix%", Main.prefix).replaceAll("&", "§"));
					}
				}
			}
		} else {
			// Console and other non-player senders get only this standard-output line and no reply
			// to the sender.
			System.out.println("Player only!!!");
		}

	}
}
