/*
 * Runs a proxy command on behalf of a player when a backend server sends a BungeeCord-channel
 * message with subchannel BungeeCommand, whose payload is the player's name and the command words
 * joined by colons.
 */
package me.MelnoLor.PSBungee.Listeners;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.event.PluginMessageEvent;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.event.EventHandler;

public class FromSpigot implements Listener {
	
	@EventHandler
	public void on(PluginMessageEvent event) throws IOException {
	 	if (!event.getTag().equalsIgnoreCase("BungeeCord")) {
	 	    return;
	 	}
	 	DataInputStream in = new DataInputStream(new ByteArrayInputStream(event.getData()));
	 	String c = in.readUTF();
	 	if (!c.equals("BungeeCommand")) {
	 	    return;
	 	}
	 	
	 	String command = in.readUTF();

	 	
	 	
	 	
	 	// Format: player:word1:word2:...
	 	String[] args = command.split(":");
	 	
	 	ProxiedPlayer p = ProxyServer.getInstance().getPlayer(args[0]);
	 	// Only a server may run commands, and only as the player whose connection carried the message
	 	if (p != event.getReceiver()) {
	 	    return;
	 	}
	 	
	 	String message = args[1];
	 	// Rejoins the words after the name with spaces, e.g. "player1:ps:start:now" becomes "ps
	 	// start now"; the payload needs at least one ':' after the name so that args[1] exists.
	 	for(int ii=2;ii!=args.length;ii++) {
	 		message = message+" "+args[ii];	
	 	}
	 	
	 	ProxyServer.getInstance().getPluginManager().dispatchCommand(p, message);
	}
	
}
