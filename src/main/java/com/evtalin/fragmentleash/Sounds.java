package com.evtalin.fragmentleash;

import org.bukkit.Sound;
import org.bukkit.entity.Player;

/**
 * Sound effects used by the plugin.
 *
 * All sound names are resolved with Sound.valueOf().
 * If the lookup fails (IllegalArgumentException), play is silently skipped.
 */
public final class Sounds {

    private Sounds() {}

    /* ── core primitive ───────────────────────────────────── */

    public static void play(Player p, String key, float volume, float pitch) {
        try {
            // Accepts dotted keys too, e.g. "entity.leash_knot.place" becomes
            // ENTITY_LEASH_KNOT_PLACE.
            Sound s = Sound.valueOf(key.replace(".", "_").toUpperCase());
            // Played at the player's own location, so others nearby can also hear it.
            p.playSound(p.getLocation(), s, volume, pitch);
        } catch (IllegalArgumentException ignored) {}
    }

    /* ── convenience wrappers ─────────────────────────────── */

    /** Leash knot placed. */
    public static void leashPlace(Player p) {
        // All wrappers pass a constant name; an unknown name on this server version is ignored
        // instead of throwing.
        play(p, "ENTITY_LEASH_KNOT_PLACE", 1f, 1.0f);
    }

    /** Leash knot broken. */
    public static void leashBreak(Player p) {
        play(p, "ENTITY_LEASH_KNOT_BREAK", 1f, 1.0f);
    }

    /** Leash knot broken, with custom pitch. */
    public static void leashBreak(Player p, float pitch) {
        play(p, "ENTITY_LEASH_KNOT_BREAK", 1f, pitch);
    }

    /** Leather armor equip sound. */
    public static void equipLeather(Player p, float pitch) {
        play(p, "ITEM_ARMOR_EQUIP_LEATHER", 1f, pitch);
    }

    /** Chain armor equip sound at low pitch. */
    public static void equipChain(Player p) {
        play(p, "ITEM_ARMOR_EQUIP_CHAIN", 1f, 0.7f);
    }

    /** Note block pling. */
    public static void pling(Player p, float pitch) {
        play(p, "BLOCK_NOTE_BLOCK_PLING", 1f, pitch);
    }

    /** Villager negative grunt. */
    public static void villagerNo(Player p) {
        play(p, "ENTITY_VILLAGER_NO", 1f, 1f);
    }

    /** Locked chest rattle. */
    public static void chestLocked(Player p) {
        // The lower pitch of 0.8 gives a duller rattle than the default 1.0.
        play(p, "BLOCK_CHEST_LOCKED", 1f, 0.8f);
    }

    /** Challenge complete toast. */
    public static void challenge(Player p) {
        // Half volume keeps the toast quieter than the other sounds.
        play(p, "UI_TOAST_CHALLENGE_COMPLETE", 0.5f, 1.0f);
    }
}
