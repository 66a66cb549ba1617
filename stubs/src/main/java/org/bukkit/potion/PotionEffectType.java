// Stand-in for the Paper server API: the potion effect types the plug-in uses.
package org.bukkit.potion;

public final class PotionEffectType {

    public static final PotionEffectType BLINDNESS    = new PotionEffectType();
    public static final PotionEffectType INVISIBILITY = new PotionEffectType();

    private PotionEffectType() {}
}
