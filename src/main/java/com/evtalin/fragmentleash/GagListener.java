/*
 * Blocks chat for gagged players: their messages are cancelled and they see an action-bar notice
 * instead.
 */
package com.evtalin.fragmentleash;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;

public class GagListener implements Listener {

    private final LeashManager manager;

    public GagListener(LeashManager manager) {
        this.manager = manager;
    }

    /**
     * LOWEST priority runs first, so later chat handlers already see the event cancelled.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public void onChat(AsyncPlayerChatEvent e) {
        Player p = e.getPlayer();
        if (!manager.isGagged(p)) return;
        e.setCancelled(true);
        ActionBar.send(p, "§cРот завязан");
    }
}
