// Stand-in for the Paper server API: the game takes an entity off its lead; by default the lead drops.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.Event;

public class EntityUnleashEvent extends Event {

    private final Entity entity;
    private boolean dropLeash = true;

    public EntityUnleashEvent(Entity entity) { this.entity = entity; }

    public Entity getEntity()               { return entity; }
    public boolean isDropLeash()            { return dropLeash; }
    public void setDropLeash(boolean drop)  { dropLeash = drop; }
}
