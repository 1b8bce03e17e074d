/* Stand-in for the Spigot 1.12 server: loads plugins/*.jar, answers the legacy server-list ping and serves
   player links from the proxy stand-in (text lines: join, cmd, click, data / msg, data). */
package standin.spigot;

import java.io.*;
import java.lang.reflect.Method;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.jar.JarFile;
import org.bukkit.Server;
import org.bukkit.command.*;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.*;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.plugin.messaging.*;
import org.yaml.snakeyaml.Yaml;

public final class SpigotServer implements Server, Messenger, PluginManager {
    static final String UNKNOWN = "Unknown command. Type \"/help\" for help.";
    /** Every call into plug-ins holds this lock: Spigot runs plug-ins on one main thread. */
    private final Object lock = new Object();
    private int maxPlayers = 20;
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final Map<String, Cmd> commands = new HashMap<>();
    private final List<Listener> listeners = new ArrayList<>();
    private final Map<String, List<PluginMessageListener>> incoming = new HashMap<>();
    final Set<String> outgoing = Collections.synchronizedSet(new HashSet<>());
    private final List<LinkPlayer> players = new CopyOnWriteArrayList<>();
    private final ConsoleCommandSender console = new ConsoleCommandSender() {
        public void sendMessage(String message) {
            System.out.println(message);
        }

        public String getName() {
            return "CONSOLE";
        }
    };

    private static final class Cmd extends Command {
        final JavaPlugin plugin;
        final String usage;

        Cmd(String name, JavaPlugin plugin, Object usage) {
            super(name);
            this.plugin = plugin;
            this.usage = usage == null ? "/<command>" : usage.toString();
        }
    }

    public static void main(String[] args) throws Exception {
        System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true, "UTF-8"));
        SpigotServer server = new SpigotServer();
        int port = 25565;
        for (int i = 0; i + 1 < args.length; i++) {
            if (args[i].matches("-p|--port")) port = Integer.parseInt(args[++i]);
            else if (args[i].matches("-s|--size|--max-players")) server.maxPlayers = Integer.parseInt(args[++i]);
        }
        server.loadPlugins(new File("plugins"));
        ServerSocket socket = new ServerSocket();
        socket.setReuseAddress(true);
        try {
            socket.bind(new InetSocketAddress(port));
        } catch (IOException e) {
            System.out.println("**** FAILED TO BIND TO PORT! " + e);
            System.exit(1);
        }
        Thread accept = new Thread(() -> {
            try {
                while (true) {
                    Socket s = socket.accept();
                    Thread t = new Thread(() -> server.serve(s), "link");
                    t.setDaemon(true);
                    t.start();
                }
            } catch (IOException e) {
                // closed
            }
        }, "accept");
        accept.setDaemon(true);
        accept.start();
        System.out.println("Done! Listening on port " + port);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null && !line.trim().equalsIgnoreCase("stop"); ) {
            synchronized (server.lock) {
                // Only plug-in commands and stop exist here; Spigot also has built-in commands
                // such as help, list and version.
                if (!line.trim().isEmpty() && !server.runCommand(server.console, line.trim())) System.out.println(UNKNOWN);
            }
        }
        synchronized (server.lock) {
            // Plug-ins are disabled in load order; Bukkit disables them in reverse order.
            for (JavaPlugin p : server.plugins) {
                try {
                    p.onDisable();
                } catch (Throwable t) {
                    t.printStackTrace(System.out);
                }
            }
            for (LinkPlayer p : server.players) close(p.socket);
            System.out.println("Stopping server");
            System.exit(0);
        }
    }

    private void loadPlugins(File dir) {
        File[] jars = dir.listFiles((d, n) -> n.endsWith(".jar"));
        // Plug-ins load and enable in jar name order; Bukkit orders them by depend, softdepend and
        // loadbefore in plugin.yml.
        Arrays.sort(jars == null ? new File[0] : jars);
        for (File jar : jars == null ? new File[0] : jars) {
            String name = jar.getName();
            try {
                Map<?, ?> yml;
                try (JarFile jf = new JarFile(jar)) {
                    if (jf.getEntry("plugin.yml") == null) continue;
                    yml = (Map<?, ?>) new Yaml().load(new InputStreamReader(jf.getInputStream(jf.getEntry("plugin.yml")), StandardCharsets.UTF_8));
                }
                name = String.valueOf(yml.get("name"));
                ClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, SpigotServer.class.getClassLoader());
                JavaPlugin plugin = Class.forName(String.valueOf(yml.get("main")), true, loader)
                        .asSubclass(JavaPlugin.class).getDeclaredConstructor().newInstance();
                plugin.initStandIn(this, new File(dir, name));
                Object cmds = yml.get("commands");
                // Only command names are registered; plugin.yml aliases and permissions are not
                // read, unlike Bukkit.
                for (Map.Entry<?, ?> e : (cmds instanceof Map ? (Map<?, ?>) cmds : new HashMap<>()).entrySet()) {
                    Object usage = e.getValue() instanceof Map ? ((Map<?, ?>) e.getValue()).get("usage") : null;
                    commands.put(e.getKey().toString().toLowerCase(Locale.ROOT), new Cmd(e.getKey().toString(), plugin, usage));
                }
                System.out.println("Enabling " + name);
                synchronized (lock) {
                    plugin.onEnable();
                }
                plugins.add(plugin);
            } catch (Throwable t) {
                System.out.println("Error occurred while enabling " + name);
                t.printStackTrace(System.out);
            }
        }
    }

    /** Runs a plug-in command (false if no plug-in has it); as on Spigot, a false onCommand sends the usage. */
    private boolean runCommand(CommandSender sender, String line) {
        String[] words = line.split(" ");
        Cmd cmd = commands.get(words[0].toLowerCase(Locale.ROOT));
        if (cmd == null) return false;
        try {
            if (!cmd.plugin.onCommand(sender, cmd, words[0], Arrays.copyOfRange(words, 1, words.length)) && !cmd.usage.isEmpty()) {
                sender.sendMessage(cmd.usage.replace("<command>", words[0]));
            }
        } catch (Throwable t) {
            t.printStackTrace(System.out);
            sender.sendMessage("An internal error occurred while attempting to perform this command");
        }
        return true;
    }

    private void serve(Socket s) {
        LinkPlayer player = null;
        try {
            PushbackInputStream in = new PushbackInputStream(s.getInputStream());
            int first = in.read();
            if (first == 0xFE) {
                String text = "\u00a71\0" + "340\0" + "1.12.2\0" + "A Minecraft Server\0" + players.size() + "\0" + maxPlayers;
                DataOutputStream out = new DataOutputStream(s.getOutputStream());
                out.writeByte(0xFF);
                out.writeShort(text.length());
                out.writeChars(text);
                s.shutdownOutput();
                s.setSoTimeout(2000);
                while (in.read() >= 0) {
                    // wait for the client to close, so unread bytes do not reset the connection
                }
                return;
            }
            in.unread(first);
            BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            String line = r.readLine();
            if (line == null || !line.startsWith("join ")) return;
            player = new LinkPlayer(this, line.substring(5).trim(), s);
            players.add(player);
            while ((line = r.readLine()) != null) {
                synchronized (lock) {
                    handle(player, line);
                }
            }
        } catch (Exception e) {
            // link closed
        } finally {
            players.remove(player);
            close(s);
        }
    }

    private void handle(LinkPlayer player, String line) {
        String[] w = line.split(" ", 2);
        String rest = w.length > 1 ? w[1].trim() : "";
        if (w[0].equals("cmd") && !runCommand(player, rest)) player.sendMessage(UNKNOWN);
        if (w[0].equals("click")) click(player, Integer.parseInt(rest));
        if (w[0].equals("data")) {
            String[] d = rest.split(" ", 2);
            byte[] bytes = Base64.getDecoder().decode(d.length > 1 ? d[1].trim() : "");
            for (PluginMessageListener l : incoming.getOrDefault(d[0], new ArrayList<>())) {
                try {
                    l.onPluginMessageReceived(d[0], player, bytes);
                } catch (Throwable t) {
                    t.printStackTrace(System.out);
                }
            }
        }
    }

    private void click(LinkPlayer player, int slot) {
        InventoryView view = player.getOpenInventory();
        if (view == null) return;
        InventoryClickEvent event = new InventoryClickEvent(view, player, slot);
        for (Listener l : listeners) {
            Set<Method> methods = new LinkedHashSet<>(Arrays.asList(l.getClass().getMethods()));
            methods.addAll(Arrays.asList(l.getClass().getDeclaredMethods()));
            for (Method m : methods) {
                if (m.isAnnotationPresent(EventHandler.class) && m.getParameterCount() == 1 && m.getParameterTypes()[0].isInstance(event)) {
                    try {
                        m.setAccessible(true);
                        m.invoke(l, event);
                    } catch (Throwable t) {
                        t.printStackTrace(System.out);
                    }
                }
            }
        }
        Inventory top = view.getTopInventory();
        if (!event.isCancelled() && slot >= 0 && slot < top.getSize() && top.getItem(slot) != null) {
            player.sendMessage("took " + top.getItem(slot).getType() + " from slot " + slot);
            top.setItem(slot, null);
        }
    }

    static void close(Socket s) {
        try {
            s.close();
        } catch (IOException e) {
            // already closed
        }
    }

    public Messenger getMessenger() {
        return this;
    }

    public PluginManager getPluginManager() {
        return this;
    }

    /**
     * The owner is ignored; Bukkit keeps it as the inventory's holder.
     */
    public Inventory createInventory(InventoryHolder owner, int size, String title) {
        return new ChestInventory(size, title);
    }

    public PluginMessageListenerRegistration registerIncomingPluginChannel(Plugin plugin, String channel, PluginMessageListener listener) {
        // The channel name is not checked; Bukkit rejects null, reserved and over-long names.
        synchronized (lock) {
            incoming.computeIfAbsent(channel, c -> new ArrayList<>()).add(listener);
        }
        return new PluginMessageListenerRegistration(this, plugin, channel, listener);
    }

    public void registerOutgoingPluginChannel(Plugin plugin, String channel) {
        // The plug-in is ignored, so any plug-in's registration lets every plug-in send on the
        // channel; Bukkit keeps outgoing channels per plug-in.
        outgoing.add(channel);
    }

    public void registerEvents(Listener listener, Plugin plugin) {
        synchronized (lock) {
            // The plug-in is ignored; Bukkit refuses listeners from a plug-in that is not enabled.
            listeners.add(listener);
        }
    }
}
