/* Stand-in for the server's command map: every command it knows, by name. */
package org.bukkit.command;

import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class SimpleCommandMap {
    private final Map<String, Command> commands = new TreeMap<>();

    public void register(Command command) {
        commands.put(command.getName().toLowerCase(), command);
    }

    public Command getCommand(String name) {
        return commands.get(name.toLowerCase());
    }

    public Set<String> getNames() {
        return commands.keySet();
    }
}
