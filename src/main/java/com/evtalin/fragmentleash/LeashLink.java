/*
 * Holds one leash pairing, with the holder's and target's UUIDs, a changeable entity reference and
 * the three restraint flags, which all start off.
 */
package com.evtalin.fragmentleash;

import java.util.UUID;

import org.bukkit.entity.LivingEntity;

public class LeashLink {

    public final UUID           holder;
    public final UUID           target;
    public       LivingEntity   entity;

    public boolean gagged     = false;
    public boolean bagged     = false;
    public boolean handsBound = false;

    public LeashLink(UUID holder, UUID target, LivingEntity entity) {
        this.holder = holder;
        this.target = target;
        this.entity = entity;
    }
}
