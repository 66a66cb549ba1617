// Stand-in for the Paper server API: a stack of one material with its meta.
package org.bukkit.inventory;

import java.util.Objects;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

public class ItemStack implements Cloneable {

    private Material type;
    private int amount;
    private ItemMeta meta;

    public ItemStack(Material type)             { this(type, 1); }

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public Material getType()             { return type; }
    public void setType(Material type)    { this.type = type; }
    public int getAmount()                { return amount; }
    public void setAmount(int amount)     { this.amount = amount; }

    /** A copy of the meta; setItemMeta stores it back. */
    public ItemMeta getItemMeta() {
        if (meta != null) return meta.clone();
        // AIR gets meta here, null in Paper.
        return type == Material.PLAYER_HEAD ? new SkullMeta() : new ItemMeta();
    }

    public boolean setItemMeta(ItemMeta meta) {
        this.meta = meta.clone();
        return true;
    }

    @Override public ItemStack clone() {
        ItemStack c = new ItemStack(type, amount);
        // Shares meta; Paper's clone copies it.
        c.meta = meta;
        return c;
    }

    /** Same material and meta, whatever the amount. */
    public boolean isSimilar(ItemStack o) {
        return o != null && type == o.type && Objects.equals(meta, o.meta);
    }
}
