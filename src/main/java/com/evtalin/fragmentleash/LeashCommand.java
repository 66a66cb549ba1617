/*
 * Runs the /fleash admin command with its unleash, unleashall, list and reload subcommands, and
 * gives tab completion for it. Every subcommand needs the fleash.admin permission, and onCommand
 * always returns true, so Bukkit never prints the usage string. Links are changed only through
 * LeashManager, and players are looked up among online players, so targets and holders given by
 * name must be online.
 */
package com.evtalin.fragmentleash;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

public class LeashCommand implements CommandExecutor, TabCompleter {

    private final LeashManager manager;
    private final FragmentLeashPlugin plugin;

    public LeashCommand(LeashManager manager, FragmentLeashPlugin plugin) {
        this.manager = manager;
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // A denied player gets the message on the action bar, while the console or a command block
        // gets it in chat.
        if (!sender.hasPermission("fleash.admin")) {
            if (sender instanceof Player p) ActionBar.send(p, plugin.msg("no-permission"));
            else sender.sendMessage(plugin.msg("no-permission"));
            return true;
        }
        if (args.length == 0) {
            sendHelp(sender);
            return true;
        }
        // The subcommand is lowercased, so "UNLEASH" works; an unknown word shows the help.
        switch (args[0].toLowerCase()) {
            case "unleash" -> {
                if (args.length < 2) {
                    sender.sendMessage("§c/fleash unleash <игрок>");
                    return true;
                }
                Player target = Bukkit.getPlayer(args[1]);
                if (target == null) {
                    sender.sendMessage("§cИгрок не найден.");
                    return true;
                }
                // removeLink returns false when the player had no link, which gives the "not
                // leashed" reply instead of a notice to the target.
                if (manager.removeLink(target.getUniqueId())) {
                    sender.sendMessage("§aОтвязан: §e" + target.getName());
                    ActionBar.send(target, plugin.msg("you-unleashed"));
                } else {
                    sender.sendMessage("§cИгрок не привязан.");
                }
            }
            case "unleashall" -> {
                if (args.length < 2) {
                    // Without a holder name, this frees each online player that isLeashed reports;
                    // for example 3 leashed among 10 online gives "Отвязано: 3". Leashed players
                    // who are offline are left as they are.
                    int count = 0;
                    for (Player p : Bukkit.getOnlinePlayers()) {
                        if (manager.isLeashed(p)) {
                            manager.removeLink(p.getUniqueId());
                            ActionBar.send(p, plugin.msg("you-unleashed"));
                            count++;
                        }
                    }
                    sender.sendMessage("§aОтвязано: §e" + count);
                    return true;
                }
                Player holder = Bukkit.getPlayer(args[1]);
                if (holder == null) {
                    sender.sendMessage("§cИгрок не найден.");
                    return true;
                }
                // removeAllLinks returns the UUIDs of the targets it freed; the reported count
                // includes offline targets, though only online ones get an action-bar notice.
                List<UUID> freed = manager.removeAllLinks(holder);
                for (UUID id : freed) {
                    Player tp = Bukkit.getPlayer(id);
                    if (tp != null) ActionBar.send(tp, plugin.msg("you-unleashed"));
                }
                sender.sendMessage("§aОтвязано §e" + freed.size() + " §aот §e" + holder.getName());
            }
            case "list" -> {
                sender.sendMessage("§6=== FragmentLeash ===");
                boolean any = false;
                // Links are listed by online holder, so links whose holder is offline are not
                // shown, while an offline target is printed as its UUID.
                for (Player p : Bukkit.getOnlinePlayers()) {
                    for (LeashLink link : manager.getLinksOf(p)) {
                        any = true;
                        Player t = Bukkit.getPlayer(link.target);
                        String name = t != null ? t.getName() : String.valueOf(link.target);
                        sender.sendMessage("§e" + p.getName() + " §7-> §e" + name
                                + (link.gagged   ? " §c[Рот]"    : "")
                                + (link.bagged   ? " §8[Мешок]"  : "")
                                + (link.handsBound ? " §6[Руки]" : ""));
                    }
                }
                if (!any) sender.sendMessage("§7Нет активных поводков.");
            }
            case "reload" -> {
                plugin.reloadConfig();
                // start() runs after reloadConfig, so anything it reads from the config sees the
                // reloaded values.
                manager.start();
                sender.sendMessage("§aКонфиг перезагружен.");
            }
            default -> sendHelp(sender);
        }
        return true;
    }

    private void sendHelp(CommandSender sender) {
        sender.sendMessage("§6=== FragmentLeash ===");
        sender.sendMessage("§eShift+ПКМ §7по игроку — управление / мини-игра");
        sender.sendMessage("§eПоводок + ПКМ по забору §7— привязать");
        sender.sendMessage("§eНожницы + ПКМ по забору §7— открепить");
        sender.sendMessage("§e/fleash unleash <игрок> §7| §e/fleash unleashall [холдер]");
        sender.sendMessage("§e/fleash list §7| §e/fleash reload");
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
        // The subcommand list is returned in full, without filtering by what has already been
        // typed.
        if (args.length == 1) return Arrays.asList("unleash", "unleashall", "list", "reload");
        // For unleashall the second argument is the holder, for unleash it is the target; both are
        // completed with online player names.
        if (args.length == 2 && (args[0].equalsIgnoreCase("unleash") || args[0].equalsIgnoreCase("unleashall"))) {
            List<String> names = new ArrayList<>();
            for (Player p : Bukkit.getOnlinePlayers()) names.add(p.getName());
            return names;
        }
        // An empty list, rather than null, stops Bukkit from offering its default player-name
        // completion for other positions.
        return Collections.emptyList();
    }
}
