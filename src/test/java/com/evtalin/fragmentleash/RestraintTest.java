/*
 * Checks what each restraint Alice toggles from her menu does to her captive Bob. A gag cancels
 * chat and the bag keeps blindness on. Bound hands cancel clicks, item handling, attacks and
 * foreign inventories. A leash refuses teleports except plain plugin ones. The toggle helper opens
 * a fresh menu, clicks one slot and closes it again.
 */
package com.evtalin.fragmentleash;

import static org.junit.jupiter.api.Assertions.*;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.player.PlayerAttemptPickupItemEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerTeleportEvent.TeleportCause;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.Test;

class RestraintTest extends PluginTest {

    /** Alice toggles a restraint slot of her captive Bob's menu and closes it. */
    void toggle(int slot) {
        sneakClick(alice, bob);
        alice.click(slot);
        alice.closeInventory();
    }

    @Test
    void gaggedChatIsCancelledUntilUngagged() {
        leash(alice, bob);
        toggle(2);
        bob.chat("помогите");
        // A cancelled chat reaches nobody, so Alice's chat stays empty.
        assertTrue(alice.getMessages().isEmpty());
        assertEquals("§cРот завязан", lastBar(bob));

        toggle(2);
        bob.chat("спасибо");
        assertEquals("<Bob> спасибо", lastChat(alice.getMessages()));
    }

    @Test
    void bagBlindsAndTheTaskKeepsItOn() {
        leash(alice, bob);
        toggle(3);
        // While the bag is on, blindness removed from outside comes back on the next run of the
        // task.
        bob.removePotionEffect(PotionEffectType.BLINDNESS);
        Bukkit.getScheduler().tick(2);
        assertTrue(bob.hasPotionEffect(PotionEffectType.BLINDNESS));
        toggle(3);
        assertFalse(bob.hasPotionEffect(PotionEffectType.BLINDNESS));

        toggle(3);
        // Removing the link also removes the bag's blindness.
        manager.removeLink(bob.getUniqueId());
        assertFalse(bob.hasPotionEffect(PotionEffectType.BLINDNESS));

        leash(alice, bob);
        // Blindness from another source, applied while no bag is on, survives removeLink.
        bob.addPotionEffect(new PotionEffect(PotionEffectType.BLINDNESS, 100, 0, false, false, false));
        manager.removeLink(bob.getUniqueId());
        assertTrue(bob.hasPotionEffect(PotionEffectType.BLINDNESS));
    }

    @Test
    void boundHandsBlockClicksInventoriesItemsAndAttacks() {
        Player carol = join("Carol", 4);
        // As a baseline, an unbound Bob may hit Carol.
        assertFalse(fire(new EntityDamageByEntityEvent(bob, carol)).isCancelled());
        leash(alice, bob);
        toggle(4);

        assertTrue(fire(new PlayerInteractEvent(bob, Action.RIGHT_CLICK_BLOCK, world.getBlockAt(0, 64, 1))).isCancelled());
        assertEquals("§cРуки связаны", lastBar(bob));
        // A right-click in air is checked through useItemInHand being DENY rather than through
        // cancellation.
        assertEquals(Event.Result.DENY, fire(new PlayerInteractEvent(bob, Action.RIGHT_CLICK_AIR, null)).useItemInHand());
        // Physical actions such as stepping on a block are not blocked.
        assertFalse(fire(new PlayerInteractEvent(bob, Action.PHYSICAL, world.getBlockAt(0, 63, 0))).isCancelled());
        assertTrue(fire(new PlayerInteractEntityEvent(bob, carol)).isCancelled());
        assertTrue(fire(new PlayerDropItemEvent(bob)).isCancelled());
        assertTrue(fire(new PlayerAttemptPickupItemEvent(bob)).isCancelled());
        assertTrue(fire(new EntityDamageByEntityEvent(bob, carol)).isCancelled());
        assertEquals("§cРуки связаны — нельзя атаковать", lastBar(bob));

        // A chest opened for bound Bob is refused, and openInventory returns null.
        assertNull(bob.openInventory(Bukkit.createInventory(null, 27, "Сундук")));
        assertEquals("§cРуки связаны — инвентарь недоступен", lastBar(bob));
        // The plugin's own menu still opens with bound hands.
        sneakClick(bob, carol);
        assertEquals("§8FragmentLeash: §eCarol", bob.getOpenInventory().getTitle());
        bob.closeInventory();
        Player dave = join("Dave", 6);
        dave.getInventory().addItem(new ItemStack(Material.LEAD));
        leash(dave, carol);
        sneakClick(bob, carol);
        // Once Carol is Dave's captive, Bob's click opens the escape puzzle instead, so bound
        // hands do not prevent escape attempts.
        assertEquals(EscapePuzzle.TITLE, bob.getOpenInventory().getTitle());
    }

    @Test
    void leashedPlayerTeleportsOnlyByPlugin() {
        Location far = new Location(world, 100, 64, 100);
        // An unleashed player may pearl away. Alice is then moved back to x 0 before the leash.
        assertTrue(alice.teleport(far, TeleportCause.ENDER_PEARL));
        alice.teleport(new Location(world, 0, 64, 0));

        leash(alice, bob);
        // Ender pearl and command teleports are refused, and Bob stays at x 2.
        assertFalse(bob.teleport(far, TeleportCause.ENDER_PEARL));
        assertFalse(bob.teleport(far, TeleportCause.COMMAND));
        assertEquals(2, bob.getLocation().getX());
        assertEquals("§cНельзя ТП — вы на поводке", lastBar(bob));
        // In Bukkit, teleport without a cause uses PLUGIN, and that cause is allowed.
        assertTrue(bob.teleport(far));
        assertEquals(far.getX(), bob.getLocation().getX());
    }
}
