// Stand-in for the Paper server API: a world that spawns entities and holds blocks whose type
// the host part sets.
package org.bukkit;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.block.Block;
import org.bukkit.entity.Bat;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.LeashHitch;
import org.bukkit.inventory.ItemStack;

public class World {

    private final String name;
    private final Map<List<Integer>, Block> blocks = new HashMap<>();

    World(String name) { this.name = name; }

    public String getName() { return name; }

    public Entity spawnEntity(Location at, EntityType type) {
        Location loc = new Location(this, at.getX(), at.getY(), at.getZ());
        return switch (type) {
            case BAT -> new Bat(loc);
            case LEASH_KNOT -> new LeashHitch(loc);
        };
    }

    /** Drops the stack at the given place. */
    public Item dropItemNaturally(Location at, ItemStack stack) {
        // The stack is ignored and no random offset is added, unlike Bukkit's natural drop.
        return new Item(new Location(this, at.getX(), at.getY(), at.getZ()));
    }

    public Block getBlockAt(int x, int y, int z) {
        return blocks.computeIfAbsent(List.of(x, y, z), k -> new Block(this, x, y, z));
    }
}
