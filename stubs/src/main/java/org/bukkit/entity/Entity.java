// Stand-in for the Paper server API: an entity with its place, velocity and flags; remove()
// makes it dead.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.util.Vector;

public class Entity {

    private final UUID uuid = UUID.randomUUID();
    private Location location;
    private Vector velocity = new Vector(0, 0, 0);
    private boolean dead, invisible, silent, invulnerable, persistent = true;

    public Entity(Location at) { location = at.clone(); }

    public UUID getUniqueId()      { return uuid; }
    public Location getLocation()  { return location.clone(); }
    public World getWorld()        { return location.getWorld(); }

    /**
     * Always succeeds, even once removed; Bukkit gives false for a removed entity.
     */
    public boolean teleport(Location to) {
        location = to.clone();
        return true;
    }

    /**
     * Returns the stored Vector itself, not a copy as Bukkit does.
     */
    public Vector getVelocity()             { return velocity; }
    public void setVelocity(Vector v)       { velocity = v; }
    public void remove()                    { dead = true; }
    public boolean isDead()                 { return dead; }
    public boolean isInvisible()            { return invisible; }
    public void setInvisible(boolean b)     { invisible = b; }
    public boolean isSilent()               { return silent; }
    public void setSilent(boolean b)        { silent = b; }
    public boolean isInvulnerable()         { return invulnerable; }
    public void setInvulnerable(boolean b)  { invulnerable = b; }
    public boolean isPersistent()           { return persistent; }
    public void setPersistent(boolean b)    { persistent = b; }
}
