/*
 * Runs a lock-guessing chest GUI that lets one player try to untie another player's leash, with
 * one session per rescuer kept in a map keyed by the rescuer's UUID. openPuzzle checks the
 * request, builds a PuzzleState with random lock colors, stores it and opens the GUI. The listener
 * then sends each click to onInventoryClick, which counts correct and wrong guesses, re-rolls the
 * color order and rebuilds the GUI, until onSuccess removes the leash through LeashManager or
 * onFail ends the session. The refreshing set marks a rebuild in progress, so the close listener
 * does not cancel the session while the GUI is being replaced.
 */
package com.evtalin.fragmentleash;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.potion.PotionEffectType;

/**
 * Puzzle-chest escape system.
 *
 * When a player tries to free a leashed player:
 * a chest-style GUI with color locks opens.
 * Player must guess correct color for each lock.
 * Wrong guess -> +1 attempt. After max attempts -> fail.
 *
 * Number of locks and attempts are configurable in config.yml.
 */
public class EscapePuzzle {

    // ─── Color definitions ────────────────────────────────────────

    /** A color option shown in the puzzle GUI. */
    public record PuzzleColor(Material material, String displayName) {}

    /**
     * Palette of 12 options; each puzzle draws from its own shuffled copy, so the array itself is
     * never reordered.
     */
    private static final PuzzleColor[] ALL_COLORS = {
        new PuzzleColor(Material.RED_WOOL,          "§cКрасный"),
        new PuzzleColor(Material.BLUE_WOOL,         "§9Синий"),
        new PuzzleColor(Material.GREEN_WOOL,        "§aЗеленый"),
        new PuzzleColor(Material.YELLOW_WOOL,       "§eЖелтый"),
        new PuzzleColor(Material.PURPLE_WOOL,       "§5Фиолетовый"),
        new PuzzleColor(Material.ORANGE_WOOL,       "§6Оранжевый"),
        new PuzzleColor(Material.CYAN_WOOL,         "§bБирюзовый"),
        new PuzzleColor(Material.WHITE_WOOL,        "§fБелый"),
        new PuzzleColor(Material.PINK_WOOL,         "§dРозовый"),
        new PuzzleColor(Material.LIME_WOOL,         "§aЛаймовый"),
        new PuzzleColor(Material.MAGENTA_WOOL,      "§5Пурпурный"),
        new PuzzleColor(Material.LIGHT_BLUE_WOOL,   "§bГолубой"),
    };
    /**
     * subList(0, SHOWN_COLORS) needs this to be no larger than ALL_COLORS.length, and it must also
     * be at least the lock count for every answer to appear among the choices.
     */
    private static final int SHOWN_COLORS = 8; // always exactly 8 options to choose from

    // ─── Session ─────────────────────────────────────────────────

    public static class PuzzleState {
        public final UUID rescuerUUID;  // player guessing
        public final UUID targetUUID;   // leashed player being freed
        public LeashLink link;          // the leash this puzzle unties

        public final int totalLocks;       // from config
        public final int maxAttempts;      // from config
        /**
         * Colors are taken from distinct positions of the shuffled pool, so no two locks share an
         * answer.
         */
        public final PuzzleColor[] lockColors;    // correct color for each lock
        public final boolean[] solvedLocks;

        /**
         * Holds the answer of every lock, so the correct choice is always on screen; only its
         * position changes.
         */
        public PuzzleColor[] shownColors;   // current shuffled set of 8 shown
        /**
         * Index of the lock being guessed. It reaches totalLocks once all locks are open, which
         * triggers success.
         */
        public int currentLock = 0;
        /**
         * Counts failed tries on the current lock only and is reset to 0 when a lock opens.
         */
        public int attemptsOnCurrent = 0;

        public PuzzleState(UUID rescuer, UUID target, int totalLocks, int maxAttempts) {
            this.rescuerUUID  = rescuer;
            this.targetUUID   = target;
            // Caps the lock count at the four lock slots in the GUI. For example, a configured 6
            // becomes 4.
            this.totalLocks   = Math.min(totalLocks, LOCK_SLOTS.length);
            this.maxAttempts  = maxAttempts;
            this.lockColors   = new PuzzleColor[this.totalLocks];
            this.solvedLocks  = new boolean[this.totalLocks];

            // Fill palette — shuffle all colors, pick first SHOWN_COLORS
            List<PuzzleColor> pool = new ArrayList<>(Arrays.asList(ALL_COLORS));
            // A fresh random order for each puzzle, so lock answers differ between sessions.
            Collections.shuffle(pool, ThreadLocalRandom.current());

            // Each lock gets one color from the pool
            for (int i = 0; i < this.totalLocks; i++) {
                // The first totalLocks pool entries become the answers, in lock order.
                lockColors[i] = pool.get(i);
            }

            // Pick exactly SHOWN_COLORS colors for display
            this.shownColors = pool.subList(0, SHOWN_COLORS).toArray(new PuzzleColor[0]);
            // Without this shuffle the answers would sit in the first choice slots in lock order,
            // giving the solution away.
            shuffleShown();
        }

        /** Reshuffle shown colors after each attempt so correct color moves. */
        public void reshuffleShown() {
            // Called after every guess that does not end the session, so a color's position from
            // the last try tells nothing.
            shuffleShown();
        }

        private void shuffleShown() {
            int n = shownColors.length;
            ThreadLocalRandom rng = ThreadLocalRandom.current();
            // Fisher–Yates shuffle: each index from the end swaps with a random index at or below
            // it, giving every order equal chance.
            for (int i = n - 1; i > 0; i--) {
                int j = rng.nextInt(i + 1);
                PuzzleColor tmp = shownColors[i];
                shownColors[i] = shownColors[j];
                shownColors[j] = tmp;
            }
        }
    }

    // ─── State ───────────────────────────────────────────────────
    private final FragmentLeashPlugin plugin;
    private final LeashManager manager;
    /**
     * One puzzle per rescuer. Several rescuers may each hold a session against the same target.
     */
    private final Map<UUID, PuzzleState> sessions = new HashMap<>();
    /**
     * Rescuers whose GUI is being reopened. The close listener reads this to keep their session
     * alive.
     */
    private final Set<UUID> refreshing  = new HashSet<>();

    // ─── Config helpers ──────────────────────────────────────────

    private int cfgLocks()    { return plugin.getConfig().getInt("escape.puzzle-size", 3); }
    /**
     * Attempts allowed per lock before failing, default 3.
     */
    private int cfgAttempts() { return plugin.getConfig().getInt("escape.max-attempts", 3); }
    /**
     * Percent chance, 0–100, that a correct guess still counts as a failed try. It is compared
     * against nextInt(100), which yields 0–99.
     */
    private int cfgJamChance(){ return plugin.getConfig().getInt("escape.jam-chance", 5); }

    // ─── GUI constants ───────────────────────────────────────────

    public static final String TITLE = "§5§l Узел освобождения";
    // Locks row (row 2, slots 10-16), up to 4
    private static final int[] LOCK_SLOTS = {10, 12, 14, 16};
    // Color choices row (row 3, slots 18-25)
    private static final int   CHOICE_ROW = 18;

    public EscapePuzzle(FragmentLeashPlugin plugin, LeashManager manager) {
        this.plugin  = plugin;
        this.manager = manager;
    }

    // ─────────────────────────────────────────────────────────────
    //  ENTRY POINT
    // ─────────────────────────────────────────────────────────────

    /**
     * Called when a player tries to free a leashed player.
     * @return true if puzzle opened, false if not applicable
     */
    public boolean openPuzzle(Player rescuer, Player target) {
        // The checks run in order and stop at the first refusal, each one reported on the
        // rescuer's action bar.
        if (!manager.isLeashed(target)) {
            ActionBar.send(rescuer, "§cЭтот игрок не привязан.");
            return false;
        }
        // A null link skips the holder check below. holderBar also ignores a null link.
        LeashLink link = manager.getLinkFor(target);
        if (link != null && link.holder.equals(rescuer.getUniqueId())) {
            ActionBar.send(rescuer, "§cВы сами привязали этого игрока.");
            return false;
        }
        if (rescuer.getUniqueId().equals(target.getUniqueId())) {
            ActionBar.send(rescuer, "§cВы не можете освободить себя.");
            return false;
        }
        // Refuses a second puzzle rather than replacing the running session.
        if (sessions.containsKey(rescuer.getUniqueId())) {
            ActionBar.send(rescuer, "§cГоловоломка уже открыта!");
            return false;
        }

        // Notify holder (only if rescuer is visible)
        if (!isInvisible(rescuer)) {
            holderBar(link, "§c! §e" + rescuer.getName()
                    + " §cпытается развязать §e" + target.getName() + "§c!");
        }

        // Create new puzzle — locks and attempts from config
        PuzzleState state = new PuzzleState(rescuer.getUniqueId(), target.getUniqueId(), cfgLocks(), cfgAttempts());
        // Keeps the exact link object, so onSuccess can tell whether the leash was replaced while
        // the puzzle was open.
        state.link = link;
        sessions.put(rescuer.getUniqueId(), state);

        showGui(rescuer, state);
        return true;
    }

    /** Called from EscapePuzzleListener when player clicks in the puzzle GUI. */
    public void onInventoryClick(Player rescuer, int slot) {
        // Clicks from players without a session are ignored.
        PuzzleState state = sessions.get(rescuer.getUniqueId());
        if (state == null) return;

        // Close button (slot 26 = bottom-right)
        if (slot == 26) {
            // The session is removed before closing, so the close event's cancelSession finds
            // nothing left to do.
            sessions.remove(rescuer.getUniqueId());
            rescuer.closeInventory();
            ActionBar.send(rescuer, "§7Попытка отменена.");
            return;
        }

        // Color choice row: slots 18-25
        if (slot < CHOICE_ROW || slot >= CHOICE_ROW + SHOWN_COLORS) return;

        // Maps slot 18 to index 0 through slot 25 to index 7 of shownColors.
        int colorIdx = slot - CHOICE_ROW;
        PuzzleColor chosen = state.shownColors[colorIdx];
        PuzzleColor correct = state.lockColors[state.currentLock];

        // Looked up fresh, so holder messages go to whoever holds the leash now.
        LeashLink link = manager.getLinkFor(state.targetUUID);

        // Materials are unique within the palette, so comparing them identifies the color.
        if (chosen.material() == correct.material()) {
            // Correct! Chance to jam
            boolean jammed = ThreadLocalRandom.current().nextInt(100) < cfgJamChance();
            if (jammed) {
                state.attemptsOnCurrent++;
                Sounds.villagerNo(rescuer);
                int attemptsLeft = state.maxAttempts - state.attemptsOnCurrent;
                ActionBar.send(rescuer, "§6Замок заклинило! §7Осталось: §e" + attemptsLeft + "§7/§e" + state.maxAttempts);
                if (!isInvisible(rescuer)) holderBar(link, "§7~ §e" + rescuer.getName() + " §7возится с замком...");
                // Same failure limit as a wrong guess; with maxAttempts 3, a jam on the third try
                // fails the puzzle.
                if (state.attemptsOnCurrent >= state.maxAttempts) {
                    onFail(rescuer, state);
                    return;
                }
                // Fall through to reshuffle + refresh
            } else {
                state.solvedLocks[state.currentLock] = true;
                // Moving to the next lock also resets its attempt count, so every lock gets the
                // full allowance.
                state.currentLock++;
                state.attemptsOnCurrent = 0;
                Sounds.pling(rescuer, 1.5f);
                ActionBar.send(rescuer, "§aОткрыт! §7(" + state.currentLock + "/" + state.totalLocks + ")");
                if (!isInvisible(rescuer)) holderBar(link, "§e! §e" + rescuer.getName()
                        + " §eугадал §a" + state.currentLock + "§e/§a" + state.totalLocks
                        + " §eзамков у §e" + targetName(state.targetUUID));
                // Ends before any reshuffle or refresh, since onSuccess closes the GUI.
                if (state.currentLock >= state.totalLocks) {
                    onSuccess(rescuer, state);
                    return;
                }
            }
        } else {
            // Wrong!
            state.attemptsOnCurrent++;
            Sounds.villagerNo(rescuer);
            // Example: maxAttempts 3 and the first wrong guess gives 3 − 1 = 2 left. The third
            // wrong guess reaches 3 and fails.
            int attemptsLeft = state.maxAttempts - state.attemptsOnCurrent;
            ActionBar.send(rescuer, "§cНеверно! §7Осталось: §e" + attemptsLeft + "§7/§e" + state.maxAttempts);
            if (!isInvisible(rescuer)) holderBar(link, "§a+ §e" + rescuer.getName()
                    + " §aошибся §7(замок " + (state.currentLock + 1) + " — "
                    + state.attemptsOnCurrent + "/" + state.maxAttempts + ")");

            if (state.attemptsOnCurrent >= state.maxAttempts) {
                onFail(rescuer, state);
                return;
            }
        }

        // Only reached when the session goes on: after a jam, a wrong guess or an opened lock that
        // was not the last.
        state.reshuffleShown();
        refreshGui(rescuer, state);
    }

    public boolean hasSession(Player p) {
        return sessions.containsKey(p.getUniqueId());
    }

    public boolean isOurInventory(String title) {
        // Sessions are recognised by the exact title string, so any other inventory with this
        // title matches too.
        return TITLE.equals(title);
    }

    public boolean isRefreshing(Player p) {
        return refreshing.contains(p.getUniqueId());
    }

    public void cancelSession(Player p) {
        // Used by the close listener. A removed session makes later clicks in a leftover view do
        // nothing.
        sessions.remove(p.getUniqueId());
    }

    public void cancelAll() {
        // Iterates over a copy, because closing an inventory fires the close listener, which
        // removes entries from sessions during the loop.
        for (UUID uuid : new HashSet<>(sessions.keySet())) {
            Player p = Bukkit.getPlayer(uuid);
            if (p != null) p.closeInventory();
        }
        sessions.clear();
        refreshing.clear();
    }

    // ─────────────────────────────────────────────────────────────
    //  SUCCESS
    // ─────────────────────────────────────────────────────────────

    private void onSuccess(Player rescuer, PuzzleState state) {
        // Removed first, so the closeInventory calls below cannot leave a session behind.
        sessions.remove(rescuer.getUniqueId());
        LeashLink link = manager.getLinkFor(state.targetUUID);
        // Another rescuer or the holder may have untied that leash while the puzzle was open.
        if (link == null || link != state.link) {
            rescuer.closeInventory();
            ActionBar.send(rescuer, "§cЭтот игрок не привязан.");
            return;
        }
        // The leash is only removed when the stored link is still the current one, checked just
        // above.
        manager.removeLink(state.targetUUID);
        Player target = Bukkit.getPlayer(state.targetUUID);
        rescuer.closeInventory();

        ActionBar.send(rescuer, "§aВы освободили §e" + targetName(state.targetUUID) + "§a!");
        Sounds.leashBreak(rescuer, 1.3f);
        Sounds.challenge(rescuer);

        if (target != null) {
            ActionBar.send(target, "§a§e" + rescuer.getName() + " §aосвободил вас!");
            Sounds.leashBreak(target, 1.2f);
        }
        // link is non-null here and equals the original link, so this is the holder who was warned
        // at the start.
        Player holder = Bukkit.getPlayer(link.holder);
        if (holder != null) {
            holder.sendMessage("§c!! §e" + rescuer.getName() + " §cОСВОБОДИЛ §e"
                    + targetName(state.targetUUID) + "§c!");
            Sounds.pling(holder, 0.4f);
        }
    }

    // ─────────────────────────────────────────────────────────────
    //  FAIL
    // ─────────────────────────────────────────────────────────────

    private void onFail(Player rescuer, PuzzleState state) {
        // Only the session ends. The leash stays in place and the rescuer may open a new puzzle.
        sessions.remove(rescuer.getUniqueId());

        LeashLink link = manager.getLinkFor(state.targetUUID);

        rescuer.closeInventory();
        // currentLock is zero-based, so +1 shows the lock number the player sees.
        ActionBar.send(rescuer, "§cПровал на замке " + (state.currentLock + 1) + ".");
        Sounds.chestLocked(rescuer);

        if (!isInvisible(rescuer)) holderBar(link, "§a+ §e" + rescuer.getName()
                + " §aпровалился §7(замок " + (state.currentLock + 1) + ")");
    }

    // ─────────────────────────────────────────────────────────────
    //  GUI BUILDER
    // ─────────────────────────────────────────────────────────────

    private void showGui(Player p, PuzzleState state) {
        p.openInventory(buildInv(state));
    }

    private void refreshGui(Player p, PuzzleState state) {
        // Opening a new inventory closes the current one. The flag makes the close listener skip
        // cancelSession during that swap.
        refreshing.add(p.getUniqueId());
        p.openInventory(buildInv(state));
        // Cleared right after openInventory returns, so a later real close cancels the session as
        // usual.
        refreshing.remove(p.getUniqueId());
    }

    private Inventory buildInv(PuzzleState state) {
        // 27-slot chest (3 rows)
        Inventory inv = Bukkit.createInventory(null, 27, TITLE);

        // Hidden egg chance: 5%
        ThreadLocalRandom rng = ThreadLocalRandom.current();
        // About a 5% chance per build; eggSlot is rolled every time but only used when eggTop is
        // true.
        boolean eggTop = rng.nextInt(100) < 5;
        // The panel uses the same material as the filler glass and differs only by its name.
        int eggSlot = rng.nextInt(9); // 0-8, top row only

        // Top row: glass panes, maybe one is a hidden egg
        for (int s = 0; s <= 8; s++) {
            // Top-row slots 0–8 hold filler, or the named panel at eggSlot.
            inv.setItem(s, eggTop && s == eggSlot
                ? item(Material.GRAY_STAINED_GLASS_PANE, "§8FragmentCode")
                : glass());
        }

        // Row 2 background: glass panes
        for (int s = 9; s <= 17; s++) {
            // Fills row 2 first, so the lock panes below overwrite only slots 10, 12, 14 and 16.
            inv.setItem(s, glass());
        }

        // Row 2: locks
        for (int i = 0; i < state.totalLocks && i < LOCK_SLOTS.length; i++) {
            int slot = LOCK_SLOTS[i];
            // Lock states: solved locks are lime, the current lock is magenta with its attempts
            // left, and later locks are red.
            if (state.solvedLocks[i]) {
                inv.setItem(slot, item(Material.LIME_STAINED_GLASS_PANE,
                        "§a Замок " + (i+1) + " открыт"));
            } else if (i == state.currentLock) {
                int left = state.maxAttempts - state.attemptsOnCurrent;
                inv.setItem(slot, item(Material.MAGENTA_STAINED_GLASS_PANE,
                        "§d Замок " + (i+1),
                        "§7Попыток: §e" + left + " §7из §e" + state.maxAttempts,
                        "§7Выберите цвет снизу"));
            } else {
                inv.setItem(slot, item(Material.RED_STAINED_GLASS_PANE,
                        "§c Замок " + (i+1),
                        "§7Откройте предыдущий замок"));
            }
        }

        // Row 3: 8 shown color choices (slots 18-25)
        for (int i = 0; i < SHOWN_COLORS; i++) {
            // Slot 18 + i shows shownColors[i], the same mapping onInventoryClick reverses.
            inv.setItem(CHOICE_ROW + i,
                item(state.shownColors[i].material(),
                     state.shownColors[i].displayName(),
                     "§7Нажмите чтобы выбрать"));
        }

        // Close button bottom-right (slot 26)
        inv.setItem(26, item(Material.BARRIER, "§cОтмена", ""));

        return inv;
    }

    // ─────────────────────────────────────────────────────────────
    //  HELPERS
    // ─────────────────────────────────────────────────────────────

    private void holderBar(LeashLink link, String msg) {
        // A null link, or an offline holder, means no message and no sound.
        if (link == null) return;
        Player h = Bukkit.getPlayer(link.holder);
        if (h != null) {
            ActionBar.send(h, msg);
            Sounds.pling(h, 0.4f);
        }
    }

    /** Returns true if the player currently has invisibility effect. */
    private boolean isInvisible(Player p) {
        return p.hasPotionEffect(PotionEffectType.INVISIBILITY);
    }

    private String targetName(UUID uuid) {
        Player p = Bukkit.getPlayer(uuid);
        // An offline target is named with a fixed fallback word instead.
        return p != null ? p.getName() : "игрока";
    }

    private ItemStack glass() {
        return item(Material.GRAY_STAINED_GLASS_PANE, " ");
    }

    private ItemStack item(Material mat, String name, String... lore) {
        ItemStack it = new ItemStack(mat);
        ItemMeta m   = it.getItemMeta();
        m.setDisplayName(name);
        List<String> l = new ArrayList<>();
        // Null or blank lore lines are dropped, so passing "" gives an item with no lore.
        for (String s : lore) if (s != null && !s.isBlank()) l.add(s);
        m.setLore(l);
        it.setItemMeta(m);
        return it;
    }
}
