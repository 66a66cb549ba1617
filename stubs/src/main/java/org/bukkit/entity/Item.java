// Stand-in for the Paper server API: a stack of items lying in the world.
package org.bukkit.entity;

import org.bukkit.Location;

public class Item extends Entity {

    public Item(Location at) { super(at); }
}
