package com.evtalin.fragmentleash;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;

public class EscapePuzzleListener implements Listener {

    private final EscapePuzzle puzzle;

    public EscapePuzzleListener(EscapePuzzle puzzle) {
        this.puzzle = puzzle;
    }

    @EventHandler(priority = EventPriority.HIGH)
    public void onClick(InventoryClickEvent e) {
        if (!(e.getWhoClicked() instanceof Player p)) return;
        String title = e.getView().getTitle();
        // The GUI is recognized by title alone, so any other inventory with the same title is also
        // handled here.
        if (!puzzle.isOurInventory(title)) return;
        // Every click in the puzzle view is cancelled, including the player's own slots, so items
        // cannot be taken or moved in.
        e.setCancelled(true);
        // Clicks on empty slots are ignored; every puzzle slot is filled, so this only filters
        // empty player-inventory slots.
        if (e.getCurrentItem() == null) return;
        // Raw slot so clicks in the player's own inventory don't count as puzzle slots
        puzzle.onInventoryClick(p, e.getRawSlot());
    }

    @EventHandler
    public void onClose(InventoryCloseEvent e) {
        if (!(e.getPlayer() instanceof Player p)) return;
        String title = e.getView().getTitle();
        if (!puzzle.isOurInventory(title)) return;
        // Don't cancel session if we're just re-opening GUI after a guess
        if (!puzzle.isRefreshing(p)) {
            puzzle.cancelSession(p);
        }
    }
}
