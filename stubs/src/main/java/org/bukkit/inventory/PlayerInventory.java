// Stand-in for the Paper server API: a player's 36 slots (0-8 the hotbar, 0 held) and off hand.
package org.bukkit.inventory;

import org.bukkit.Material;

public class PlayerInventory extends Inventory {

    private ItemStack offHand;

    public PlayerInventory() { super(36, "Inventory"); }

    /** Never null: an empty hand gives an AIR stack. */
    public ItemStack getItemInMainHand()          { return orAir(getItem(0)); }
    /**
     * Always slot 0, not Paper's held slot.
     */
    public void setItemInMainHand(ItemStack it)   { setItem(0, it); }
    public ItemStack getItemInOffHand()           { return orAir(offHand); }
    public void setItemInOffHand(ItemStack it)    { offHand = it; }

    private static ItemStack orAir(ItemStack it) { return it != null ? it : new ItemStack(Material.AIR); }
}
