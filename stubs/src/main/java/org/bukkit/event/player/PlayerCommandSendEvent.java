/* Stand-in for the Bukkit server API (no registry serves it): the command list is about to be sent to a player's client. */
package org.bukkit.event.player;

import java.util.Collection;

import org.bukkit.entity.Player;

public class PlayerCommandSendEvent extends PlayerEvent {
    private final Collection<String> commands;

    public PlayerCommandSendEvent(Player player, Collection<String> commands) {
        super(player);
        this.commands = commands;
    }

    /**
     * The commands to send; those removed here are not sent.
     */
    public Collection<String> getCommands() {
        return commands;
    }
}
