/* Stand-in for the Bukkit 1.12.2 API: a plug-in. */
package org.bukkit.plugin;

public interface Plugin {
}
