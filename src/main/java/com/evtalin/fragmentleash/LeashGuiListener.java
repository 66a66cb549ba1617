/*
 * Builds and handles a nine-slot chest menu through which a viewer leashes, restrains or releases
 * another player. openMenu records which target each viewer is looking at in openGuis, lays out
 * the items from LeashManager's current state and opens the menu. onGuiClick recognises the menu
 * by its title prefix, looks the target up again and dispatches by slot to a handler. Each handler
 * changes state through LeashManager and sends action-bar feedback; the menu is then rebuilt so
 * the items show the new state.
 */
package com.evtalin.fragmentleash;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

public class LeashGuiListener implements Listener {

    private final LeashManager    manager;
    private final FragmentLeashPlugin plugin;

    /**
     * Maps a viewer's UUID to the UUID of the player whose menu they last opened; each openMenu
     * call overwrites the entry.
     */
    private final Map<UUID, UUID> openGuis = new HashMap<>();
    public  static final String   GUI_PREFIX = "§8FragmentLeash: §e";

    public LeashGuiListener(LeashManager manager, FragmentLeashPlugin plugin) {
        this.manager = manager;
        this.plugin  = plugin;
    }

    // ─── Клик в GUI ──────────────────────────────────────────────────────────

    @EventHandler
    public void onGuiClick(InventoryClickEvent e) {
        if (!(e.getWhoClicked() instanceof Player viewer)) return;
        if (!e.getView().getTitle().startsWith(GUI_PREFIX)) return;

        // The cancel comes before the empty-slot check, so no click inside the menu can move
        // items, even on an empty slot.
        e.setCancelled(true);

        ItemStack clicked = e.getCurrentItem();
        if (clicked == null || clicked.getType() == Material.AIR) return;

        UUID targetUUID = openGuis.get(viewer.getUniqueId());
        if (targetUUID == null) return;

        // The target may have left since the menu was opened, so the UUID is resolved again on
        // every click.
        Player target = Bukkit.getPlayer(targetUUID);
        if (target == null) {
            viewer.closeInventory();
            ActionBar.send(viewer, "§cИгрок вышел с сервера.");
            return;
        }

        // Владелец или админ — может менять кляп/мешок/руки
        LeashLink link = manager.getLinkFor(target);
        // Only the link's holder counts as owner; the admin permission grants the same edit rights
        // without owning the link.
        boolean isOwner = link != null && link.holder.equals(viewer.getUniqueId());
        boolean canEdit = isOwner || viewer.hasPermission("fleash.admin");

        // Raw slots 0–8 are the menu row, so clicks in the viewer's own inventory and on the
        // filler, head or other slots fall to default and return. Slots 0 and 6 return early
        // because they either report a result or close the menu themselves.
        switch (e.getRawSlot()) {
            case 0 -> { handleLeash(viewer, target); return; }
            case 2 -> { if (canEdit) handleGag(viewer, target); else ActionBar.send(viewer, "§cТолько владелец поводка."); }
            case 3 -> { if (canEdit) handleBag(viewer, target);  else ActionBar.send(viewer, "§cТолько владелец поводка."); }
            case 4 -> { if (canEdit) handleHandsBound(viewer, target); else ActionBar.send(viewer, "§cТолько владелец поводка."); }
            case 6 -> { if (canEdit) { handleUnleash(viewer, target); return; } ActionBar.send(viewer, "§cТолько владелец поводка."); }
            case 8 -> viewer.closeInventory();
            default -> { return; }
        }

        // The menu is rebuilt only if it is still showing, so the toggled state appears on the
        // items; after slot 8 closes the menu this check fails and nothing reopens.
        if (viewer.getOpenInventory().getTitle().startsWith(GUI_PREFIX)) {
            openMenu(viewer, target);
        }
    }

    // ─── Действия ────────────────────────────────────────────────────────────

    private void handleLeash(Player viewer, Player target) {
        // Checks run in order: already leashed, then a leash loop, then a lead in the inventory.
        // Any failure returns before a lead is taken.
        if (manager.isLeashed(target)) {
            ActionBar.send(viewer, "§c" + target.getName() + " уже привязан.");
            return;
        }
        if (manager.wouldCreateLoop(viewer, target)) {
            ActionBar.send(viewer, "§cНельзя привязать того, кто вас привязал.");
            return;
        }

        ItemStack lead = findLead(viewer);
        if (lead == null) {
            ActionBar.send(viewer, plugin.msg("no-lead"));
            return;
        }

        // The lead is taken before the link is created. If the link fails, returnLeads gives one
        // lead back.
        consumeLead(viewer, lead);

        if (manager.addLinkNoLeadCheck(viewer, target)) {
            ActionBar.send(viewer, "§aПривязан: §e" + target.getName());
            ActionBar.send(target, plugin.msg("you-leashed", "{holder}", viewer.getName()));
            Sounds.leashPlace(target);
        } else {
            // A lead taken from the off hand may not fit into a full inventory; it is then dropped.
            manager.returnLeads(viewer, 1);
            ActionBar.send(viewer, "§cНе удалось привязать.");
        }
    }

    private void handleGag(Player viewer, Player target) {
        if (!manager.isLeashed(target)) { ActionBar.send(viewer, "§cИгрок не привязан."); return; }
        // The toggle returns the new state: true means the gag is now on, and that state picks
        // both messages and the sound.
        boolean on = manager.toggleGag(target);
        ActionBar.send(viewer, on ? "§6Рот завязан: §e" + target.getName() : "§aРот развязан: §e" + target.getName());
        ActionBar.send(target, plugin.msg(on ? "gagged" : "ungagged"));
        if (on) Sounds.equipLeather(target, 0.8f);
    }

    private void handleBag(Player viewer, Player target) {
        if (!manager.isLeashed(target)) { ActionBar.send(viewer, "§cИгрок не привязан."); return; }
        boolean on = manager.toggleBag(target);
        ActionBar.send(viewer, on ? "§8Мешок надет: §e" + target.getName() : "§aМешок снят: §e" + target.getName());
        ActionBar.send(target, plugin.msg(on ? "bagged" : "unbagged"));
        if (on) Sounds.equipLeather(target, 0.5f);
    }

    private void handleHandsBound(Player viewer, Player target) {
        if (!manager.isLeashed(target)) { ActionBar.send(viewer, "§cИгрок не привязан."); return; }
        boolean on = manager.toggleHandsBound(target);
        ActionBar.send(viewer, on ? "§6Руки связаны: §e" + target.getName() : "§aРуки развязаны: §e" + target.getName());
        ActionBar.send(target, plugin.msg(on ? "hands-bound" : "hands-free"));
        if (on) Sounds.equipChain(target);
    }

    private void handleUnleash(Player viewer, Player target) {
        // removeLink returning false means no link existed for this target, and no sound is
        // played.
        if (!manager.removeLink(target.getUniqueId())) {
            ActionBar.send(viewer, "§cИгрок не привязан.");
            return;
        }
        ActionBar.send(viewer, "§aОтвязан: §e" + target.getName());
        ActionBar.send(target, plugin.msg("you-unleashed"));
        Sounds.leashBreak(target);
        viewer.closeInventory();
    }

    // ─── Открытие меню ───────────────────────────────────────────────────────

    /**
     * Слоты:
     *  0=Привязать/Уже(барьер)  1=Стекло  2=Рот  3=Мешок  4=Руки  5=Стекло
     *  6=Отвязать               7=Голова   8=Закрыть
     */
    public void openMenu(Player viewer, Player target) {
        // Recording the target before building lets onGuiClick resolve clicks on this menu back to
        // this target.
        openGuis.put(viewer.getUniqueId(), target.getUniqueId());

        Inventory inv = Bukkit.createInventory(null, 9, GUI_PREFIX + target.getName());

        boolean leashed    = manager.isLeashed(target);
        boolean gagged     = manager.isGagged(target);
        boolean bagged     = manager.isBagged(target);
        boolean handsBound = manager.isHandsBound(target);

        LeashLink link     = manager.getLinkFor(target);
        boolean   isOwner  = link != null && link.holder.equals(viewer.getUniqueId());
        boolean   canEdit  = isOwner || viewer.hasPermission("fleash.admin");
        // This uses the same lookup as handleLeash, so the slot 0 label matches what a click will
        // do.
        boolean   hasLead  = findLead(viewer) != null;
        // нельзя привязать того, кто ТЕБЯ уже привязал
        boolean loopBlock = !leashed && manager.wouldCreateLoop(viewer, target);

        // Слот 0 — Привязать / Уже привязан / Нельзя привязать
        if (leashed) {
            inv.setItem(0, item(Material.LEAD, "§c§lУЖЕ ПРИВЯЗАН",
                    "§7Игрок уже на поводке",
                    link != null ? "§8Владелец: §7" + playerName(link.holder) : ""));
        } else if (loopBlock) {
            inv.setItem(0, item(Material.BARRIER, "§c§lНЕЛЬЗЯ ПРИВЯЗАТЬ",
                    "§cЭтот игрок вас уже привязал"));
        } else if (hasLead) {
            inv.setItem(0, item(Material.LEAD, "§a§lПРИВЯЗАТЬ",
                    "§7Нажмите чтобы привязать", "§8Поводок будет возвращён при отвязке"));
        } else {
            inv.setItem(0, item(Material.LEAD, "§c§lПРИВЯЗАТЬ §8(нет поводка)",
                    "§cПоводок не найден в инвентаре", "§8Поводок будет возвращён при отвязке"));
        }

        inv.setItem(1, glass());

        // Слот 2 — Кляп
        inv.setItem(2, item(Material.BROWN_DYE,
                gagged ? "§a§lРАЗВЯЗАТЬ РОТ" : "§6§lЗАВЯЗАТЬ РОТ",
                gagged ? "§7Разрешить чат" : "§7Запретить чат",
                !canEdit ? "§8Только для владельца" : ""));

        // Слот 3 — Мешок
        inv.setItem(3, item(Material.BLACK_WOOL,
                bagged ? "§a§lСНЯТЬ МЕШОК" : "§8§lНАДЕТЬ МЕШОК",
                bagged ? "§7Убрать слепоту" : "§7Игрок ничего не видит",
                !canEdit ? "§8Только для владельца" : ""));

        // Слот 4 — Связать руки
        inv.setItem(4, item(Material.CHAIN,
                handsBound ? "§a§lРАЗВЯЗАТЬ РУКИ" : "§6§lСВЯЗАТЬ РУКИ",
                handsBound ? "§7Разрешить взаимодействие" : "§7Запретить взаимодействие",
                !canEdit ? "§8Только для владельца" : ""));

        inv.setItem(5, glass());

        // Слот 6 — Отвязать
        inv.setItem(6, item(Material.SHEARS, "§c§lОТВЯЗАТЬ",
                "§7Снять поводок",
                "§aВозвращает поводок в инвентарь",
                !canEdit ? "§8Только для владельца" : ""));

        // Слот 7 — Голова игрока
        ItemStack head = new ItemStack(Material.PLAYER_HEAD);
        SkullMeta sm = (SkullMeta) head.getItemMeta();
        sm.setOwningPlayer(target);
        sm.setDisplayName("§b" + target.getName());
        // nextInt(100) returns 0–99, and values 0–4 pass, so this alternate last line appears
        // about 5 times in 100.
        boolean easterEgg = ThreadLocalRandom.current().nextInt(100) < 5;
        String lastLine;
        if (easterEgg) {
            lastLine = "§8Лика, это ты? А это всего лишь §7" + target.getName() + "§8...";
        } else {
            // The last lore line names the holder, or shows "Не привязан" when there is no link.
            lastLine = link != null ? "§8Владелец: §7" + playerName(link.holder) : "§8Не привязан";
        }
        sm.setLore(Arrays.asList(
                "§7Привязан:  §" + (leashed    ? "a✔" : "c✘"),
                "§7Рот:       §" + (gagged     ? "a✔" : "c✘"),
                "§7Мешок:     §" + (bagged     ? "a✔" : "c✘"),
                "§7Руки:      §" + (handsBound ? "a✔" : "c✘"),
                "",
                lastLine
        ));
        head.setItemMeta(sm);
        inv.setItem(7, head);

        inv.setItem(8, item(Material.BARRIER, "§cЗакрыть", ""));

        viewer.openInventory(inv);
    }

    // ─── Утилиты ─────────────────────────────────────────────────────────────

    private ItemStack findLead(Player p) {
        // Main inventory contents are searched first; the off hand is checked only if no lead was
        // found there.
        for (ItemStack it : p.getInventory().getContents()) {
            if (it != null && it.getType() == Material.LEAD) return it;
        }
        ItemStack off = p.getInventory().getItemInOffHand();
        // The matching stack is returned as found, and consumeLead then decrements that stack.
        return off.getType() == Material.LEAD ? off : null;
    }

    private void consumeLead(Player p, ItemStack stack) {
        // A stack of 1 is emptied by turning it into AIR rather than setting its amount to 0; a
        // stack of 3 becomes 2.
        if (stack.getAmount() <= 1) stack.setType(Material.AIR);
        else stack.setAmount(stack.getAmount() - 1);
    }

    private String playerName(UUID uuid) {
        Player p = Bukkit.getPlayer(uuid);
        // Holders who are not online show as "Оффлайн" instead of a name.
        return p != null ? p.getName() : "Оффлайн";
    }

    private ItemStack glass() {
        // A single space as the name gives the filler pane an effectively blank label.
        return item(Material.GRAY_STAINED_GLASS_PANE, " ");
    }

    private ItemStack item(Material mat, String name, String... lore) {
        ItemStack it = new ItemStack(mat);
        ItemMeta  m  = it.getItemMeta();
        m.setDisplayName(name);
        List<String> l = new ArrayList<>();
        // Null and blank lore entries are skipped, so callers can pass "" to mean "no line"; with
        // no varargs the lore is an empty list.
        for (String s : lore) if (s != null && !s.isBlank()) l.add(s);
        m.setLore(l);
        it.setItemMeta(m);
        return it;
    }
}
