/* Stand-in for the Bukkit 1.12.2 API: something plug-in messages can be sent through. */
package org.bukkit.plugin.messaging;

import org.bukkit.plugin.Plugin;

public interface PluginMessageRecipient {
    void sendPluginMessage(Plugin source, String channel, byte[] message);
}
