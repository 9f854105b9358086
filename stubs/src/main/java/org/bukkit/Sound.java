/* Stand-in for the Bukkit server API (no registry serves it): a few of the game's sounds. */
package org.bukkit;

public enum Sound {
    BLOCK_ANVIL_LAND,
    BLOCK_NOTE_BLOCK_BASS,
    ENTITY_VILLAGER_HURT,
    ENTITY_VILLAGER_NO
}
