// Stand-in for the Paper server API: a player clicks a block or the air with one hand, or steps
// on something (PHYSICAL). As in Bukkit, a click at the air starts out cancelled: it has no block
// to use, and cancelling the event also denies the use of the item in hand.
package org.bukkit.event.player;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.inventory.EquipmentSlot;

public class PlayerInteractEvent extends PlayerEvent {

    private final Action action;
    private final Block clicked;
    private final EquipmentSlot hand;
    /**
     * Item use starts DEFAULT even when the hand is empty; Bukkit starts it DENY when no item is
     * held.
     */
    private Result useBlock, useItem = Result.DEFAULT;

    public PlayerInteractEvent(Player player, Action action, Block clicked) {
        this(player, action, clicked, EquipmentSlot.HAND);
    }

    public PlayerInteractEvent(Player player, Action action, Block clicked, EquipmentSlot hand) {
        super(player);
        this.action = action;
        this.clicked = clicked;
        this.hand = hand;
        this.useBlock = clicked == null ? Result.DENY : Result.ALLOW;
    }

    public Action getAction()         { return action; }
    public Block getClickedBlock()    { return clicked; }
    public EquipmentSlot getHand()    { return hand; }
    public Result useItemInHand()     { return useItem; }

    @Override public boolean isCancelled() { return useBlock == Result.DENY; }

    @Override public void setCancelled(boolean cancel) {
        useBlock = cancel ? Result.DENY : useBlock == Result.DENY ? Result.DEFAULT : useBlock;
        useItem = cancel ? Result.DENY : useItem == Result.DENY ? Result.DEFAULT : useItem;
    }
}
