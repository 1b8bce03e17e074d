/*
 * Bootstraps the proxy plug-in. onEnable stores the instance in a static field and runs init,
 * which creates data folders, copies any missing YAML file from the jar, loads each file, connects
 * to MySQL, reads stored server ports, detects the OS and builds the selector entries, then starts
 * the sync and check tasks. Only after init returns are commands, listeners and the plug-in
 * message channel registered, and the message prefix read. Other classes reach the configurations,
 * database and instance through static fields and getters, so they depend on onEnable having run.
 * On disable every managed server is killed.
 */
package me.MelnoLor.PSBungee;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.nio.file.Files;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;

import me.MelnoLor.PSBungee.Command.Cmd_ps;
import me.MelnoLor.PSBungee.Command.Cmd_psa;
import me.MelnoLor.PSBungee.Listeners.AutoPurget;
import me.MelnoLor.PSBungee.Listeners.AutoStop;
import me.MelnoLor.PSBungee.Listeners.ExecuteAsPlayer;
import me.MelnoLor.PSBungee.Listeners.OwnerCMD;
import me.MelnoLor.PSBungee.Listeners.StopServerSendLobby;
import me.MelnoLor.PSBungee.ServerManager.ServerManager;
import me.MelnoLor.PSBungee.Sync.SyncToSpigot;
import me.MelnoLor.PSBungee.Sync.TemplatesSync;
import me.MelnoLor.PSBungee.util.PortManager;
import me.MelnoLor.PSShare.Mysql;
import me.MelnoLor.PSShare.PSelect;

import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.config.Configuration;
import net.md_5.bungee.config.ConfigurationProvider;
import net.md_5.bungee.config.YamlConfiguration;

import org.bstats.bungeecord.Metrics;
import org.bstats.charts.SimplePie;

public class Main extends Plugin {

    // configs
    static Configuration config;
    /**
     * Like config above, each of these is filled by its load method during init and stays null if
     * its YAML file cannot be read.
     */
    static Configuration templates;
    static Configuration msg;
    static Configuration pselect;

    /**
     * Rebuilt by init from PSelect.yml, one entry per key under the PSelect section.
     */
    public static ArrayList<PSelect> PSelect;
    
    /**
     * Assigned first thing in onEnable, because the static loaders and getInstance read it.
     */
    static Main plugin;

    public boolean isWindows = false;

    static ServerManager server;

    public boolean debug;

    static Socket s;

    static DataInputStream dis;

    //mysql
    private Mysql mySQL;

    // Message
    public static String prefix;

    /**
     * onDisable calls kill on every value held here.
     */
    public static final HashMap<String, ServerManager> managedServers = new HashMap<>();


    public static final ArrayList<Process> serverProcesses = new ArrayList<Process>();

    @Override
    public void onEnable() {
        // Must come before init, since the static loaders call plugin.getDataFolder() and would
        // throw NullPointerException while plugin is null.
        plugin = this;
        init();

        // commands
        getProxy().getPluginManager().registerCommand(this, new Cmd_ps());
        getProxy().getPluginManager().registerCommand(this, new Cmd_psa());

        // listeners
        getProxy().getPluginManager().registerListener(this, new OwnerCMD());
        getProxy().getPluginManager().registerListener(this, new ExecuteAsPlayer());
        getProxy().getPluginManager().registerListener(this, new StopServerSendLobby());
        getProxy().registerChannel("ProPlayerServers");

        // Runs after init has loaded msg, and throws if msg is null. Each & becomes §, so "&6[PS]"
        // becomes "§6[PS]".
        prefix = msg.getString("PREFIX").replaceAll("&", "§");

        int pluginId = 1234;
        Metrics metrics = new Metrics(this, pluginId);
        metrics.addCustomChart(new SimplePie("chart_id", () -> "My value"));

    }

    public void init() {
        // The configs load before the database because the connection settings are read from
        // config.
        createFolder();
        loadConfig();
        loadTemplates();
        loadMessages();
        loadPSelect();

        // Every later step needs the database: a failure stops the plug-in from enabling.
        try {
            mySQL = new Mysql(config.getString("mysqlIp"), String.valueOf(config.getInt("mysqlPort")), config.getString("mysqlUser"), config.getString("mysqlPass"), config.getString("mysqlDatabase"), "autoreconnect=true&useSSL=false");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }

        // mark ports of already existing servers as used
        try (PreparedStatement statement = getMySQL().getConnection().prepareStatement("SELECT port FROM PS_Main");
             ResultSet rs = statement.executeQuery()) {
            while (rs.next()) {
                PortManager.updatePort(rs.getInt(1), true);
            }
        } catch (Exception e) {
            // The error is only printed, so startup continues with no ports marked.
            e.printStackTrace();
        }


        String os = System.getProperty("os.name");
        // Case-insensitive match, so both "Windows 10" and "windows" set isWindows.
        if (os.matches("(?i)(.*)(windows)(.*)")) {
            isWindows = true;
        }

        debug = config.getBoolean("debug");

        ArrayList<PSelect> list = new ArrayList<PSelect>();
        // For each key, fileName, itemName, itemMaterial and itemLore are read beneath that key,
        // and the key itself is passed as the fourth argument. The cast expects itemLore to be a
        // list of strings.
        for (String key : pselect.getSection("PSelect").getKeys()) {
            PSelect pl = new PSelect(pselect.getString("PSelect." + key + ".fileName"), pselect.getString("PSelect." + key + ".itemName"), pselect.getString("PSelect." + key + ".itemMaterial"), key, (ArrayList<String>) pselect.getList("PSelect." + key + ".itemLore"));
            list.add(pl);
        }
        // Replaces any earlier list in one assignment once every entry is built.
        PSelect = list;

        // Started last, once the database, configs and selector list are ready.
        TemplatesSync.SyncTemplates();
        AutoStop.Check();
        AutoPurget.Check();
        SyncToSpigot.StartSync();
    }

    public void createFolder() {
        File PSelector = new File(getDataFolder() + "/PSelector");
        if (!PSelector.exists()) {
            try {
                PSelector.mkdir();
            } catch (Exception e) {
            }
        }

        File Servers = new File(getDataFolder() + "/servers");
        if (!Servers.exists()) {
            try {
                Servers.mkdir();
            } catch (Exception e) {
            }
        }

        File Template = new File(getDataFolder() + "/template");
        if (!Template.exists()) {
            try {
                Template.mkdir();
            } catch (Exception e) {
            }
        }
        // Must follow the template folder, because mkdir does not create a missing parent.
        File Template2 = new File(getDataFolder() + "/template/default");
        if (!Template2.exists()) {
            try {
                Template2.mkdir();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Copies the bundled Config.yml on first run, then loads it from disk. If the copy fails, the
     * load fails too, prints its stack trace and leaves config unchanged. The three loaders below
     * follow the same pattern.
     */
    static void loadConfig() {
        if (!plugin.getDataFolder().exists())
            plugin.getDataFolder().mkdir();

        File configfile = new File(plugin.getDataFolder(), "Config.yml");
        if (!configfile.exists()) {

            try {
                Files.copy(plugin.getResourceAsStream("Config.yml"), configfile.toPath());
            } catch (IOException e) {
            }
        }

        try {
            config = ConfigurationProvider.getProvider(YamlConfiguration.class).load(new File(plugin.getDataFolder(), "Config.yml"));
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    static void loadTemplates() {
        if (!plugin.getDataFolder().exists())
            plugin.getDataFolder().mkdir();

        File configfile = new File(plugin.getDataFolder(), "Templates.yml");
        if (!configfile.exists()) {

            try {
                Files.copy(plugin.getResourceAsStream("Templates.yml"), configfile.toPath());
            } catch (IOException e) {
            }
        }
        try {
            templates = ConfigurationProvider.getProvider(YamlConfiguration.class).load(new File(plugin.getDataFolder(), "Templates.yml"));
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    static void loadMessages() {
        if (!plugin.getDataFolder().exists())
            plugin.getDataFolder().mkdir();

        File configfile = new File(plugin.getDataFolder(), "Message.yml");
        if (!configfile.exists()) {

            try {
                Files.copy(plugin.getResourceAsStream("Message.yml"), configfile.toPath());
            } catch (IOException e) {
            }
        }
        try {
            msg = ConfigurationProvider.getProvider(YamlConfiguration.class).load(new File(plugin.getDataFolder(), "Message.yml"));
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    static void loadPSelect() {
        if (!plugin.getDataFolder().exists()) {
            plugin.getDataFolder().mkdir();
        }

        // Unlike the other three files in the data folder root, this one is kept in the PSelector
        // subfolder.
        File configfile = new File(plugin.getDataFolder(), "/PSelector/PSelect.yml");
        if (!configfile.exists()) {

            try {
                Files.copy(plugin.getResourceAsStream("PSelect.yml"), configfile.toPath());
            } catch (IOException e) {
            }
        }
        try {
            pselect = ConfigurationProvider.getProvider(YamlConfiguration.class).load(new File(plugin.getDataFolder(), "/PSelector/PSelect.yml"));
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    //Get section Config
    public Configuration getTemplates() {
        return templates;
    }
    public Configuration getConfig() {
        return config;
    }
    public static Configuration getMessages() {
        return msg;
    }
    public Configuration getPSelect() {
        return pselect;
    }

    /**
     * Returns null until onEnable has run.
     */
    public static Main getInstance() {
        return plugin;
    }

    @Override
    public void onDisable() {
        for (ServerManager srv : Main.managedServers.values()) {
            // Each server is named on the console before it is killed.
            System.out.println("Killing " + "\"" + srv.getServerName() + "\"");
            srv.kill();
        }
    }

    /**
     * Null until init has built the connection.
     */
    public Mysql getMySQL() {
        return mySQL;
    }
}
