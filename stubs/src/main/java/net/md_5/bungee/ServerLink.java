// Stand-in for the BungeeCord proxy: a player's link to a server stand-in, one TCP connection of UTF-8 lines.
// proxy -> server: "join <player>" (first), "cmd <command line>", "click <slot>", "data <channel> <base64>";
// server -> proxy: "msg <text>", "data <channel> <base64>". The proxy closes it when the player leaves that server.
package net.md_5.bungee;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.logging.Level;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.Server;
import net.md_5.bungee.api.event.PluginMessageEvent;

public class ServerLink implements Server, Runnable {
    private final BungeeCord proxy;
    private final ProxyPlayer player;
    private final ServerInfo info;
    private final Socket socket = new Socket();
    private final Writer out;
    private volatile boolean closed;

    ServerLink(BungeeCord proxy, ProxyPlayer player, ServerInfo info) throws IOException {
        this.proxy = proxy;
        this.player = player;
        this.info = info;
        try {
            socket.connect(info.getAddress(), 5000);
            out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            socket.close();
            throw e;
        }
        send("join " + player.getName());
    }

    /** Starts reading the server's lines. */
    void start() {
        Thread t = new Thread(this, "link " + player.getName() + " -> " + info.getName());
        t.setDaemon(true);
        t.start();
    }

    synchronized void send(String line) {
        try {
            out.write(line + "\n");
            out.flush();
        } catch (IOException e) {
            // the link is gone; its reader notices
        }
    }

    public void run() {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) {
                try {
                    if (line.startsWith("msg ")) {
                        player.sendMessage(line.substring(4));
                    } else if (line.startsWith("data ")) {
                        String[] w = line.split(" ", 3);
                        byte[] data = Base64.getDecoder().decode(w.length > 2 ? w[2] : "");
                        // Nothing follows the event, where the real proxy forwards an uncancelled
                        // server message on to the player's client.
                        proxy.getPluginManager().callEvent(new PluginMessageEvent(this, player, w[1], data));
                    }
                } catch (RuntimeException e) {
                    proxy.getLogger().log(Level.WARNING, "Bad line from " + info.getName() + ": " + line, e);
                }
            }
        } catch (IOException e) {
            // closed
        }
        boolean byProxy = closed;
        close();
        if (!byProxy) player.lost(this);
    }

    void close() {
        closed = true;
        try {
            socket.close();
        } catch (IOException e) {
            // already closed
        }
    }

    public ServerInfo getInfo() { return info; }
    public void sendData(String channel, byte[] data) { send("data " + channel + " " + Base64.getEncoder().encodeToString(data)); }
    public boolean isConnected() { return !closed; }
    public InetSocketAddress getAddress() { return info.getAddress(); }
    public SocketAddress getSocketAddress() { return info.getAddress(); }
    public void disconnect(String reason) { close(); }
    public void disconnect(BaseComponent... reason) { close(); }
    public void disconnect(BaseComponent reason) { close(); }
    public Unsafe unsafe() { throw new UnsupportedOperationException(); }
}
