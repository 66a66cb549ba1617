// Stand-in for the Paper server API: the server itself and the host's part. It loads plug-ins
// from plugin.yml on the class path, keeps worlds, players, commands and permission defaults,
// and lets the host join and quit players, run commands and shut down.
package org.bukkit;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class Server {

    private final File pluginsFolder;
    private final Map<String, World> worlds = new HashMap<>();
    private final Map<UUID, Player> players = new LinkedHashMap<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Map<String, Object> permissionDefaults = new HashMap<>();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final ConsoleCommandSender console = new ConsoleCommandSender();

    /** Starts the server with its default world "world"; plug-in data folders go under pluginsFolder. */
    public Server(File pluginsFolder) {
        this.pluginsFolder = pluginsFolder;
        createWorld("world");
        Bukkit.setServer(this);
    }

    /** Loads the plug-in that plugin.yml on the class path names, as Paper does, and enables it. */
    @SuppressWarnings("unchecked")
    public JavaPlugin load() throws Exception {
        ClassLoader cl = Thread.currentThread().getContextClassLoader();
        Map<String, Object> yml;
        try (InputStream in = cl.getResourceAsStream("plugin.yml")) {
            if (in == null) throw new IllegalStateException("plugin.yml not found on the class path");
            yml = new Yaml().load(in);
        }
        String name = String.valueOf(yml.get("name"));
        Map<String, PluginCommand> own = new HashMap<>();
        Map<String, Object> declared = (Map<String, Object>) yml.getOrDefault("commands", Map.of());
        for (String c : declared.keySet()) own.put(c.toLowerCase(), new PluginCommand(c));
        commands.putAll(own);
        Map<String, Map<String, Object>> perms =
            (Map<String, Map<String, Object>>) yml.getOrDefault("permissions", Map.of());
        perms.forEach((node, p) -> permissionDefaults.put(node, p == null ? null : p.get("default")));

        JavaPlugin plugin = (JavaPlugin) cl.loadClass(String.valueOf(yml.get("main")))
            .getDeclaredConstructor().newInstance();
        plugin.init(name, new File(pluginsFolder, name), own);
        plugins.add(plugin);
        plugin.onEnable();
        return plugin;
    }

    /** Disables every loaded plug-in. */
    public void shutdown() {
        for (JavaPlugin p : plugins) p.onDisable();
        plugins.clear();
    }

    public World createWorld(String name) {
        return worlds.computeIfAbsent(name, World::new);
    }

    public World getWorld(String name) { return worlds.get(name); }

    /** Host part: a player joins by name at the given location. */
    public Player join(String name, Location at) {
        Player p = new Player(name, at);
        players.put(p.getUniqueId(), p);
        return p;
    }

    /** Host part: the player quits; PlayerQuitEvent fires while they are still online. */
    public void quit(Player p) {
        pluginManager.callEvent(new PlayerQuitEvent(p));
        players.remove(p.getUniqueId());
    }

    public Player getPlayer(UUID id) { return players.get(id); }

    /**
     * Only an exact name, ignoring case, matches here; Bukkit also falls back to the closest
     * online name starting with the given text.
     */
    public Player getPlayer(String name) {
        for (Player p : players.values()) if (p.getName().equalsIgnoreCase(name)) return p;
        return null;
    }

    public Collection<Player> getOnlinePlayers()   { return new ArrayList<>(players.values()); }
    public PluginManager getPluginManager()        { return pluginManager; }
    public BukkitScheduler getScheduler()          { return scheduler; }
    public ConsoleCommandSender getConsoleSender() { return console; }

    /** The default that plugin.yml gives the node, or null when it declares none. */
    public Object getPermissionDefault(String node) { return permissionDefaults.get(node); }

    /** Runs "name arg arg" as the sender typed it; false when no plug-in declares the command. */
    public boolean dispatchCommand(CommandSender sender, String line) {
        String[] parts = line.split(" ", -1);
        PluginCommand cmd = commands.get(parts[0].toLowerCase());
        return cmd != null && cmd.execute(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
    }

    /** Host part: tab completion of a partly typed line, as the client asks for it. */
    public List<String> tabComplete(CommandSender sender, String line) {
        String[] parts = line.split(" ", -1);
        PluginCommand cmd = commands.get(parts[0].toLowerCase());
        return cmd == null ? List.of()
            : cmd.tabComplete(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
    }
}
