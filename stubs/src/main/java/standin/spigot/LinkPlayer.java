/* Stand-in for the Spigot 1.12 server: a player, reached through a text link from the proxy stand-in. */
package standin.spigot;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

final class LinkPlayer implements Player {
    private final SpigotServer server;
    private final String name;
    final Socket socket;
    private final Writer out;
    private InventoryView view;

    LinkPlayer(SpigotServer server, String name, Socket socket) throws IOException {
        this.server = server;
        this.name = name;
        this.socket = socket;
        this.out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
    }

    synchronized void send(String line) {
        try {
            out.write(line + "\n");
            out.flush();
        } catch (IOException e) {
            // the link is gone; the reader thread cleans up
        }
    }

    public String getName() {
        return name;
    }

    public void sendMessage(String message) {
        for (String line : String.valueOf(message).split("\r?\n", -1)) send("msg " + line);
    }

    public void sendPluginMessage(Plugin source, String channel, byte[] message) {
        // Any plug-in's registration passes, whatever the source; Bukkit requires the source
        // plug-in to have registered the channel.
        if (!server.outgoing.contains(channel)) throw new IllegalArgumentException("Channel not registered for outgoing messages: " + channel);
        send("data " + channel + " " + Base64.getEncoder().encodeToString(message));
    }

    public InventoryView openInventory(final Inventory inventory) {
        // No InventoryOpenEvent is fired, so opening cannot be cancelled as on Bukkit.
        view = new InventoryView() {
            public Inventory getTopInventory() {
                return inventory;
            }
        };
        sendMessage("inventory " + inventory.getTitle());
        for (int i = 0; i < inventory.getSize(); i++) {
            ItemStack item = inventory.getItem(i);
            if (item == null) continue;
            ItemMeta meta = item.getItemMeta();
            String name = meta.getDisplayName();
            List<String> lore = meta.getLore();
            sendMessage("slot " + i + " " + item.getType() + " name=" + (name == null ? "" : name)
                    + " lore=" + (lore == null ? "" : String.join("|", lore)) + (meta.hasEnchants() ? " glow" : ""));
        }
        return view;
    }

    public void closeInventory() {
        // Closing fires no close event here, unlike Bukkit's InventoryCloseEvent.
        view = null;
    }

    public InventoryView getOpenInventory() {
        return view;
    }
}
