/* Stand-in for the Bukkit server API (no registry serves it): a player on the server. */
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;

public interface Player extends CommandSender {
    UUID getUniqueId();

    Location getLocation();

    void playSound(Location location, Sound sound, float volume, float pitch);

    /**
     * Sends the player's client the command list again.
     */
    void updateCommands();
}
