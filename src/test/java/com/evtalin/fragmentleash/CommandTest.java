/*
 * Runs /fleash through Bukkit.dispatchCommand as the console, as players and as a bare
 * CommandSender. It checks the replies for refusal without admin rights, the six-line help,
 * unleash, unleashall, list, reload and tab completion. Replies are read back from each sender's
 * recorded chat or action-bar list, so checks look at the newest entry right after a command.
 */
package com.evtalin.fragmentleash;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class CommandTest extends PluginTest {

    List<String> console() { return Bukkit.getConsoleSender().getMessages(); }

    /**
     * Returns the console's newest chat line after the command runs. If the command sent nothing,
     * that line is an older one, and on an empty list lastChat throws IndexOutOfBoundsException.
     */
    String run(String line) {
        Bukkit.dispatchCommand(Bukkit.getConsoleSender(), line);
        return lastChat(console());
    }

    @Test
    void deniedWithoutAdmin() {
        // Bob is a plain player, so the refusal must reach his action bar and nothing goes to his
        // chat.
        Bukkit.dispatchCommand(bob, "fleash list");
        assertEquals("§cНет прав.", lastBar(bob));
        assertTrue(bob.getMessages().isEmpty());

        List<String> got = new ArrayList<>();
        // A sender that is not a Player has no action bar, so the same refusal is expected through
        // sendMessage.
        CommandSender block = new CommandSender() {
            public String getName() { return "@"; }
            public void sendMessage(String m) { got.add(m); }
            public boolean hasPermission(String node) { return false; }
        };
        Bukkit.dispatchCommand(block, "fleash list");
        assertEquals(List.of("§cНет прав."), got);

        alice.setOp(true);
        Bukkit.dispatchCommand(alice, "fleash");
        assertEquals(6, alice.getMessages().size());
    }

    @Test
    void helpAndUnleash() {
        // An unknown subcommand prints the same six help lines as a bare fleash.
        run("fleash nonsense");
        assertEquals(6, console().size());
        assertEquals("§c/fleash unleash <игрок>", run("fleash unleash"));
        assertEquals("§cИгрок не найден.", run("fleash unleash Zed"));
        assertEquals("§cИгрок не привязан.", run("fleash unleash bob"));
        leash(alice, bob);
        assertEquals("§aОтвязан: §eBob", run("fleash UNLEASH bob"));
        assertFalse(manager.isLeashed(bob));
        // Alice began with 3 leads and leashing used one, so unleashing hands it back and she has
        // 3 again.
        assertEquals(3, leads(alice));
        assertEquals("§aВас отвязали.", lastBar(bob));
    }

    @Test
    void unleashAllAndList() {
        Player carol = join("Carol", 4), dave = join("Dave", 6);
        carol.getInventory().addItem(new ItemStack(Material.LEAD));
        leash(alice, bob);
        leash(carol, dave);
        // Alice opens Bob's menu and toggles slots 2, 3 and 4, so his list line carries all three
        // tags.
        sneakClick(alice, bob);
        alice.click(2);
        alice.click(3);
        alice.click(4);
        run("fleash list");
        assertTrue(console().contains("§eAlice §7-> §eBob §c[Рот] §8[Мешок] §6[Руки]"));
        assertEquals("§eCarol §7-> §eDave", lastChat(console()));

        // Carol's lead is returned with her link, which is why she can leash Dave again below.
        assertEquals("§aОтвязано §e1 §aот §eCarol", run("fleash unleashall Carol"));
        assertFalse(manager.isLeashed(dave));
        assertTrue(manager.isLeashed(bob));
        leash(carol, dave);
        assertEquals("§cИгрок не найден.", run("fleash unleashall Zed"));
        assertEquals("§aОтвязано: §e2", run("fleash unleashall"));
        assertFalse(manager.isLeashed(bob) || manager.isLeashed(dave));
    }

    @Test
    void reloadRestartsTaskWithNewConfig() throws Exception {
        leash(alice, bob);
        // The default file holds max-distance 8.0, where PhysicsTest sees no pull at distance 5. A
        // pull at distance 5 after reload shows the task now uses 3.0.
        editConfig("max-distance: 8.0", "max-distance: 3.0");
        assertEquals("§aКонфиг перезагружен.", run("fleash reload"));
        bob.teleport(new Location(world, 5, 64, 0));
        Bukkit.getScheduler().tick(2);
        assertEquals(-0.4, bob.getVelocity().getX(), 1e-9);
    }

    @Test
    void tabCompletion() {
        assertEquals(List.of("unleash", "unleashall", "list", "reload"),
            server.tabComplete(alice, "fleash "));
        assertEquals(List.of("Alice", "Bob"), server.tabComplete(alice, "fleash unleashall "));
        assertEquals(List.of(), server.tabComplete(alice, "fleash list "));
    }
}
