// Stand-in for the Paper server API: an effect of a type for a number of ticks.
package org.bukkit.potion;

public class PotionEffect {

    private final PotionEffectType type;

    public PotionEffect(PotionEffectType type, int duration, int amplifier,
                        boolean ambient, boolean particles, boolean icon) {
        // Only type kept, unlike Paper.
        this.type = type;
    }

    public PotionEffectType getType() { return type; }
}
