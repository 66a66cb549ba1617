/*
 * Plugin entry point that builds the leash manager and the escape puzzle, registers every
 * listener, and binds the fleash command. It also keeps a static instance and reads messages from
 * config. onEnable must create LeashManager before EscapePuzzle, because the puzzle holds the
 * manager. onDisable ends puzzle sessions before manager cleanup.
 */
package com.evtalin.fragmentleash;

import org.bukkit.Bukkit;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class FragmentLeashPlugin extends JavaPlugin {

    private static FragmentLeashPlugin instance;

    // ─── Managers — main subsystems ───
    private LeashManager  manager;
    private EscapePuzzle  escape;

    @Override public void onEnable() {
        instance = this;
        // Writes the bundled config.yml only when none exists yet, so config reads below and in
        // other classes find their keys.
        saveDefaultConfig();

        // gotta create all managers first before wiring listeners
        manager = new LeashManager(this);
        escape  = new EscapePuzzle(this, manager);
        // Started after both subsystems exist, so listeners registered next see a running manager.
        manager.start();

        PluginManager pm = Bukkit.getPluginManager();

        // registering all event listeners — each handles its own concern
        LeashGuiListener gui = new LeashGuiListener(manager, this);
        pm.registerEvents(manager,                                   this);
        pm.registerEvents(new LeashListener(manager, this, escape, gui), this);
        pm.registerEvents(new TeleportBlocker(manager),             this);
        pm.registerEvents(new GagListener(manager),                 this);
        pm.registerEvents(gui,                                       this);
        pm.registerEvents(new HandsListener(manager),               this);
        pm.registerEvents(new EscapePuzzleListener(escape),         this);

        // --- command registration ---
        PluginCommand cmd = getCommand("fleash");
        // getCommand returns null when the command is missing from plugin.yml; the plugin then
        // runs without it.
        if (cmd != null) {
            LeashCommand exec = new LeashCommand(manager, this);
            cmd.setExecutor(exec);
            cmd.setTabCompleter(exec);
        }

        getLogger().info("FragmentLeash v1.0 enabled!");
    }

    @Override public void onDisable() {
        // close open puzzles before cleaning up the manager
        if (escape  != null) escape.cancelAll();
        if (manager != null) manager.cleanup();
        getLogger().info("FragmentLeash disabled.");
    }

    // --- singleton accessor ---
    public static FragmentLeashPlugin get()           { return instance; }

    // --- manager accessors ---
    public LeashManager getLeashManager()              { return manager; }
    public EscapePuzzle getEscape()                    { return escape;  }

    /** Translates & color codes to § for strings from config. */
    public String msg(String key) {
        // Missing keys yield a visible "Missing: key" text instead of null.
        String raw = getConfig().getString("messages." + key, "&cMissing: " + key);
        // Every '&' becomes '§', including ones meant literally. For example, "&aHi" becomes
        // "§aHi".
        return raw.replace("&", "§");
    }

    /** msg() with variable interpolation — pairs of (placeholder, value). */
    public String msg(String key, String... replacements) {
        String m = msg(key);
        // Pairs are (placeholder, value), and each replaces every occurrence. An odd last argument
        // has no partner and is ignored: ("{p}", "Ann", "{x}") replaces only {p}.
        for (int i = 0; i + 1 < replacements.length; i += 2)
            m = m.replace(replacements[i], replacements[i + 1]);
        return m;
    }
}
