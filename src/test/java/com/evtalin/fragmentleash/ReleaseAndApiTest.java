/*
 * Checks that a leash ends when either side dies or quits. It also covers the public LeashManager
 * calls: the order in which addLink checks refusals, lead use, getLinksOf order, and leads
 * returned by removeLink and removeAllLinks.
 */
package com.evtalin.fragmentleash;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class ReleaseAndApiTest extends PluginTest {

    @Test
    void captiveWhoDiesOrQuitsIsFreed() {
        leash(alice, bob);
        fire(new PlayerDeathEvent(bob));
        assertFalse(manager.isLeashed(bob));
        // The lead comes back to Alice, so she has 3 again.
        assertEquals(3, leads(alice));

        leash(alice, bob);
        server.quit(bob);
        assertFalse(manager.isLeashed(bob));
        assertEquals(3, leads(alice));
    }

    @Test
    void holderWhoDiesOrQuitsFreesAllAndGetsOnlyTrackedLeadsBack() {
        Player carol = join("Carol", 4), dave = join("Dave", 6);
        leash(alice, bob);
        leash(alice, carol);
        fire(new PlayerDeathEvent(alice));
        assertFalse(manager.isLeashed(bob) || manager.isLeashed(carol));
        assertEquals(3, leads(alice));

        leash(alice, bob);
        leash(alice, carol);
        leash(alice, dave);
        // Bob's link ends through the lost bat without returning its lead. Quitting then frees
        // Carol and Dave and gives back only those 2 of Alice's 3 leads.
        manager.getLinkFor(bob).entity.remove();
        Bukkit.getScheduler().tick(2);
        server.quit(alice);
        assertFalse(manager.isLeashed(carol) || manager.isLeashed(dave));
        assertEquals(2, leads(alice));
    }

    @Test
    void addLinkResultsInOrderAndLeadsBack() {
        LeashManager api = FragmentLeashPlugin.get().getLeashManager();
        Player carol = join("Carol", 4), dave = join("Dave", 6);
        assertEquals(LeashManager.AddResult.SELF, api.addLink(carol, carol));
        assertEquals(LeashManager.AddResult.NO_LEAD, api.addLink(carol, dave));
        carol.getInventory().setItem(3, new ItemStack(Material.LEAD));
        // A lead in storage slot 3 is not enough for addLink, so the test still expects NO_LEAD.
        assertEquals(LeashManager.AddResult.NO_LEAD, api.addLink(carol, dave));

        assertEquals(LeashManager.AddResult.OK, api.addLink(alice, bob));
        assertEquals(2, alice.getInventory().getItemInMainHand().getAmount());
        assertTrue(api.isLeashed(bob));
        // Carol has no usable lead, yet ALREADY_LEASHED is returned, so that check runs before the
        // lead check. LOOP for lead-less Bob shows the same order.
        assertEquals(LeashManager.AddResult.ALREADY_LEASHED, api.addLink(carol, bob));
        assertEquals(LeashManager.AddResult.LOOP, api.addLink(bob, alice));
        dave.setPermission("fleash.bypass", true);
        assertEquals(LeashManager.AddResult.BYPASS, api.addLink(alice, dave));

        // With Alice down to one lead, the OK link takes it and leaves her main hand empty.
        alice.getInventory().getItemInMainHand().setAmount(1);
        assertEquals(LeashManager.AddResult.OK, api.addLink(alice, carol));
        assertEquals(Material.AIR, alice.getInventory().getItemInMainHand().getType());
        assertEquals(List.of(bob, carol), api.getLinksOf(alice).stream().map(l -> Bukkit.getPlayer(l.target)).toList());

        // The second removal finds no link and returns false, so only the first gives a lead back,
        // taking Alice from 0 to 1.
        assertTrue(api.removeLink(bob.getUniqueId()));
        assertFalse(api.removeLink(bob.getUniqueId()));
        assertEquals(1, leads(alice));
        assertEquals(List.of(carol.getUniqueId()), api.removeAllLinks(alice));
        assertEquals(2, leads(alice));
        assertEquals(List.of(), api.removeAllLinks(alice));
    }
}
