// Stand-in for the Paper server API: a player takes the lead off an entity.
package org.bukkit.event.player;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

public class PlayerUnleashEntityEvent extends PlayerEvent {

    private final Entity entity;

    public PlayerUnleashEntityEvent(Entity entity, Player player) {
        super(player);
        this.entity = entity;
    }

    public Entity getEntity() { return entity; }
}
