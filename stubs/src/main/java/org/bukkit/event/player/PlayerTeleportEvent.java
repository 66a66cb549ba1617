// Stand-in for the Paper server API: a player is about to be teleported, with its cause.
package org.bukkit.event.player;

import org.bukkit.Location;
import org.bukkit.entity.Player;

public class PlayerTeleportEvent extends PlayerEvent {

    public enum TeleportCause { PLUGIN, COMMAND, ENDER_PEARL }

    /**
     * Fixed here; Bukkit lets handlers change the target.
     */
    private final Location to;
    private final TeleportCause cause;

    public PlayerTeleportEvent(Player player, Location to, TeleportCause cause) {
        super(player);
        this.to = to;
        this.cause = cause;
    }

    public Location getTo()         { return to; }
    public TeleportCause getCause() { return cause; }
}
