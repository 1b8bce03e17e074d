// Stand-in for the BungeeCord proxy: a server players can be sent to (a server stand-in listening on its address).
package net.md_5.bungee;

import java.net.*;
import java.util.*;
import net.md_5.bungee.api.*;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.*;

public class BackendServer implements ServerInfo {
    private final String name;
    private final InetSocketAddress address;
    private final String motd;
    private final boolean restricted;

    BackendServer(String name, InetSocketAddress address, String motd, boolean restricted) {
        this.name = name;
        this.address = address;
        this.motd = motd;
        this.restricted = restricted;
    }

    public String getName() { return name; }
    public InetSocketAddress getAddress() { return address; }
    public SocketAddress getSocketAddress() { return address; }
    public String getMotd() { return motd; }
    public boolean isRestricted() { return restricted; }
    public boolean canAccess(CommandSender sender) { return true; }

    /** The players whose current link is on this server. */
    public Collection<ProxiedPlayer> getPlayers() {
        Collection<ProxiedPlayer> on = new ArrayList<>();
        for (ProxyPlayer p : BungeeCord.getInstance().players.values()) {
            Server s = p.getServer();
            if (s != null && s.getInfo() == this) on.add(p);
        }
        return on;
    }

    public void sendData(String channel, byte[] data) { sendData(channel, data, true); }

    /** Hands the data to this server over the link of a player on it; false when nobody is there. */
    public boolean sendData(String channel, byte[] data, boolean queue) {
        for (ProxiedPlayer p : getPlayers()) {
            Server s = p.getServer();
            if (s != null) {
                s.sendData(channel, data);
                return true;
            }
        }
        return false;
    }

    public String getPermission() { throw new UnsupportedOperationException(); }
    public void ping(Callback<ServerPing> callback) { throw new UnsupportedOperationException(); }
}
