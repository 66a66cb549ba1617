// Stand-in for the Paper server API: an entity with AI, a leash holder and potion effects.
package org.bukkit.entity;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class LivingEntity extends Entity {

    private final Map<PotionEffectType, PotionEffect> effects = new HashMap<>();
    private Entity leashHolder;
    private boolean ai = true;

    public LivingEntity(Location at) { super(at); }

    public boolean hasAI()                       { return ai; }
    public void setAI(boolean ai)                { this.ai = ai; }
    public boolean isLeashed()                   { return leashHolder != null; }
    public Entity getLeashHolder()               { return leashHolder; }

    /**
     * Always true here, even for a removed holder; Bukkit returns false when the holder is dead.
     */
    public boolean setLeashHolder(Entity holder) {
        leashHolder = holder;
        return true;
    }

    public boolean addPotionEffect(PotionEffect e)         { effects.put(e.getType(), e); return true; }
    public void removePotionEffect(PotionEffectType type)  { effects.remove(type); }
    public boolean hasPotionEffect(PotionEffectType type)  { return effects.containsKey(type); }
}
