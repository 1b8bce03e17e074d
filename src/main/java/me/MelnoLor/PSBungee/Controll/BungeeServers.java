package me.MelnoLor.PSBungee.Controll;

import java.net.InetSocketAddress;

import net.md_5.bungee.api.ProxyServer;

/**
 * Adds player servers to the proxy's server list, where /ps join and PSChecks.ifPSInBungee find
 * them, and takes them out again.
 */
public class BungeeServers {

	public static void addServer(String name, InetSocketAddress address, String motd, boolean restricted) {
		ProxyServer.getInstance().getServers().put(name, ProxyServer.getInstance().constructServerInfo(name, address, motd, restricted));
	}

	public static void removeServer(String name) {
		ProxyServer.getInstance().getServers().remove(name);
	}
}
