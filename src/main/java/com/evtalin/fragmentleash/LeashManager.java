package com.evtalin.fragmentleash;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Bat;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LeashHitch;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityUnleashEvent;
import org.bukkit.event.player.PlayerUnleashEntityEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;
import org.bukkit.util.Vector;

/**
 * Manages all active leash links.
 *
 * LEAD RETURN LOGIC:
 *  - Each link records 1 lead at creation.
 *  - leadCount is a safety-net map (holderUUID → expected leads to return).
 *  - When a single leash is removed, we return min(1, leadCount) leads.
 *  - removeAllLinks returns min(linksCount, leadCount) leads.
 *
 * LOOP PREVENTION:
 *  - wouldCreateLoop() uses the byTarget map (O(1)).
 *  - UUID comparison via .equals() (not ==).
 *
 * RESTRAINTS:
 *  - gag/bag/handsBound stored in LeashLink.
 *  - isGagged()/isBagged()/isHandsBound() check byTarget map.
 *  - bag uses infinite Blindness; removed on release.
 */
public class LeashManager implements Listener {

    private final FragmentLeashPlugin plugin;

    // holder UUID → list of their leashed links (O(1) lookup by holder)
    private final Map<UUID, List<LeashLink>> links = new HashMap<>();
    // target UUID → their single active link (O(1) lookup by target)
    private final Map<UUID, LeashLink> byTarget = new HashMap<>();
    // holder UUID → number of leads currently tracked for return
    private final Map<UUID, Integer> leadCount = new HashMap<>();
    // bat entity UUID → link (for unleash event detection)
    private final Map<UUID, LeashLink> byBat = new HashMap<>();

    private BukkitTask task;

    public LeashManager(FragmentLeashPlugin plugin) {
        this.plugin = plugin;
    }

    // ──────────────────────────────────────────── queries

    public boolean isLeashed(Player p)     { return byTarget.containsKey(p.getUniqueId()); }

    public boolean isGagged(Player p) {
        LeashLink l = byTarget.get(p.getUniqueId());
        return l != null && l.gagged;
    }

    public boolean isBagged(Player p) {
        LeashLink l = byTarget.get(p.getUniqueId());
        return l != null && l.bagged;
    }

    public boolean isHandsBound(Player p) {
        LeashLink l = byTarget.get(p.getUniqueId());
        return l != null && l.handsBound;
    }

    public LeashLink getLinkFor(Player p)    { return byTarget.get(p.getUniqueId()); }
    public LeashLink getLinkFor(UUID uuid)   { return byTarget.get(uuid); }

    public List<LeashLink> getLinksOf(Player p) {
        List<LeashLink> l = links.get(p.getUniqueId());
        return l != null ? Collections.unmodifiableList(l) : Collections.emptyList();
    }

    /**
     * True if the holder is itself leashed by the target,
     * so linking them would create a direct loop.
     */
    public boolean wouldCreateLoop(Player holder, Player target) {
        // Only a direct two-player loop is detected; longer chains through third players pass.
        LeashLink l = byTarget.get(holder.getUniqueId()); // holder's own link
        return l != null && l.holder.equals(target.getUniqueId()); // holder is leashed BY target
    }

    // ──────────────────────────────────────────── add link

    public enum AddResult {
        OK, ALREADY_LEASHED, BYPASS, LOOP, NO_LEAD, SELF
    }

    /**
     * Creates a leash link without checking or consuming a lead item.
     */
    public boolean addLinkNoLeadCheck(Player holder, Player target) {
        // Same checks as addLink minus the self check and the lead requirement, reported only as
        // true or false.
        if (isLeashed(target)) return false;
        if (target.hasPermission("fleash.bypass")) return false;
        if (wouldCreateLoop(holder, target)) return false;
        // Still counts a lead for the holder, so releasing this link can hand back a lead that was
        // never taken.
        leadCount.merge(holder.getUniqueId(), 1, Integer::sum);
        spawnLink(holder, target);
        return true;
    }


    /**
     * Creates a leash link from an item interaction.
     * Consumes 1 lead from the holder's hand.
     */
    public AddResult addLink(Player holder, Player target) {
        // Checks run in this order, so a self-leash reports SELF before any other result.
        if (holder.getUniqueId().equals(target.getUniqueId())) return AddResult.SELF;
        if (isLeashed(target)) return AddResult.ALREADY_LEASHED;
        if (target.hasPermission("fleash.bypass")) return AddResult.BYPASS;
        if (wouldCreateLoop(holder, target)) return AddResult.LOOP;

        // Consume the lead from the holder's hand
        ItemStack hand = holder.getInventory().getItemInMainHand();
        if (hand.getType() != Material.LEAD) return AddResult.NO_LEAD;
        // Setting the slot to null empties it; lowering a stack of one to zero is avoided.
        if (hand.getAmount() <= 1) holder.getInventory().setItemInMainHand(null);
        else hand.setAmount(hand.getAmount() - 1);

        // Counted only after the lead was taken, keeping leadCount equal to leads actually
        // consumed.
        leadCount.merge(holder.getUniqueId(), 1, Integer::sum);
        spawnLink(holder, target);
        return AddResult.OK;
    }

    private void spawnLink(Player holder, Player target) {
        // The bat carries the visible leash rope, with the holder as its leash holder.
        Bat bat = (Bat) holder.getWorld().spawnEntity(target.getLocation(), EntityType.BAT);
        bat.setInvisible(true);
        bat.setSilent(true);
        bat.setAI(false);
        bat.setInvulnerable(true);
        // Non-persistent so a bat left over at shutdown is not saved with the chunk.
        bat.setPersistent(false);
        bat.setLeashHolder(holder);

        LeashLink link = new LeashLink(holder.getUniqueId(), target.getUniqueId(), bat);
        // All three maps are updated together; every removal path must clear all three to keep
        // them consistent.
        links.computeIfAbsent(holder.getUniqueId(), k -> new ArrayList<>()).add(link);
        byTarget.put(target.getUniqueId(), link);
        byBat.put(bat.getUniqueId(), link);
    }

    // ──────────────────────────────────────────── remove link

    /**
     * Removes a single link and returns 1 lead to the holder if online,
     * limited by the recorded count.
     */
    public boolean removeLink(UUID targetUUID) {
        // Removed from byTarget first so isLeashed reports false for this target from here on.
        LeashLink link = byTarget.remove(targetUUID);
        if (link == null) return false;

        List<LeashLink> list = links.get(link.holder);
        if (list != null) list.remove(link);
        if (link.entity != null) byBat.remove(link.entity.getUniqueId());

        destroyEntity(link);
        // Target may be offline; clearEffects ignores a null player.
        clearEffects(Bukkit.getPlayer(targetUUID), link);

        Player holder = Bukkit.getPlayer(link.holder);
        if (holder != null) {
            // Returns at most one lead and never more than the recorded count, so a count of 0
            // returns nothing.
            tryReturnLead(holder, 1);
        } else {
            // Holder offline — reduce tracked count by 1
            decrementCount(link.holder, 1);
        }
        return true;
    }

    /**
     * Removes ALL links held by a player and returns the correct number of leads.
     * Used on death and quit.
     *
     * Returns min(linkCount, recordedLeadCount) leads.
     */
    public List<UUID> removeAllLinks(Player holder) {
        // Removing the whole list at once means the holder has no links left even if a later step
        // fails.
        List<LeashLink> list = links.remove(holder.getUniqueId());
        if (list == null || list.isEmpty()) return Collections.emptyList();

        List<UUID> freed = new ArrayList<>(list.size());
        for (LeashLink l : list) {
            byTarget.remove(l.target);
            if (l.entity != null) byBat.remove(l.entity.getUniqueId());
            destroyEntity(l);
            clearEffects(Bukkit.getPlayer(l.target), l);
            freed.add(l.target);
        }

        // Return min(entries, recorded) leads to prevent duplication
        int recorded = leadCount.getOrDefault(holder.getUniqueId(), 0);
        // Example: 3 links but only 2 recorded leads gives 2 returned and a count of 0.
        int toReturn = Math.min(freed.size(), recorded);
        leadCount.put(holder.getUniqueId(), recorded - toReturn);
        if (toReturn > 0) returnLeads(holder, toReturn);

        return freed;
    }

    // ──────────────────────────────────────────── fence attach/detach

    /**
     * Attaches all of a player's leashed bats to a LeashHitch at the given location.
     * The visual leash then connects to the fence, not the player.
     */
    public boolean attachFence(Player holder, Location loc) {
        List<LeashLink> list = links.get(holder.getUniqueId());
        if (list == null || list.isEmpty()) return false;

        // A new knot is spawned on every call, including a click on a fence that already holds
        // one; the knot the bats were tied to before is removed.
        LeashHitch hitch = (LeashHitch) loc.getWorld().spawnEntity(loc, EntityType.LEASH_KNOT);
        for (LeashLink l : list) {
            // Bats already gone are skipped but their links stay in place.
            if (l.entity != null && !l.entity.isDead()) {
                LeashHitch old = knotOf(l);
                if (old != null) old.remove();
                l.entity.setLeashHolder(hitch);
            }
        }
        return true;
    }

    /** Re-attaches all of a player's live bats back to the player. */
    public boolean detachFence(Player holder) {
        List<LeashLink> list = links.get(holder.getUniqueId());
        if (list == null || list.isEmpty()) return false;
        boolean any = false;
        for (LeashLink l : list) {
            if (l.entity != null && !l.entity.isDead()) {
                LeashHitch old = knotOf(l);
                if (old != null) old.remove();
                l.entity.setLeashHolder(holder);
                any = true;
            }
        }
        // False when the holder has links but none has a live bat.
        return any;
    }

    // ──────────────────────────────────────────── unleash events

    /** Prevent lead drops; re-leash the bat to its holder one tick later. */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onUnleash(EntityUnleashEvent e) {
        LeashLink link = byBat.get(e.getEntity().getUniqueId());
        if (link == null) return;

        // Stops vanilla from dropping a lead item, which together with the tracked return would
        // duplicate leads.
        e.setDropLeash(false);
        // Delayed one tick because the leash cannot be reattached while the unleash event is still
        // running.
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            if (link.entity == null || link.entity.isDead()) return;
            Player holder = Bukkit.getPlayer(link.holder);
            // Re-leashes to the player even if the bat was on a fence knot, so the fence hold
            // ends.
            if (holder != null) link.entity.setLeashHolder(holder);
        }, 1L);
    }

    /** Player manually unleashing a bat — always cancelled. */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPlayerUnleash(PlayerUnleashEntityEvent e) {
        if (!byBat.containsKey(e.getEntity().getUniqueId())) return;
        e.setCancelled(true);
    }

    // ──────────────────────────────────────────── restraints

    /** Toggle gag on the target's link. Returns new state. */
    public boolean toggleGag(Player p) {
        LeashLink l = byTarget.get(p.getUniqueId());
        if (l == null) return false;
        // Assignment returns the new value, so the caller receives the state after toggling.
        return l.gagged = !l.gagged;
    }

    /** Toggle bag (blindness) on the target. Returns new state. */
    public boolean toggleBag(Player p) {
        LeashLink l = byTarget.get(p.getUniqueId());
        if (l == null) return false;
        l.bagged = !l.bagged;
        // Integer.MAX_VALUE ticks makes the blindness effectively permanent until removed; no
        // particles or icon shown.
        if (l.bagged) p.addPotionEffect(new PotionEffect(
            PotionEffectType.BLINDNESS, Integer.MAX_VALUE, 1, false, false, false));
        else          p.removePotionEffect(PotionEffectType.BLINDNESS);
        return l.bagged;
    }

    /** Toggle hands-bound on the target. Returns new state. */
    public boolean toggleHandsBound(Player p) {
        LeashLink l = byTarget.get(p.getUniqueId());
        if (l == null) return false;
        return l.handsBound = !l.handsBound;
    }

    // ──────────────────────────────────────────── physics task

    public void start() {
        // Cancels any earlier timer so calling start again, such as after a reload, never runs two
        // physics loops.
        if (task != null) { task.cancel(); task = null; }

        // Config is read once here; changed values apply only after start is called again.
        int    interval = plugin.getConfig().getInt   ("leash.tick-interval", 2);
        double maxDist  = plugin.getConfig().getDouble("leash.max-distance",   8.0);
        double tpDist   = plugin.getConfig().getDouble("leash.teleport-distance",20.0);
        double pull     = plugin.getConfig().getDouble("leash.pull-strength",  0.08);
        double maxPull  = plugin.getConfig().getDouble("leash.max-pull-speed", 1.2);

        task = new BukkitRunnable() {
            @Override public void run() {
                for (List<LeashLink> list : links.values()) {
                    Iterator<LeashLink> it = list.iterator();
                    // Iterator removal lets broken links be dropped while looping over the
                    // holder's list.
                    while (it.hasNext()) {
                        LeashLink lk = it.next();
                        Player holder = Bukkit.getPlayer(lk.holder);
                        Player target = Bukkit.getPlayer(lk.target);
                        LivingEntity ent = lk.entity;

                        // A link ends when either player is offline or the bat is gone; the holder
                        // gets no lead back here and leadCount is unchanged.
                        if (holder == null || target == null
                                || ent == null || ent.isDead()) {
                            byTarget.remove(lk.target);
                            if (ent != null) byBat.remove(ent.getUniqueId());
                            if (ent != null && !ent.isDead()) ent.remove();
                            clearEffects(target, lk);
                            it.remove();
                            continue;
                        }

                        // Bat follows target invisibly at all times
                        ent.teleport(target.getLocation());

                        // A cross-world target is moved straight to the holder, since distance
                        // across worlds cannot be measured.
                        if (!holder.getWorld().equals(target.getWorld())) {
                            target.teleport(holder.getLocation());
                            continue;
                        }

                        double dist = holder.getLocation().distance(target.getLocation());

                        // Pull when beyond max distance
                        if (dist > maxDist) {
                            Vector v = holder.getLocation().toVector()
                                .subtract(target.getLocation().toVector())
                                .normalize().multiply(Math.min(dist * pull, maxPull));
                            target.setVelocity(v);
                        }

                        // Hard teleport as last resort
                        if (dist > tpDist) target.teleport(holder.getLocation());

                        // Maintain blindness for bagged players
                        if (lk.bagged
                                && !target.hasPotionEffect(PotionEffectType.BLINDNESS)) {
                            target.addPotionEffect(new PotionEffect(
                                PotionEffectType.BLINDNESS, Integer.MAX_VALUE,
                                1, false, false, false));
                        }
                    }
                }
            }
        }.runTaskTimer(plugin, 0L, interval);
    }

    /**
     * Removes every bat and blindness, and drops all lead counts without returning any leads.
     */
    public void cleanup() {
        if (task != null) { task.cancel(); task = null; }
        for (List<LeashLink> list : links.values()) {
            for (LeashLink l : list) {
                destroyEntity(l);
                clearEffects(Bukkit.getPlayer(l.target), l);
            }
        }
        links.clear();
        byTarget.clear();
        byBat.clear();
        leadCount.clear();
    }

    // ──────────────────────────────────────────── helpers

    private void destroyEntity(LeashLink l) {
        // A fence knot goes with the last of the holder's bats tied to it.
        LeashHitch knot = knotOf(l);
        if (knot != null && links.getOrDefault(l.holder, List.of()).stream()
                .noneMatch(o -> o != l && knotOf(o) == knot)) knot.remove();
        if (l.entity != null && !l.entity.isDead()) l.entity.remove();
        // Cleared even when already dead so later checks treat the link as having no bat.
        l.entity = null;
    }

    private static LeashHitch knotOf(LeashLink l) {
        return l.entity != null && !l.entity.isDead() && l.entity.isLeashed()
            && l.entity.getLeashHolder() instanceof LeashHitch h ? h : null;
    }

    private void clearEffects(Player p, LeashLink l) {
        if (p == null || l == null) return;
        // Blindness is only removed for bagged links, so blindness from other sources stays on
        // unbagged targets.
        if (l.bagged) p.removePotionEffect(PotionEffectType.BLINDNESS);
    }

    /**
     * Returns up to amount leads to the player, limited by the recorded count.
     * Used when a single link is removed.
     */
    private void tryReturnLead(Player p, int amount) {
        int recorded = leadCount.getOrDefault(p.getUniqueId(), 0);
        int actual   = Math.min(amount, recorded);
        if (actual <= 0) return;
        leadCount.put(p.getUniqueId(), recorded - actual);
        returnLeads(p, actual);
    }

    private void decrementCount(UUID uuid, int amount) {
        // Offline decrement clamps at zero; an absent holder gets a count of -amount stored as is.
        leadCount.merge(uuid, -amount, (a, b) -> Math.max(0, a + b));
    }

    void returnLeads(Player p, int count) {
        // Leads that do not fit in the inventory are dropped at the player's feet.
        if (count > 0)
            p.getInventory().addItem(new ItemStack(Material.LEAD, count)).values()
                .forEach(it -> p.getWorld().dropItemNaturally(p.getLocation(), it));
    }
}
