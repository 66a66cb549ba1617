/*
 * Base for every test class. Before each test it wipes target/test-plugins, starts a new Server on
 * that folder and loads FragmentLeashPlugin. It joins Alice at x 0 with 3 leads and Bob at x 2,
 * both at y 64, z 0, and shuts the server down after each test. Helpers fire events, imitate the
 * sneaking click and the slot 0 leash, read back the newest message and count leads.
 */
package com.evtalin.fragmentleash;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

/** Shared setup: FragmentLeash loaded from plugin.yml on the stand-in server, Alice (3 leads) and Bob online. */
abstract class PluginTest {

    static final File PLUGINS = new File("target/test-plugins");

    Server server;
    World world;
    FragmentLeashPlugin plugin;
    LeashManager manager;
    Player alice, bob;

    @BeforeEach
    void start() throws Exception {
        // Reverse order deletes files before their folders. The wipe means each test starts from
        // the default config.yml rather than one edited by an earlier test.
        if (PLUGINS.exists()) try (Stream<Path> s = Files.walk(PLUGINS.toPath())) {
            s.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        }
        server = new Server(PLUGINS);
        plugin = (FragmentLeashPlugin) server.load();
        manager = plugin.getLeashManager();
        world = server.getWorld("world");
        alice = join("Alice", 0);
        bob = join("Bob", 2);
        alice.getInventory().addItem(new ItemStack(Material.LEAD, 3));
    }

    @AfterEach
    void stop() { server.shutdown(); }

    Player join(String name, double x) { return server.join(name, new Location(world, x, 64, 0)); }

    /**
     * Returns the event so callers can check isCancelled and other results after all listeners
     * have run.
     */
    static <T extends Event> T fire(T event) {
        Bukkit.getPluginManager().callEvent(event);
        return event;
    }

    /** A sneaking right-click, as a player opens the menu or the puzzle. */
    static void sneakClick(Player actor, Player target) {
        // Sneaking stays on afterwards, so tests that need a plain click turn it off themselves.
        actor.setSneaking(true);
        fire(new PlayerInteractEntityEvent(actor, target));
    }

    /** Leashes the target the way players do: the menu, then slot 0. */
    static void leash(Player holder, Player target) {
        sneakClick(holder, target);
        holder.click(0);
    }

    static String lastBar(Player p) {
        List<String> bar = p.getActionBar();
        // Returns null when no action-bar message was sent, whereas lastChat throws on an empty
        // list.
        return bar.isEmpty() ? null : bar.get(bar.size() - 1);
    }

    static String lastChat(List<String> messages) { return messages.get(messages.size() - 1); }

    static int leads(Player p) {
        // The off hand is counted separately, then every stack from getContents is added.
        int n = p.getInventory().getItemInOffHand().getType() == Material.LEAD
            ? p.getInventory().getItemInOffHand().getAmount() : 0;
        for (ItemStack it : p.getInventory().getContents())
            if (it != null && it.getType() == Material.LEAD) n += it.getAmount();
        return n;
    }

    /** Replaces text in the data folder's config.yml. */
    void editConfig(String from, String to) throws IOException {
        File f = new File(plugin.getDataFolder(), "config.yml");
        // This is a plain text replace, so if from is absent the file is rewritten unchanged. The
        // plugin sees nothing until reloadConfig or /fleash reload runs.
        Files.writeString(f.toPath(), Files.readString(f.toPath()).replace(from, to));
    }
}
