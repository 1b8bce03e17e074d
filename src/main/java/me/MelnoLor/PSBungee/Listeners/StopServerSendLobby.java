package me.MelnoLor.PSBungee.Listeners;

import net.md_5.bungee.api.event.ServerKickEvent;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.event.EventHandler;

public class StopServerSendLobby implements Listener {

	// A player server that stops moves its players to the kick's fallback server, the lobby,
	// instead of disconnecting them. Templates registers every player server with the motd "HS".
	@EventHandler
	public void onKick(ServerKickEvent event) {
		if ("HS".equals(event.getKickedFrom().getMotd()) && event.getCancelServer() != null) {
			event.setCancelled(true);
		}
	}
}
