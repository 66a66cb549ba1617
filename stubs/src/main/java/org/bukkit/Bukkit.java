// Stand-in for the Paper server API: the static facade over the one stand-in Server.
package org.bukkit;

import java.util.Collection;
import java.util.UUID;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {

    private static Server server;

    private Bukkit() {}

    public static Server getServer()                        { return server; }
    static void setServer(Server s)                         { server = s; }

    public static PluginManager getPluginManager()          { return server.getPluginManager(); }
    public static BukkitScheduler getScheduler()            { return server.getScheduler(); }
    public static Player getPlayer(UUID id)                 { return server.getPlayer(id); }
    public static Player getPlayer(String name)             { return server.getPlayer(name); }
    public static Collection<Player> getOnlinePlayers()     { return server.getOnlinePlayers(); }
    public static ConsoleCommandSender getConsoleSender()   { return server.getConsoleSender(); }

    /**
     * The owner is ignored and the size is not checked here, whereas Bukkit keeps the owner as
     * holder and requires a multiple of 9.
     */
    public static Inventory createInventory(Object owner, int size, String title) {
        return new Inventory(size, title);
    }

    public static boolean dispatchCommand(CommandSender sender, String line) {
        return server.dispatchCommand(sender, line);
    }
}
