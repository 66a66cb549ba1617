/*
 * Exercises the escape puzzle that a third player opens by sneak-clicking someone else's captive.
 * It is a 27-slot view whose colours in slots 18 to 25 are clicked to open three locks in turn.
 * Setup raises max-attempts to 8 and sets jam-chance to 0, so the helpers can try colours one at a
 * time until a lock opens. Tests cover freeing the captive, running out of attempts, jams, cancel,
 * close, an invisible rescuer and shutdown.
 */
package com.evtalin.fragmentleash;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class EscapeTest extends PluginTest {

    Player carol;

    @BeforeEach
    void captive() throws Exception {
        // Both edits change config.yml on disk and take effect only through the reloadConfig call
        // that follows. Eight attempts matches the eight choice slots.
        editConfig("max-attempts: 3", "max-attempts: 8");
        editConfig("jam-chance: 5", "jam-chance: 0");
        plugin.reloadConfig();
        leash(alice, bob);
        // Carol joins after the leash and holds no leads. She is the rescuer in every test.
        carol = join("Carol", 4);
    }

    Inventory view() { return carol.getOpenInventory().getTopInventory(); }

    /** The choice slot (18-25) that now shows this material. */
    int slotOf(Material m) {
        for (int s = 18; s <= 25; s++) if (view().getItem(s).getType() == m) return s;
        throw new AssertionError(m + " not shown");
    }

    /** Clicks a colour not yet tried on this lock; gives the first action-bar text the click sent. */
    String tryNext(List<Material> tried) {
        // Takes the first slot from 18 upward whose colour is not yet in tried, so each click on a
        // lock uses a new colour.
        int s = 18;
        while (tried.contains(view().getItem(s).getType())) s++;
        tried.add(view().getItem(s).getType());
        // The action-bar size before the click marks where this click's messages begin, so
        // get(before) reads the first of them even when more follow.
        int before = carol.getActionBar().size();
        carol.click(s);
        return carol.getActionBar().get(before);
    }

    /** Tries colours until the current lock opens; gives the one that opened it. */
    Material solveLock() {
        List<Material> tried = new ArrayList<>();
        // All the clicking happens in tryNext. A fresh list per lock lets colours used on an
        // earlier lock be tried again.
        while (!tryNext(tried).startsWith("§aОткрыт")) { }
        return tried.get(tried.size() - 1);
    }

    @Test
    void solvingAllLocksFreesTheCaptive() {
        sneakClick(carol, bob);
        assertEquals(EscapePuzzle.TITLE, carol.getOpenInventory().getTitle());
        assertEquals(27, view().getSize());
        assertEquals(Material.MAGENTA_STAINED_GLASS_PANE, view().getItem(10).getType());
        assertEquals(Material.RED_STAINED_GLASS_PANE, view().getItem(14).getType());
        assertEquals(Material.BARRIER, view().getItem(26).getType());
        assertEquals("§c! §eCarol §cпытается развязать §eBob§c!", lastBar(alice));

        solveLock();
        // Slot 10 changes from magenta to lime once the first lock opens.
        assertEquals(Material.LIME_STAINED_GLASS_PANE, view().getItem(10).getType());
        assertEquals("§e! §eCarol §eугадал §a1§e/§a3 §eзамков у §eBob", lastBar(alice));
        solveLock();
        solveLock();

        assertFalse(manager.isLeashed(bob));
        assertEquals("Crafting", carol.getOpenInventory().getTitle());
        assertEquals(3, leads(alice));
        assertEquals("§c!! §eCarol §cОСВОБОДИЛ §eBob§c!", lastChat(alice.getMessages()));
        assertEquals("§aВы освободили §eBob§a!", lastBar(carol));
        assertEquals("§a§eCarol §aосвободил вас!", lastBar(bob));
    }

    @Test
    void wrongColoursUseUpAttemptsAndTheLeashStays() {
        sneakClick(carol, bob);
        Material first = solveLock();
        // Lock 1's colour is clicked eight times on lock 2. The test expects it to be wrong there,
        // so all 8 attempts are used up, the puzzle closes and the leash stays.
        for (int i = 0; i < 8; i++) carol.click(slotOf(first));
        assertEquals("§cПровал на замке 2.", lastBar(carol));
        assertEquals("§a+ §eCarol §aпровалился §7(замок 2)", lastBar(alice));
        assertEquals("Crafting", carol.getOpenInventory().getTitle());
        assertTrue(manager.isLeashed(bob));
    }

    @Test
    void rightColourJamsAtFullJamChance() throws Exception {
        editConfig("jam-chance: 0", "jam-chance: 100");
        plugin.reloadConfig();
        sneakClick(carol, bob);
        List<Material> tried = new ArrayList<>();
        int jams = 0;
        // Eight different colours are each clicked once and exactly one of them is right. At 100%
        // that one click jams, the lock never opens, and lock 1 fails.
        for (int i = 0; i < 8; i++) if (tryNext(tried).startsWith("§6Замок заклинило!")) jams++;
        assertEquals(1, jams);
        assertEquals("§cПровал на замке 1.", lastBar(carol));
        assertTrue(manager.isLeashed(bob));
    }

    @Test
    void cancelCloseSecondPuzzleInvisibleRescuerAndShutdown() {
        sneakClick(carol, bob);
        sneakClick(carol, bob);
        assertEquals("§cГоловоломка уже открыта!", lastBar(carol));
        carol.click(26);
        assertEquals("§7Попытка отменена.", lastBar(carol));
        assertEquals("Crafting", carol.getOpenInventory().getTitle());

        sneakClick(carol, bob);
        carol.closeInventory();
        assertFalse(plugin.getEscape().hasSession(carol));

        // Invisibility lasts 600 ticks and shows no particles or icon. The click below must then
        // send Alice no action-bar notice.
        carol.addPotionEffect(new PotionEffect(PotionEffectType.INVISIBILITY, 600, 0, false, false, false));
        int heard = alice.getActionBar().size();
        sneakClick(carol, bob);
        carol.click(18);
        assertEquals(heard, alice.getActionBar().size());

        // Shutting down with the puzzle open must close it, returning Carol to her default view.
        server.shutdown();
        assertEquals("Crafting", carol.getOpenInventory().getTitle());
    }
}
