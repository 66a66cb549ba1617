// Stand-in for the Paper server API: a click on a raw slot of an open view.
package org.bukkit.event.inventory;

import org.bukkit.Material;
import org.bukkit.entity.Entity;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent extends InventoryEvent {

    private final int rawSlot;

    public InventoryClickEvent(InventoryView view, int rawSlot) {
        super(view);
        this.rawSlot = rawSlot;
    }

    public Entity getWhoClicked() { return getView().getPlayer(); }
    public int getRawSlot()       { return rawSlot; }

    /** The slot index within the inventory clicked, the top one or the player's own. */
    public int getSlot()          { return getView().convertSlot(rawSlot); }

    /** The stack in the clicked slot, or null when it is empty. */
    public ItemStack getCurrentItem() {
        ItemStack it = getView().getItem(rawSlot);
        return it == null || it.getType() == Material.AIR ? null : it;
    }
}
