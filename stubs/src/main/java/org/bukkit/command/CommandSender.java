/* Stand-in for the Bukkit 1.12.2 API: whoever runs a command. */
package org.bukkit.command;

public interface CommandSender {
    void sendMessage(String message);
    String getName();
}
