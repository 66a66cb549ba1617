package com.evtalin.fragmentleash;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.EquipmentSlot;

/**
 * Listens for:
 * 1. Lead / shears + fence block interaction → attach/detach leashed players to fence
 * 2. Shift + right-click player → open leash GUI or start escape puzzle
 * 3. Player death → auto-release
 * 4. Player quit → auto-release
 */
public class LeashListener implements Listener {

    private final LeashManager      manager;
    private final FragmentLeashPlugin plugin;
    private final EscapePuzzle      escape;
    private final LeashGuiListener  gui;

    public LeashListener(LeashManager manager,
                         FragmentLeashPlugin plugin,
                         EscapePuzzle escape,
                         LeashGuiListener gui) {
        this.manager = manager;
        this.plugin  = plugin;
        this.escape  = escape;
        this.gui     = gui;
    }

    // ────────────────────────────────────────────── fence interact
    @EventHandler(priority = EventPriority.HIGH)
    public void onFenceInteract(PlayerInteractEvent e) {
        // Main-hand right-clicks on a block only; air clicks carry no block and are ignored.
        if (e.getClickedBlock() == null) return;
        if (e.getAction() != Action.RIGHT_CLICK_BLOCK || e.getHand() != EquipmentSlot.HAND) return;
        Player p = e.getPlayer();
        // Skip if player is sneaking
        if (p.isSneaking()) return;

        Block b = e.getClickedBlock();
        // Matches by material name, so every fence variant whose name contains FENCE counts,
        // including fence gates.
        if (!b.getType().name().contains("FENCE")) return;

        Material hand = p.getInventory().getItemInMainHand().getType();
        if (hand == Material.LEAD && p.hasPermission("fleash.fence")) {
            // Cancelled before attaching so vanilla lead-on-fence handling does not also run on
            // the same click.
            e.setCancelled(true);
            // Offset to the block centre, e.g. a fence at 10,64,-3 gets its knot at
            // 10.5,64.5,-2.5.
            boolean ok = manager.attachFence(p, b.getLocation().add(0.5, 0.5, 0.5));
            ActionBar.send(p, ok ? plugin.msg("fence-attached")
                                 : "§cУ вас нет привязанных игроков.");
        } else if (hand == Material.SHEARS && p.hasPermission("fleash.fence")) {
            e.setCancelled(true);
            boolean ok = manager.detachFence(p);
            ActionBar.send(p, ok ? "§aПоводки откреплены от забора."
                                 : "§cУ вас нет привязанных игроков.");
        }
    }

    // ────────────────────────────────────────────── shift + right-click
    @EventHandler(priority = EventPriority.HIGH)
    public void onShiftClick(PlayerInteractEntityEvent e) {
        // Only player targets matter; the pattern binding also gives the typed target below.
        if (!(e.getRightClicked() instanceof Player target)) return;
        Player actor = e.getPlayer();
        if (!actor.isSneaking()) return;

        boolean isLeashed = manager.isLeashed(target);
        LeashLink link = manager.getLinkFor(target);
        // Holder UUIDs are compared with equals, since two UUID instances for the same player need
        // not be the same object.
        boolean isMyLeash = link != null && link.holder.equals(actor.getUniqueId());

        // A free target opens the menu for any permitted actor; a leashed one only for its own
        // holder.
        if (actor.hasPermission("fleash.use") && (isMyLeash || !isLeashed)) {
            // Open GUI — allowed for:
            // 1. Anyone if the target is free (to bind)
            // 2. Only the owner if the target is already leashed by THIS player (to manage)
            //    — other players can never open the GUI of someone else's bind
            e.setCancelled(true);
            gui.openMenu(actor, target);
        } else if (isLeashed && !isMyLeash) {
            // Captured by someone else → start escape puzzle
            e.setCancelled(true);
            // One puzzle session per actor; a second shift-click while one is open only shows a
            // message.
            if (escape.hasSession(actor)) {
                // Already in an escape attempt — just notify the actor
                ActionBar.send(actor, "§cГоловоломка уже открыта!");
                return;
            }
            escape.openPuzzle(actor, target);
        }
    }

    // ────────────────────────────────────────────── death
    @EventHandler
    public void onDeath(PlayerDeathEvent e) {
        // A dead player can be both a target and a holder, so both checks run independently.
        Player dead = e.getEntity();
        // Being captured
        if (manager.isLeashed(dead))
            manager.removeLink(dead.getUniqueId());
        // Was holding others
        if (!manager.getLinksOf(dead).isEmpty())
            manager.removeAllLinks(dead);
    }

    // ────────────────────────────────────────────── quit
    @EventHandler
    public void onQuit(PlayerQuitEvent e) {
        Player p = e.getPlayer();
        // Quit mirrors death: release as target first, then drop every link the player held so no
        // link keeps pointing at an offline player.
        if (manager.isLeashed(p))
            manager.removeLink(p.getUniqueId());
        if (!manager.getLinksOf(p).isEmpty())
            manager.removeAllLinks(p);
    }
}
