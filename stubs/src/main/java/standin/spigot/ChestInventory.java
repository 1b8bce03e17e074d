/* Stand-in for the Spigot 1.12 server: a custom chest inventory (createInventory). */
package standin.spigot;

import java.util.HashMap;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

final class ChestInventory implements Inventory {
    private final ItemStack[] items;
    private final String title;

    ChestInventory(int size, String title) {
        if (size <= 0 || size > 54 || size % 9 != 0) throw new IllegalArgumentException("Chests must have a size that is a multiple of 9 (9 to 54): " + size);
        if (title == null || title.length() > 32) throw new IllegalArgumentException("Title must be 0 to 32 characters: " + title);
        this.items = new ItemStack[size];
        this.title = title;
    }

    public int getSize() {
        return items.length;
    }

    public String getName() {
        return title;
    }

    public String getTitle() {
        return title;
    }

    public ItemStack getItem(int index) {
        return items[index];
    }

    public void setItem(int index, ItemStack item) {
        items[index] = item;
    }

    /**
     * Each item takes the first empty slot whole; Bukkit first tops up matching partial stacks and
     * spreads large amounts over slots.
     */
    public HashMap<Integer, ItemStack> addItem(ItemStack... add) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int i = 0; i < add.length; i++) {
            int free = 0;
            while (free < items.length && items[free] != null) free++;
            if (free < items.length) items[free] = add[i];
            else left.put(i, add[i]);
        }
        return left;
    }
}
