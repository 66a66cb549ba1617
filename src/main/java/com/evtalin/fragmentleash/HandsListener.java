/*
 * Cancels actions by a player whose hands the manager reports as bound: block and air clicks,
 * clicks on entities, opening inventories, dropping and picking up items, and melee hits they
 * deal. Each handler first asks LeashManager.isHandsBound and does nothing for a free player. All
 * handlers run at LOWEST priority, so later listeners see the event already cancelled. Most
 * handlers also show a red action-bar notice; drop and pickup cancel silently.
 */
package com.evtalin.fragmentleash;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.event.player.PlayerAttemptPickupItemEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;

/**
 * Блокирует взаимодействие с блоками/предметами/сущностями
 * пока руки игрока связаны.
 */
public class HandsListener implements Listener {

    private final LeashManager manager;

    public HandsListener(LeashManager manager) {
        this.manager = manager;
    }

    // Клики по блокам и воздуху — полностью заблокировать
    // Not ignoreCancelled: air clicks arrive already cancelled, with the item use still allowed.
    @EventHandler(priority = EventPriority.LOWEST)
    public void onInteract(PlayerInteractEvent event) {
        Player player = event.getPlayer();
        if (!manager.isHandsBound(player)) return;

        Action action = event.getAction();
        // Only the four click actions are cancelled; PHYSICAL actions such as stepping on a
        // pressure plate fall through and still happen while the hands are bound.
        if (action == Action.RIGHT_CLICK_BLOCK || action == Action.LEFT_CLICK_BLOCK
                || action == Action.RIGHT_CLICK_AIR || action == Action.LEFT_CLICK_AIR) {
            event.setCancelled(true);
            ActionBar.send(player, "§cРуки связаны");
        }
    }

    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    public void onInteractEntity(PlayerInteractEntityEvent event) {
        Player player = event.getPlayer();
        if (!manager.isHandsBound(player)) return;
        event.setCancelled(true);
        ActionBar.send(player, "§cРуки связаны");
    }

    // Открытие инвентарей блокируем, кроме меню плагина (метка "FragmentLeash: ..." и узел освобождения)
    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    public void onInventoryOpen(InventoryOpenEvent event) {
        // Only viewers that are Players are checked; any other HumanEntity opening an inventory is
        // left alone.
        if (!(event.getPlayer() instanceof Player player)) return;
        if (!manager.isHandsBound(player)) return;

        String title = event.getView().getTitle();
        // Plugin menus are recognised only by their view title, either by this prefix or by one
        // exact title, so these strings must match the titles used when those menus are built, or
        // bound players are locked out of them too.
        if (!title.startsWith("§8FragmentLeash: §e")
                && !title.equals("§5§l \u0423\u0437\u0435\u043b \u043e\u0441\u0432\u043e\u0431\u043e\u0436\u0434\u0435\u043d\u0438\u044f")) {
            event.setCancelled(true);
            ActionBar.send(player, "§cРуки связаны — инвентарь недоступен");
        }
    }

    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    public void onDrop(PlayerDropItemEvent event) {
        if (!manager.isHandsBound(event.getPlayer())) return;
        event.setCancelled(true);
    }

    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    public void onPickup(PlayerAttemptPickupItemEvent event) {
        if (!manager.isHandsBound(event.getPlayer())) return;
        event.setCancelled(true);
    }

    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    public void onAttack(EntityDamageByEntityEvent event) {
        // Only a Player as the direct damager is blocked; with a projectile the damager is the
        // projectile entity, so bound players' arrows still do damage.
        if (!(event.getDamager() instanceof Player player)) return;
        if (!manager.isHandsBound(player)) return;
        event.setCancelled(true);
        ActionBar.send(player, "§cРуки связаны — нельзя атаковать");
    }
}
