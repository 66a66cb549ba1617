// Stand-in for the Paper server API: a view is about to open; cancelled, it does not.
package org.bukkit.event.inventory;

import org.bukkit.entity.Entity;
import org.bukkit.inventory.InventoryView;

public class InventoryOpenEvent extends InventoryEvent {

    public InventoryOpenEvent(InventoryView view) { super(view); }

    public Entity getPlayer() { return getView().getPlayer(); }
}
