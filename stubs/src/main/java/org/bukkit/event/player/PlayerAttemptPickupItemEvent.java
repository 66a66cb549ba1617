// Stand-in for the Paper server API: a player is about to pick up an item.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerAttemptPickupItemEvent extends PlayerEvent {

    public PlayerAttemptPickupItemEvent(Player player) { super(player); }
}
