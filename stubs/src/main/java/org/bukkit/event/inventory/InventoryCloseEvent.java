// Stand-in for the Paper server API: a view was closed.
package org.bukkit.event.inventory;

import org.bukkit.entity.Entity;
import org.bukkit.inventory.InventoryView;

public class InventoryCloseEvent extends InventoryEvent {

    public InventoryCloseEvent(InventoryView view) { super(view); }

    public Entity getPlayer() { return getView().getPlayer(); }
}
