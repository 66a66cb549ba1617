package com.evtalin.fragmentleash;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerTeleportEvent;

/**
 * Blocks teleports while the player is on a leash.
 *
 * Every teleport of a leashed player is cancelled unless its cause is
 * TeleportCause.PLUGIN (e.g. the leash physics pulling the target to the holder).
 */
public class TeleportBlocker implements Listener {

    private final LeashManager manager;

    public TeleportBlocker(LeashManager manager) {
        this.manager = manager;
    }

    /**
     * ignoreCancelled skips teleports that an earlier handler already cancelled.
     */
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onTeleport(PlayerTeleportEvent e) {
        Player p = e.getPlayer();

        // Always allow plugin-initiated teleports
        if (e.getCause() == PlayerTeleportEvent.TeleportCause.PLUGIN) return;

        // If the player is not on a leash, let every teleport through
        if (!manager.isLeashed(p)) return;

        // Every other cause is blocked while leashed, including ender pearls and commands.
        e.setCancelled(true);
        ActionBar.send(p, "§cНельзя ТП — вы на поводке");
    }
}
