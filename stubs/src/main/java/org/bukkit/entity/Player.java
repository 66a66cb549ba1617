// Stand-in for the Paper server API: an online player. Chat and action-bar messages are kept
// apart, readable by the host part, and printed; the host part also sets sneaking, op and
// permissions, chats, and clicks raw slots of the open view.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;
import org.bukkit.event.Event;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.event.player.PlayerTeleportEvent.TeleportCause;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.PlayerInventory;

public class Player extends LivingEntity implements CommandSender {

    private final String name;
    private final PlayerInventory inventory = new PlayerInventory();
    private final InventoryView ownView = new InventoryView(this, null);
    private final Map<String, Boolean> permissions = new HashMap<>();
    private final List<String> messages = new ArrayList<>();
    private final List<String> actionBar = new ArrayList<>();
    private final List<Sound> sounds = new ArrayList<>();
    private InventoryView view = ownView;
    private boolean op, sneaking;

    public Player(String name, Location at) {
        super(at);
        this.name = name;
    }

    @Override public String getName()  { return name; }
    public PlayerInventory getInventory() { return inventory; }
    public boolean isSneaking()         { return sneaking; }
    public void setSneaking(boolean b)  { sneaking = b; }
    public void setOp(boolean op)       { this.op = op; }

    /** Host part: grants (true) or revokes (false) a node for this player. */
    public void setPermission(String node, boolean value) { permissions.put(node, value); }

    /** The player's own grant or revoke, else the plugin.yml default, else ops only. */
    @Override public boolean hasPermission(String node) {
        Boolean own = permissions.get(node);
        if (own != null) return own;
        return switch (String.valueOf(Bukkit.getServer().getPermissionDefault(node)).toLowerCase()) {
            case "true" -> true;
            case "false" -> false;
            case "not op" -> !op;
            default -> op;
        };
    }

    @Override public void sendMessage(String message) {
        messages.add(message);
        System.out.println("[" + name + "] " + message);
    }

    /** Host part: the chat lines this player was sent, oldest first. */
    public List<String> getMessages()  { return messages; }
    /** Host part: the action-bar texts this player was sent, oldest first. */
    public List<String> getActionBar() { return actionBar; }
    /** Host part: the sounds played to this player. */
    public List<Sound> getSounds()     { return sounds; }

    public Spigot spigot() { return new Spigot(); }

    public class Spigot {
        public void sendMessage(ChatMessageType type, BaseComponent... components) {
            String text = BaseComponent.toPlainText(components);
            if (type != ChatMessageType.ACTION_BAR) {
                Player.this.sendMessage(text);
                return;
            }
            actionBar.add(text);
            System.out.println("[" + name + " action bar] " + text);
        }
    }

    public void playSound(Location at, Sound sound, float volume, float pitch) { sounds.add(sound); }

    /** Host part: the player says a line; unless the chat event is cancelled, everyone gets it. */
    public void chat(String message) {
        if (call(new AsyncPlayerChatEvent(this, message)).isCancelled()) return;
        // Paper also logs the line to the console; this stub does not.
        for (Player p : Bukkit.getOnlinePlayers()) p.sendMessage("<" + name + "> " + message);
    }

    @Override public boolean teleport(Location to) { return teleport(to, TeleportCause.PLUGIN); }

    public boolean teleport(Location to, TeleportCause cause) {
        return !call(new PlayerTeleportEvent(this, to, cause)).isCancelled() && super.teleport(to);
    }

    public InventoryView getOpenInventory() { return view; }

    /** Closes a menu already open, then opens this one unless InventoryOpenEvent is cancelled. */
    public InventoryView openInventory(Inventory inv) {
        closeInventory();
        InventoryView next = new InventoryView(this, inv);
        if (call(new InventoryOpenEvent(next)).isCancelled()) return null;
        view = next;
        return next;
    }

    public void closeInventory() {
        if (view == ownView) return;
        call(new InventoryCloseEvent(view));
        view = ownView;
    }

    /** Host part: a click on a raw slot of the open view. */
    public InventoryClickEvent click(int rawSlot) { return call(new InventoryClickEvent(view, rawSlot)); }

    private static <T extends Event> T call(T event) {
        Bukkit.getPluginManager().callEvent(event);
        return event;
    }
}
