/* Stand-in for the Bukkit server API (no registry serves it): whoever runs a command. */
package org.bukkit.command;

import org.bukkit.Server;

public interface CommandSender {
    void sendMessage(String message);

    boolean hasPermission(String name);

    String getName();

    Server getServer();
}
