/*
 * Checks the 9-slot menu opened by a sneaking right-click on another player. Slot 0 leashes using
 * one lead taken from any inventory slot or the off hand. Slots 2 to 4 toggle gag, bag and bound
 * hands, slot 6 unleashes and slot 8 closes. Button labels are read through slotName to confirm
 * the menu reflects the current state after each click.
 */
package com.evtalin.fragmentleash;

import static org.junit.jupiter.api.Assertions.*;

import org.bukkit.Material;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.Test;

class MenuTest extends PluginTest {

    /**
     * Needs the viewer's menu open and an item in that slot, otherwise the chain throws
     * NullPointerException.
     */
    static String slotName(Player viewer, int slot) {
        return viewer.getOpenInventory().getTopInventory().getItem(slot).getItemMeta().getDisplayName();
    }

    @Test
    void sneakingClickOpensMenuShowingLeashState() {
        alice.setSneaking(false);
        // Without sneaking, the interaction opens nothing, so the view stays on the player's own
        // crafting screen.
        fire(new PlayerInteractEntityEvent(alice, bob));
        assertEquals("Crafting", alice.getOpenInventory().getTitle());

        sneakClick(alice, bob);
        assertEquals("§8FragmentLeash: §eBob", alice.getOpenInventory().getTitle());
        assertEquals(9, alice.getOpenInventory().getTopInventory().getSize());
        assertEquals("§a§lПРИВЯЗАТЬ", slotName(alice, 0));

        alice.click(0);
        sneakClick(alice, bob);
        assertEquals("§c§lУЖЕ ПРИВЯЗАН", slotName(alice, 0));
        // Bob, as Alice's captive, sees a barrier in slot 0 of her menu instead of a leash button.
        sneakClick(bob, alice);
        assertEquals(Material.BARRIER, bob.getOpenInventory().getTopInventory().getItem(0).getType());
        Player carol = join("Carol", 4);
        sneakClick(carol, alice);
        assertEquals("§c§lПРИВЯЗАТЬ §8(нет поводка)", slotName(carol, 0));
        Player dave = join("Dave", 6);
        // Without fleash.use, no menu opens at all.
        dave.setPermission("fleash.use", false);
        sneakClick(dave, carol);
        assertEquals("Crafting", dave.getOpenInventory().getTitle());
    }

    @Test
    void slotZeroTakesOneLeadAndSpawnsTheLeashBat() {
        leash(alice, bob);
        assertEquals(2, leads(alice));
        assertTrue(manager.isLeashed(bob));
        LivingEntity bat = manager.getLinkFor(bob).entity;
        // The leash is held on an invisible, silent bat that Alice holds, placed exactly at Bob's
        // location.
        assertTrue(bat.isInvisible() && bat.isSilent());
        assertSame(alice, bat.getLeashHolder());
        assertEquals(0, bat.getLocation().distance(bob.getLocation()));
        assertEquals("§aПривязан: §eBob", lastBar(alice));
        assertEquals("§cВас привязал §eAlice§c.", lastBar(bob));

        Player carol = join("Carol", 4), dave = join("Dave", 6), erin = join("Erin", 8);
        // A lead in storage slot 5 is enough, and that slot is left empty. When Dave has no other
        // lead, his off-hand lead is used.
        carol.getInventory().setItem(5, new ItemStack(Material.LEAD));
        leash(carol, dave);
        assertEquals(Material.AIR, carol.getInventory().getContents()[5].getType());
        dave.getInventory().setItemInOffHand(new ItemStack(Material.LEAD));
        leash(dave, erin);
        assertTrue(manager.isLeashed(erin));
        assertEquals(Material.AIR, dave.getInventory().getItemInOffHand().getType());
    }

    @Test
    void slotZeroRefusals() {
        leash(alice, bob);
        alice.click(0);
        assertEquals("§cBob уже привязан.", lastBar(alice));

        bob.getInventory().addItem(new ItemStack(Material.LEAD));
        // Bob is Alice's captive and holds a lead. Leashing his own holder is refused, and his
        // lead is not taken.
        sneakClick(bob, alice);
        bob.click(0);
        assertEquals("§cНельзя привязать того, кто вас привязал.", lastBar(bob));
        assertEquals(1, leads(bob));

        Player carol = join("Carol", 4), dave = join("Dave", 6);
        leash(carol, dave);
        assertEquals("§cУ вас нет поводка.", lastBar(carol));
        assertFalse(manager.isLeashed(dave));

        // A target with fleash.bypass produces only a general failure message, and Alice keeps her
        // 2 leads.
        dave.setPermission("fleash.bypass", true);
        leash(alice, dave);
        assertEquals("§cНе удалось привязать.", lastBar(alice));
        assertFalse(manager.isLeashed(dave));
        assertEquals(2, leads(alice));
    }

    @Test
    void ownerTogglesRestraintsAndMenuIsRedrawn() {
        leash(alice, bob);
        sneakClick(alice, bob);
        // Slot 2 gags Bob, and the open menu is redrawn at once with the untie label.
        alice.click(2);
        assertTrue(manager.isGagged(bob));
        assertEquals("§6Вам завязали рот.", lastBar(bob));
        assertEquals("§a§lРАЗВЯЗАТЬ РОТ", slotName(alice, 2));
        alice.click(3);
        assertTrue(bob.hasPotionEffect(PotionEffectType.BLINDNESS));
        alice.click(4);
        assertTrue(manager.isHandsBound(bob));
        assertEquals("§a§lРАЗВЯЗАТЬ РУКИ", slotName(alice, 4));
        alice.click(3);
        assertFalse(bob.hasPotionEffect(PotionEffectType.BLINDNESS));
        assertEquals("§aС вас сняли мешок.", lastBar(bob));
    }

    @Test
    void onlyOwnerOrAdminChangesRestraints() {
        Player carol = join("Carol", 4);
        // Carol opens Bob's menu before he is leashed. The owner check happens at click time,
        // after Alice has leashed him.
        sneakClick(carol, bob);
        leash(alice, bob);
        carol.click(2);
        assertEquals("§cТолько владелец поводка.", lastBar(carol));
        assertFalse(manager.isGagged(bob));

        carol.setOp(true);
        carol.click(2);
        assertTrue(manager.isGagged(bob));
    }

    @Test
    void unleashSlotFreesAndHandsTheLeadBack() {
        leash(alice, bob);
        sneakClick(alice, bob);
        // Slot 6 frees Bob, returns Alice's lead so she has 3 again, and closes the menu.
        alice.click(6);
        assertFalse(manager.isLeashed(bob));
        assertEquals(3, leads(alice));
        assertEquals("Crafting", alice.getOpenInventory().getTitle());
        assertEquals("§aВас отвязали.", lastBar(bob));

        sneakClick(alice, bob);
        alice.click(8);
        assertEquals("Crafting", alice.getOpenInventory().getTitle());
    }

    @Test
    void clicksInOwnInventoryBelowTheMenuDoNothing() {
        sneakClick(alice, bob);
        // Raw slot 36 lies past the 9 menu slots, in Alice's own inventory. The event is
        // cancelled, yet Bob stays unleashed, so the click is not read as menu slot 0.
        assertTrue(alice.click(9 + 27).isCancelled());
        assertFalse(manager.isLeashed(bob));
    }
}
