/* Stand-in for the Bukkit server API (no registry serves it): a command; the server's own only say that they ran. */
package org.bukkit.command;

import java.util.Collections;
import java.util.List;

public class Command {
    private final String name;

    public Command(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public boolean execute(CommandSender sender, String label, String[] args) {
        sender.sendMessage("Ran /" + label + (args.length > 0 ? " " + String.join(" ", args) : ""));
        return true;
    }

    public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
        return Collections.emptyList();
    }
}
