// Stand-in for the Paper server API: an item's display name and lore.
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ItemMeta implements Cloneable {

    private String displayName;
    private List<String> lore = new ArrayList<>();

    public String getDisplayName()           { return displayName; }
    public void setDisplayName(String name)  { displayName = name; }
    /**
     * Returns the stored list itself, and an empty list when no lore is set, unlike Paper, which
     * returns a copy or null.
     */
    public List<String> getLore()            { return lore; }
    public void setLore(List<String> lore)   { this.lore = new ArrayList<>(lore); }

    @Override public ItemMeta clone() {
        try {
            ItemMeta m = (ItemMeta) super.clone();
            m.lore = new ArrayList<>(lore);
            return m;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override public boolean equals(Object o) {
        return o instanceof ItemMeta m && o.getClass() == getClass()
            && Objects.equals(displayName, m.displayName) && lore.equals(m.lore);
    }

    @Override public int hashCode() { return Objects.hash(displayName, lore); }
}
