/* Stand-in for the Bukkit 1.12.2 API: a stack of items with its meta. */
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack {
    private final Material type;
    private final int amount;
    private Meta meta = new Meta();
    public ItemStack(Material type) {
        this(type, 1);
    }

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public Material getType() {
        return type;
    }

    /** A copy, as on the real server: changes count once given back with setItemMeta. */
    public ItemMeta getItemMeta() {
        // Meta is given even for AIR, where Bukkit gives null.
        return meta.copy();
    }

    public boolean setItemMeta(ItemMeta itemMeta) {
        meta = itemMeta == null ? new Meta() : ((Meta) itemMeta).copy();
        return true;
    }

    private static final class Meta implements ItemMeta {
        String name;
        List<String> lore;
        final Map<Enchantment, Integer> enchants = new LinkedHashMap<>();
        final EnumSet<ItemFlag> flags = EnumSet.noneOf(ItemFlag.class);
        Meta copy() {
            Meta m = new Meta();
            m.name = name;
            m.setLore(lore);
            m.enchants.putAll(enchants);
            m.flags.addAll(flags);
            return m;
        }

        public String getDisplayName() {
            return name;
        }

        public void setDisplayName(String name) {
            this.name = name;
        }

        public List<String> getLore() {
            return lore == null ? null : new ArrayList<>(lore);
        }

        public void setLore(List<String> lore) {
            this.lore = lore == null ? null : Collections.unmodifiableList(new ArrayList<>(lore));
        }

        public boolean addEnchant(Enchantment ench, int level, boolean ignoreLevelRestriction) {
            // Any level is stored and the flag ignored; Bukkit refuses out-of-range levels unless
            // it is set, and returns true on a level change too.
            return enchants.put(ench, level) == null;
        }

        public boolean hasEnchants() {
            return !enchants.isEmpty();
        }

        public void addItemFlags(ItemFlag... itemFlags) {
            Collections.addAll(flags, itemFlags);
        }
    }
}
