// Stand-in for the Paper server API: a player head's meta, with the player it shows.
package org.bukkit.inventory.meta;

import org.bukkit.entity.Player;

public class SkullMeta extends ItemMeta {

    /**
     * Equality ignores the owner, unlike Paper.
     */
    private Player owner;

    public Player getOwningPlayer()            { return owner; }
    public boolean setOwningPlayer(Player p)   { owner = p; return true; }

    @Override public SkullMeta clone() { return (SkullMeta) super.clone(); }
}
