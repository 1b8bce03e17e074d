// Stand-in for the BungeeCord proxy: a console-driven proxy that loads BungeeCord plug-ins with the real API's
// PluginManager and links each player to a server stand-in over a plain text socket (see ServerLink).
package net.md_5.bungee;

import java.io.*;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.*;
import net.md_5.bungee.api.*;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.config.*;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.*;

public class BungeeCord extends ProxyServer {
    private static BungeeCord instance;
    private final Logger logger = Logger.getAnonymousLogger();
    private final File pluginsFolder;
    private final Map<String, ServerInfo> servers = new ConcurrentHashMap<>();
    final String defaultServer;
    final Map<String, ProxyPlayer> players = new ConcurrentHashMap<>();
    private final Set<String> channels = ConcurrentHashMap.newKeySet();
    private final Scheduler scheduler = new Scheduler();
    private final PluginManager pluginManager;
    private final CommandSender console = new Console();
    /** Only isLogCommands() and isOnlineMode() answer (false): the API's command dispatch and plug-in metrics read them. */
    private final ProxyConfig config = (ProxyConfig) Proxy.newProxyInstance(ProxyConfig.class.getClassLoader(),
            new Class<?>[] { ProxyConfig.class }, (proxy, method, args) -> {
                if (method.getName().equals("isLogCommands") || method.getName().equals("isOnlineMode")) return false;
                throw new UnsupportedOperationException(method.getName());
            });
    private volatile boolean stopped;

    /** servers: "name=host:port"; the first one is the default (lobby) server. */
    public BungeeCord(File folder, String... servers) {
        instance = this;
        pluginsFolder = new File(folder, "plugins");
        String first = null;
        for (String s : servers) {
            int eq = s.indexOf('='), colon = s.lastIndexOf(':');
            String name = s.substring(0, eq);
            InetSocketAddress address = new InetSocketAddress(s.substring(eq + 1, colon), Integer.parseInt(s.substring(colon + 1)));
            // Each server's motd is its own name and none is restricted, where the real proxy
            // reads both from its config file.
            this.servers.put(name, constructServerInfo(name, address, name, false));
            if (first == null) first = name;
        }
        defaultServer = first;
        // Log records go only to standard output as '[LEVEL] message', where the real proxy also
        // writes them to a log file.
        final SimpleFormatter format = new SimpleFormatter();
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            public void publish(LogRecord r) {
                if (!isLoggable(r)) return;
                System.out.println("[" + r.getLevel().getName() + "] " + format.formatMessage(r));
                if (r.getThrown() != null) r.getThrown().printStackTrace(System.out);
            }
            public void flush() { System.out.flush(); }
            public void close() { }
        });
        pluginManager = new PluginManager(this);
    }

    public static BungeeCord getInstance() { return instance; }

    public void start() {
        try { // a JVM that ran an earlier proxy (the tests) still holds it: let this one take its place
            Field f = ProxyServer.class.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        ProxyServer.setInstance(this);
        instance = this;
        pluginsFolder.mkdirs();
        pluginManager.detectPlugins(pluginsFolder);
        pluginManager.loadPlugins();
        pluginManager.enablePlugins();
        System.out.println("Proxy started; default server " + defaultServer);
    }

    /** One console line: "<player> /<command>", "<player> click <slot>", "<player> deny <permission>", "end", or a console command. */
    public void handle(String line) {
        line = line.trim();
        if (line.isEmpty()) return;
        if (line.equals("end")) { stop(); return; }
        String[] w = line.split(" +", 3);
        String rest = w.length > 2 ? w[2] : "";
        if (w.length > 1 && (w[1].startsWith("/") || w[1].equals("click") || w[1].equals("deny"))) {
            ProxyPlayer p = players.get(w[0]);
            if (p == null) {
                p = new ProxyPlayer(this, w[0]);
                players.put(w[0], p);
                p.connect(getServerInfo(defaultServer));
            }
            if (w[1].equals("deny")) p.setPermission(rest, false);
            else if (w[1].equals("click")) p.forward("click " + rest);
            else {
                String command = w[1].substring(1) + (rest.isEmpty() ? "" : " " + rest);
                if (!pluginManager.dispatchCommand(p, command)) p.forward("cmd " + command);
            }
        } else if (!pluginManager.dispatchCommand(console, line)) {
            System.out.println("Command not found");
        }
    }

    public static void main(String[] args) throws IOException {
        BungeeCord proxy = new BungeeCord(new File("."), args);
        proxy.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("end"); ) proxy.handle(line);
        proxy.stop();
        System.exit(0);
    }

    public void stop() { stop("Proxy stopped"); }

    /**
     * The reason is ignored and players only lose their server links, where the real proxy
     * disconnects each player with that reason and then exits the JVM.
     */
    public synchronized void stop(String reason) {
        if (stopped) return;
        stopped = true;
        for (Plugin plugin : pluginManager.getPlugins()) {
            try {
                plugin.onDisable();
            } catch (Throwable t) {
                logger.log(Level.SEVERE, "Exception disabling plugin " + plugin.getDescription().getName(), t);
            }
        }
        scheduler.cancelAll();
        for (ProxyPlayer p : players.values()) p.leaveServer();
        players.clear();
    }

    public String getName() { return "BungeeCord"; }
    /**
     * A fixed string, where the real proxy reports the version of its build.
     */
    public String getVersion() { return "BungeeCord stand-in 1.16-R0.4"; }
    /**
     * Returns the key followed by the arguments, where the real proxy looks the key up in its
     * message bundle and formats the arguments into that text.
     */
    public String getTranslation(String key, Object... args) {
        StringBuilder sb = new StringBuilder(key);
        for (Object a : args) sb.append(' ').append(a);
        return sb.toString();
    }
    public Logger getLogger() { return logger; }
    public Collection<ProxiedPlayer> getPlayers() { return new ArrayList<ProxiedPlayer>(players.values()); }
    public ProxiedPlayer getPlayer(String name) { return players.get(name); }
    public ProxiedPlayer getPlayer(UUID uuid) { throw new UnsupportedOperationException(); }
    public Map<String, ServerInfo> getServers() { return servers; }
    public ServerInfo getServerInfo(String name) { return name == null ? null : servers.get(name); }
    public PluginManager getPluginManager() { return pluginManager; }
    public ConfigurationAdapter getConfigurationAdapter() { throw new UnsupportedOperationException(); }
    public void setConfigurationAdapter(ConfigurationAdapter a) { throw new UnsupportedOperationException(); }
    public ReconnectHandler getReconnectHandler() { throw new UnsupportedOperationException(); }
    public void setReconnectHandler(ReconnectHandler h) { throw new UnsupportedOperationException(); }
    public void registerChannel(String channel) { channels.add(channel); }
    public void unregisterChannel(String channel) { channels.remove(channel); }
    public Collection<String> getChannels() { return Collections.unmodifiableSet(channels); }
    public String getGameVersion() { throw new UnsupportedOperationException(); }
    public int getProtocolVersion() { throw new UnsupportedOperationException(); }
    public ServerInfo constructServerInfo(String name, InetSocketAddress address, String motd, boolean restricted) {
        return new BackendServer(name, address, motd, restricted);
    }
    public ServerInfo constructServerInfo(String name, SocketAddress address, String motd, boolean restricted) {
        return constructServerInfo(name, (InetSocketAddress) address, motd, restricted);
    }
    public CommandSender getConsole() { return console; }
    public File getPluginsFolder() { return pluginsFolder; }
    public Scheduler getScheduler() { return scheduler; }
    public int getOnlineCount() { return players.size(); }
    /**
     * Broadcasts throw here; the real proxy sends the message to every player and to the console.
     */
    public void broadcast(String message) { throw new UnsupportedOperationException(); }
    public void broadcast(BaseComponent... message) { throw new UnsupportedOperationException(); }
    public void broadcast(BaseComponent message) { throw new UnsupportedOperationException(); }
    public Collection<String> getDisabledCommands() { return Collections.emptySet(); }
    public ProxyConfig getConfig() { return config; }
    public Collection<ProxiedPlayer> matchPlayer(String partialName) { throw new UnsupportedOperationException(); }
    public Title createTitle() { throw new UnsupportedOperationException(); }

    /** The console: holds every permission and prints what it is sent. */
    static class Console implements CommandSender {
        public String getName() { return "CONSOLE"; }
        public void sendMessage(String message) { System.out.println(message); }
        public void sendMessages(String... messages) { for (String m : messages) sendMessage(m); }
        public void sendMessage(BaseComponent... message) { sendMessage(BaseComponent.toLegacyText(message)); }
        public void sendMessage(BaseComponent message) { sendMessage(message.toLegacyText()); }
        public Collection<String> getGroups() { return Collections.emptySet(); }
        public void addGroups(String... groups) { throw new UnsupportedOperationException(); }
        public void removeGroups(String... groups) { throw new UnsupportedOperationException(); }
        public boolean hasPermission(String permission) { return true; }
        public void setPermission(String permission, boolean value) { throw new UnsupportedOperationException(); }
        public Collection<String> getPermissions() { throw new UnsupportedOperationException(); }
    }
}
