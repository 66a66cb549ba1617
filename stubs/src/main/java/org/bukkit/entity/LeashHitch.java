// Stand-in for the Paper server API: a lead knot on a fence.
package org.bukkit.entity;

import org.bukkit.Location;

public class LeashHitch extends Entity {

    public LeashHitch(Location at) { super(at); }
}
