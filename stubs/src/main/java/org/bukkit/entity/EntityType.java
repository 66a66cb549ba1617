// Stand-in for the Paper server API: the entity types the plug-in spawns.
package org.bukkit.entity;

public enum EntityType { BAT, LEASH_KNOT }
