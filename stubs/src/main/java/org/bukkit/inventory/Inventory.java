// Stand-in for the Paper server API: a titled row of slots; an empty slot holds null or an AIR
// stack.
package org.bukkit.inventory;

import java.util.HashMap;

import org.bukkit.Material;

public class Inventory {

    private final String title;
    private final ItemStack[] items;

    public Inventory(int size, String title) {
        this.items = new ItemStack[size];
        this.title = title;
    }

    public int getSize()                      { return items.length; }
    public String getTitle()                  { return title; }
    public ItemStack getItem(int slot)        { return items[slot]; }
    public void setItem(int slot, ItemStack it) { items[slot] = it; }

    /** The live stacks, so changing one changes the slot. */
    public ItemStack[] getContents()          { return items.clone(); }

    /** Fills matching stacks up to 64, then empty slots; gives back what did not fit, by argument index. */
    public HashMap<Integer, ItemStack> addItem(ItemStack... add) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int i = 0; i < add.length; i++) {
            int amount = add[i].getAmount();
            for (int pass = 0; pass < 2 && amount > 0; pass++) {
                for (int s = 0; s < items.length && amount > 0; s++) {
                    ItemStack it = items[s];
                    boolean empty = it == null || it.getType() == Material.AIR;
                    if (pass == 0 ? empty || !it.isSimilar(add[i]) : !empty) continue;
                    if (empty) setItem(s, it = copy(add[i], 0));
                    // Every stack is capped at 64; Bukkit uses the item's own maximum, such as 16
                    // or 1.
                    int put = Math.min(64 - it.getAmount(), amount);
                    it.setAmount(it.getAmount() + put);
                    amount -= put;
                }
            }
            if (amount > 0) left.put(i, copy(add[i], amount));
        }
        return left;
    }

    private static ItemStack copy(ItemStack it, int amount) {
        ItemStack c = it.clone();
        c.setAmount(amount);
        return c;
    }
}
