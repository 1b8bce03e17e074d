/* Stand-in for the Bukkit 1.12.2 API: the base class of a plug-in's main class. */
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.Plugin;

public abstract class JavaPlugin implements Plugin {
    private static final Map<Class<?>, JavaPlugin> PLUGINS = new ConcurrentHashMap<>();
    private Server server;
    private File dataFolder;
    private FileConfiguration config;

    /** Stand-in only: the server stand-in calls this once, before onEnable. Not part of the real API. */
    public final void initStandIn(Server server, File dataFolder) {
        this.server = server;
        this.dataFolder = dataFolder;
        PLUGINS.put(getClass(), this);
    }

    public static <T extends JavaPlugin> T getPlugin(Class<T> clazz) {
        JavaPlugin p = PLUGINS.get(clazz);
        if (p == null) throw new IllegalArgumentException(clazz.getName() + " is not a loaded plug-in's main class");
        return clazz.cast(p);
    }

    public final Server getServer() {
        return server;
    }

    public final File getDataFolder() {
        return dataFolder;
    }

    public FileConfiguration getConfig() {
        if (config == null) {
            config = new FileConfiguration() {
            };
            // Only the data folder's config.yml is read; Bukkit also takes defaults from the
            // config.yml inside the plug-in jar.
            File file = new File(dataFolder, "config.yml");
            if (file.isFile()) {
                try {
                    config.load(file);
                } catch (IOException | RuntimeException e) {
                    System.out.println("Cannot load " + file + ": " + e);
                }
            }
        }
        return config;
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        return false;
    }
}
