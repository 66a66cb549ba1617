/*
 * Checks loading and shutdown: a default config.yml is written to the plugin folder, get() returns
 * the loaded instance, and the console gets the six-line help and the empty list message. It also
 * checks that the leash bat is removed on shutdown.
 */
package com.evtalin.fragmentleash;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;

import org.bukkit.Bukkit;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.LivingEntity;
import org.junit.jupiter.api.Test;

class StartTest extends PluginTest {

    @Test
    void loadsRegistersCommandAndCleansUpOnShutdown() {
        assertTrue(new File(PLUGINS, "FragmentLeash/config.yml").isFile());
        assertSame(plugin, FragmentLeashPlugin.get());

        ConsoleCommandSender console = Bukkit.getConsoleSender();
        assertTrue(Bukkit.dispatchCommand(console, "fleash"));
        assertEquals("§6=== FragmentLeash ===", console.getMessages().get(0));
        assertEquals(6, console.getMessages().size());
        Bukkit.dispatchCommand(console, "fleash list");
        assertEquals("§7Нет активных поводков.", lastChat(console.getMessages()));

        leash(alice, bob);
        LivingEntity bat = manager.getLinkFor(bob).entity;
        assertFalse(bat.isDead());
        server.shutdown();
        // Shutdown must remove the bat even while Bob is still leashed.
        assertTrue(bat.isDead());
    }
}
