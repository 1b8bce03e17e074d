// Stand-in for the BungeeCord proxy: a player typed in on the proxy console. Their messages are printed
// as "[<player>] <text>"; they hold every permission until denied one.
package net.md_5.bungee;

import java.io.IOException;
import java.net.*;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import net.md_5.bungee.api.*;
import net.md_5.bungee.api.chat.*;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.*;
import net.md_5.bungee.api.event.*;
import net.md_5.bungee.api.score.Scoreboard;

public class ProxyPlayer implements ProxiedPlayer {
    private final BungeeCord proxy;
    private final String name;
    private final Set<String> denied = ConcurrentHashMap.newKeySet();
    private volatile ServerLink server;

    ProxyPlayer(BungeeCord proxy, String name) {
        this.proxy = proxy;
        this.name = name;
    }

    public String getName() { return name; }
    public void sendMessage(String message) { System.out.println("[" + name + "] " + message); }
    public void sendMessages(String... messages) { for (String m : messages) sendMessage(m); }
    public void sendMessage(BaseComponent... message) { sendMessage(BaseComponent.toLegacyText(message)); }
    public void sendMessage(BaseComponent message) { sendMessage(message.toLegacyText()); }
    /**
     * The chat position here and the sender below are ignored and everything is printed, where the
     * real proxy uses them when sending to the client.
     */
    public void sendMessage(ChatMessageType type, BaseComponent... message) { sendMessage(message); }
    public void sendMessage(ChatMessageType type, BaseComponent message) { sendMessage(message); }
    public void sendMessage(UUID sender, BaseComponent... message) { sendMessage(message); }
    public void sendMessage(UUID sender, BaseComponent message) { sendMessage(message); }
    public boolean hasPermission(String permission) { return !denied.contains(permission); }
    public void setPermission(String permission, boolean value) {
        if (value) denied.remove(permission); else denied.add(permission);
    }
    public Server getServer() { return server; }

    /** Sends a line to the player's current server; dropped when they are on none. */
    void forward(String line) {
        ServerLink s = server;
        if (s != null) s.send(line);
    }

    public void connect(ServerInfo target) { connectTo(target); }

    /**
     * No ServerConnectEvent is fired first and no ServerSwitchEvent after, unlike the real proxy;
     * plug-ins see only ServerConnectedEvent here.
     */
    boolean connectTo(ServerInfo target) {
        if (target == null) return false;
        ServerLink old = server;
        if (old != null && old.getInfo() == target) {
            sendMessage(proxy.getTranslation("already_connected"));
            return false;
        }
        ServerLink link;
        try {
            link = new ServerLink(proxy, this, target);
        } catch (IOException e) {
            sendMessage("Could not connect to " + target.getName());
            return false;
        }
        synchronized (this) {
            old = server;
            server = link;
        }
        if (old != null) old.close();
        proxy.getPluginManager().callEvent(new ServerConnectedEvent(this, link));
        link.start();
        return true;
    }

    /** The link's socket closed by the server's side: kick to the default server or disconnect. */
    void lost(ServerLink link) {
        if (server != link) return;
        BaseComponent[] reason = { new TextComponent("Server closed") };
        ServerKickEvent ev = proxy.getPluginManager().callEvent(new ServerKickEvent(this, link.getInfo(), reason,
                proxy.getServerInfo(proxy.defaultServer), ServerKickEvent.State.CONNECTED));
        if (server != link) return; // a listener moved the player already
        ServerInfo to = ev.isCancelled() ? ev.getCancelServer() : null;
        if (to == null || to == link.getInfo() || !connectTo(to)) disconnect("Server closed");
    }

    /** Closes the player's server link without a kick (proxy shutdown, disconnect). */
    void leaveServer() {
        ServerLink old;
        synchronized (this) {
            old = server;
            server = null;
        }
        if (old != null) old.close();
    }

    /**
     * No PlayerDisconnectEvent is fired and nothing goes to a client, where the real proxy kicks
     * the client with the reason and fires that event.
     */
    public void disconnect(String reason) {
        proxy.players.remove(name, this);
        leaveServer();
        sendMessage("disconnected: " + reason);
    }
    public void disconnect(BaseComponent... reason) { disconnect(BaseComponent.toLegacyText(reason)); }
    public void disconnect(BaseComponent reason) { disconnect(reason.toLegacyText()); }
    public boolean isConnected() { return proxy.players.get(name) == this; }

    /**
     * The reason is dropped, where the real proxy passes it in the ServerConnectEvent it fires.
     */
    public void connect(ServerInfo target, ServerConnectEvent.Reason reason) { connect(target); }
    public void connect(ServerInfo target, Callback<Boolean> callback) { throw new UnsupportedOperationException(); }
    public void connect(ServerInfo target, Callback<Boolean> callback, ServerConnectEvent.Reason reason) { throw new UnsupportedOperationException(); }
    public void connect(ServerConnectRequest request) { throw new UnsupportedOperationException(); }
    public String getDisplayName() { throw new UnsupportedOperationException(); }
    public void setDisplayName(String name) { throw new UnsupportedOperationException(); }
    public int getPing() { throw new UnsupportedOperationException(); }
    /**
     * Throws here; the real proxy sends the data to the player's client.
     */
    public void sendData(String channel, byte[] data) { throw new UnsupportedOperationException(); }
    public PendingConnection getPendingConnection() { throw new UnsupportedOperationException(); }
    public void chat(String message) { throw new UnsupportedOperationException(); }
    public ServerInfo getReconnectServer() { throw new UnsupportedOperationException(); }
    public void setReconnectServer(ServerInfo server) { throw new UnsupportedOperationException(); }
    public String getUUID() { throw new UnsupportedOperationException(); }
    public UUID getUniqueId() { throw new UnsupportedOperationException(); }
    public Locale getLocale() { throw new UnsupportedOperationException(); }
    public byte getViewDistance() { throw new UnsupportedOperationException(); }
    public ChatMode getChatMode() { throw new UnsupportedOperationException(); }
    public boolean hasChatColors() { throw new UnsupportedOperationException(); }
    public SkinConfiguration getSkinParts() { throw new UnsupportedOperationException(); }
    public MainHand getMainHand() { throw new UnsupportedOperationException(); }
    public void setTabHeader(BaseComponent header, BaseComponent footer) { throw new UnsupportedOperationException(); }
    public void setTabHeader(BaseComponent[] header, BaseComponent[] footer) { throw new UnsupportedOperationException(); }
    public void resetTabHeader() { throw new UnsupportedOperationException(); }
    public void sendTitle(Title title) { throw new UnsupportedOperationException(); }
    public boolean isForgeUser() { throw new UnsupportedOperationException(); }
    public Map<String, String> getModList() { throw new UnsupportedOperationException(); }
    public Scoreboard getScoreboard() { throw new UnsupportedOperationException(); }
    public Collection<String> getGroups() { throw new UnsupportedOperationException(); }
    public void addGroups(String... groups) { throw new UnsupportedOperationException(); }
    public void removeGroups(String... groups) { throw new UnsupportedOperationException(); }
    public Collection<String> getPermissions() { throw new UnsupportedOperationException(); }
    public InetSocketAddress getAddress() { throw new UnsupportedOperationException(); }
    public SocketAddress getSocketAddress() { throw new UnsupportedOperationException(); }
    public Unsafe unsafe() { throw new UnsupportedOperationException(); }
}
