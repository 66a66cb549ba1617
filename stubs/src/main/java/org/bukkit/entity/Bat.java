// Stand-in for the Paper server API: a bat.
package org.bukkit.entity;

import org.bukkit.Location;

public class Bat extends LivingEntity {

    public Bat(Location at) { super(at); }
}
