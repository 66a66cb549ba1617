/*
 * Checks the repeating leash task and the vanilla leash events. Each moveBobAndTick call places
 * Bob along the x axis from Alice at x 0 and runs the task once. The bat then sits on Bob, and Bob
 * is left alone, pulled back harder, or teleported onto Alice as the distance grows. Other tests
 * cover vanilla unleashing and tying captives to a fence.
 */
package com.evtalin.fragmentleash;

import static org.junit.jupiter.api.Assertions.*;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LeashHitch;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityUnleashEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerUnleashEntityEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class PhysicsTest extends PluginTest {

    /** Moves Bob to x in the given world, then lets the leash task run once. */
    void moveBobAndTick(World w, double x) {
        bob.teleport(new Location(w, x, 64, 0));
        Bukkit.getScheduler().tick(2);
    }

    @Test
    void taskMovesBatPullsAndTeleportsTarget() {
        leash(alice, bob);
        LivingEntity bat = manager.getLinkFor(bob).entity;
        // Distance 5 is inside the default max-distance of 8.0, so the bat follows Bob to x 5 and
        // no velocity is set.
        moveBobAndTick(world, 5);
        assertEquals(5, bat.getLocation().getX());
        assertEquals(0, bob.getVelocity().length());

        moveBobAndTick(world, 10);
        // Past the limit, Bob is pulled back toward Alice, so his x velocity is negative: -0.8 at
        // distance 10 and -1.2 at distance 18.
        assertEquals(-0.8, bob.getVelocity().getX(), 1e-9);
        moveBobAndTick(world, 18);
        assertEquals(-1.2, bob.getVelocity().getX(), 1e-9);

        // At distance 25, Bob is teleported onto Alice instead of being pulled.
        moveBobAndTick(world, 25);
        assertEquals(0, bob.getLocation().distance(alice.getLocation()));
        // In another world, Bob is brought back to Alice's world and location.
        moveBobAndTick(server.createWorld("nether"), 3);
        assertSame(world, bob.getWorld());
        assertEquals(0, bob.getLocation().distance(alice.getLocation()));

        // Once the bat is gone, the next run of the task drops the link.
        bat.remove();
        Bukkit.getScheduler().tick(2);
        assertFalse(manager.isLeashed(bob));
    }

    @Test
    void vanillaUnleashKeepsLeadAndReleashesNextTick() {
        leash(alice, bob);
        LivingEntity bat = manager.getLinkFor(bob).entity;
        Player carol = join("Carol", 4);
        // A player unleashing the plugin's bat is cancelled. The same event on an ordinary bat
        // passes, and that bat's lead still drops.
        assertTrue(fire(new PlayerUnleashEntityEvent(bat, carol)).isCancelled());
        Entity other = world.spawnEntity(carol.getLocation(), EntityType.BAT);
        assertFalse(fire(new PlayerUnleashEntityEvent(other, carol)).isCancelled());
        assertTrue(fire(new EntityUnleashEvent(other)).isDropLeash());

        manager.attachFence(alice, new Location(world, 5.5, 64.5, 0.5));
        // The plugin's bat does not drop a lead item when unleashed. With its holder cleared,
        // Alice holds it again one tick later.
        assertFalse(fire(new EntityUnleashEvent(bat)).isDropLeash());
        bat.setLeashHolder(null);
        Bukkit.getScheduler().tick(1);
        assertSame(alice, bat.getLeashHolder());
    }

    @Test
    void leadOnFenceTiesCaptivesAndShearsTakeThemBack() {
        leash(alice, bob);
        // Sneaking is turned off because a sneaking right-click on a fence is left to vanilla, as
        // checked at the end.
        alice.setSneaking(false);
        LivingEntity bat = manager.getLinkFor(bob).entity;
        Block fence = world.getBlockAt(10, 64, -3);
        fence.setType(Material.OAK_FENCE);

        assertTrue(fire(new PlayerInteractEvent(alice, Action.RIGHT_CLICK_BLOCK, fence)).isCancelled());
        LeashHitch knot = (LeashHitch) bat.getLeashHolder();
        // The knot sits at the fence block's centre: (10, 64, -3) plus 0.5 on each axis gives
        // (10.5, 64.5, -2.5).
        assertEquals(10.5, knot.getLocation().getX());
        assertEquals(64.5, knot.getLocation().getY());
        assertEquals(-2.5, knot.getLocation().getZ());
        assertEquals("§aПоводки привязаны к забору.", lastBar(alice));
        // The off-hand copy of the click is ignored, so the knot stays.
        fire(new PlayerInteractEvent(alice, Action.RIGHT_CLICK_BLOCK, fence, EquipmentSlot.OFF_HAND));
        assertSame(knot, bat.getLeashHolder());

        alice.getInventory().setItemInMainHand(new ItemStack(Material.SHEARS));
        // With shears, only a right-click takes the captives back from the knot to Alice.
        fire(new PlayerInteractEvent(alice, Action.LEFT_CLICK_BLOCK, fence));
        assertSame(knot, bat.getLeashHolder());
        fire(new PlayerInteractEvent(alice, Action.RIGHT_CLICK_BLOCK, fence));
        assertSame(alice, bat.getLeashHolder());
        assertEquals("§aПоводки откреплены от забора.", lastBar(alice));

        Player carol = join("Carol", 4);
        carol.getInventory().addItem(new ItemStack(Material.LEAD));
        fire(new PlayerInteractEvent(carol, Action.RIGHT_CLICK_BLOCK, fence));
        assertEquals("§cУ вас нет привязанных игроков.", lastBar(carol));

        alice.getInventory().setItemInMainHand(new ItemStack(Material.LEAD));
        Block stone = world.getBlockAt(11, 64, -3);
        stone.setType(Material.STONE);
        // Right-clicking a block that is not a fence is not cancelled.
        assertFalse(fire(new PlayerInteractEvent(alice, Action.RIGHT_CLICK_BLOCK, stone)).isCancelled());
        alice.setSneaking(true);
        assertFalse(fire(new PlayerInteractEvent(alice, Action.RIGHT_CLICK_BLOCK, fence)).isCancelled());
        assertSame(alice, bat.getLeashHolder());
    }
}
