/* Stand-in for the Bukkit 1.12.2 API: an online player. */
package org.bukkit.entity;

import org.bukkit.command.CommandSender;
import org.bukkit.plugin.messaging.PluginMessageRecipient;

public interface Player extends HumanEntity, CommandSender, PluginMessageRecipient {
}
