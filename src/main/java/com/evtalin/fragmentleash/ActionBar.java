package com.evtalin.fragmentleash;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.entity.Player;

/**
 * Actionbar utility — uses BungeeCord ChatMessageType.ACTION_BAR directly.
 */
public final class ActionBar {

    /**
     * Only static helpers live here; the private constructor stops anyone creating an instance.
     */
    private ActionBar() {}

    /**
     * Show an actionbar message to player.
     */
    public static void send(Player p, String msg) {
        // Sent as an action bar component, so the text shows above the hotbar rather than in chat;
        // § color codes in msg are kept.
        p.spigot().sendMessage(ChatMessageType.ACTION_BAR, new TextComponent(msg));
    }
}
