/*
 * Handles plugin messages on the proxy: it cancels "ProPlayerServers" messages that players send,
 * and for "BungeeCommand" requests that a backend server sends on the "BungeeCord" channel, it
 * rebuilds a command from a colon-separated string and dispatches it on the proxy as the named
 * player.
 */
package me.MelnoLor.PSBungee.Listeners;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.connection.Server;
import net.md_5.bungee.api.event.PluginMessageEvent;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.event.EventHandler;

public class ExecuteAsPlayer implements Listener{

	@EventHandler
	public void on(PluginMessageEvent ev) throws IOException {
		// The settings on this channel come from the proxy alone, never from a player's client
		if(ev.getTag().equalsIgnoreCase("ProPlayerServers") && ev.getSender() instanceof ProxiedPlayer) ev.setCancelled(true);
		if(ev.getTag().equalsIgnoreCase("BungeeCord")) {
			// A player's client could otherwise forge a command request.
			if(!(ev.getSender() instanceof Server)) return;
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(ev.getData()));
			String ch = in.readUTF();
			if(!ch.equals("BungeeCommand")) return;
			
			// payload is "player:command:arg1:arg2..."
			String s = in.readUTF();
			
			// For example "Alex:server:lobby" gives the command "server lobby".
			String[] str = s.split(":");
			
			ProxiedPlayer p = ProxyServer.getInstance().getPlayer(str[0]);
			// Only as the player whose connection carried the message
			if(p != ev.getReceiver()) return;
			
			String command = str[1];
			for(int i = 2; i != str.length; i++) {
				command += " "+str[i];
			}
			
			// The command runs as that player, with their permissions, as if they had typed it on
			// the proxy.
			ProxyServer.getInstance().getPluginManager().dispatchCommand(p, command);
			
		}
	}
	
}
