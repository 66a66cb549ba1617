// Stand-in for the Paper server API: what a player has open, a menu on top of their own
// inventory, or their own inventory alone. Raw slots count the top first, then the player's
// slots 9-35, then the hotbar 0-8.
package org.bukkit.inventory;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

public class InventoryView {

    private final Player player;
    private final Inventory top;

    /** top is null for the player's own view. */
    public InventoryView(Player player, Inventory top) {
        this.player = player;
        this.top = top;
    }

    public Entity getPlayer()                 { return player; }
    public Inventory getTopInventory()        { return top; }
    public String getTitle()                  { return top != null ? top.getTitle() : "Crafting"; }

    public int convertSlot(int rawSlot) {
        // A null top makes raw 0 slot 9; Paper puts crafting slots first.
        int n = top != null ? top.getSize() : 0;
        if (rawSlot < n) return rawSlot;
        int j = rawSlot - n;
        return j < 27 ? j + 9 : j - 27;
    }

    public ItemStack getItem(int rawSlot) {
        int n = top != null ? top.getSize() : 0;
        return (rawSlot < n ? top : player.getInventory()).getItem(convertSlot(rawSlot));
    }
}
