/*
 * Resolves the commands a player may use from the config groups. It merges the groups the player
 * inherits in LuckPerms with the groups granted through "commandallow.group.<name>" permissions. A
 * group's commands include those of the parent named by "inherits", followed recursively with
 * cycle detection. A "*" entry anywhere cuts the result short to the single wildcard. When
 * LuckPerms is installed, results are stored per player UUID in LuckPermsIntegration's cache and
 * reused until they expire; without it, every call recomputes.
 */
package me.daniel659.commandallow.config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.bukkit.entity.Player;

public class GroupManager {
    private final ConfigManagerCore configManager;
    private final LuckPermsIntegration luckPermsIntegration;

    public GroupManager(ConfigManagerCore configManager) {
        this.configManager = configManager;
        // Relies on ConfigManagerCore having created its LuckPermsIntegration before building this
        // object; when LuckPerms is not installed the field stays null, which turns caching and
        // LuckPerms lookups off.
        this.luckPermsIntegration = configManager.getPlugin().getServer().getPluginManager().getPlugin("LuckPerms") != null ?
                configManager.getLuckPermsIntegration() : null;
    }

    public List<String> getAllowedCommands(Player player) {
        LuckPermsIntegration.CachedCommands cached = luckPermsIntegration != null ?
                luckPermsIntegration.getCommandCache().get(player.getUniqueId()) : null;
        if (cached != null && !cached.isExpired()) {
            return cached.commands;
        }
        List<String> commands = calculateAllowedCommands(player);
        if (luckPermsIntegration != null) {
            luckPermsIntegration.getCommandCache().put(player.getUniqueId(), new LuckPermsIntegration.CachedCommands(commands));
        }
        return commands;
    }

    private List<String> calculateAllowedCommands(Player player) {
        Set<String> allCommands = new HashSet<>();
        boolean hasWildcard = false;

        if (luckPermsIntegration != null && configManager.getPlugin().getServer().getPluginManager().getPlugin("LuckPerms") != null) {
            List<String> luckPermsCommands = luckPermsIntegration.getAllowedCommandsWithLuckPerms(player);
            if (luckPermsCommands.contains("*")) {
                hasWildcard = true;
            } else {
                allCommands.addAll(luckPermsCommands);
            }
        }

        if (!hasWildcard) {
            List<String> permissionCommands = getAllowedCommandsWithPermissions(player);
            if (permissionCommands.contains("*")) {
                hasWildcard = true;
            } else {
                allCommands.addAll(permissionCommands);
            }
        }

        // Precedence: the wildcard wins; otherwise, if neither source granted anything and a
        // "default" group exists, the default group's commands are used. For example, a player
        // matching no groups gets the "default" list.
        if (hasWildcard) {
            return Collections.singletonList("*");
        } else if (allCommands.isEmpty() && configManager.getAvailableGroups().contains("default")) {
            Set<String> defaultCommands = getGroupCommandsWithInheritance("default", new HashSet<>());
            return new ArrayList<>(defaultCommands);
        } else {
            return new ArrayList<>(allCommands);
        }
    }

    private List<String> getAllowedCommandsWithPermissions(Player player) {
        Set<String> allCommands = new HashSet<>();

        for (String group : configManager.getAvailableGroups()) {
            String permission = "commandallow.group." + group;
            if (player.hasPermission(permission)) {
                // Each group starts a fresh visited set, so cycles are checked along each
                // inheritance chain; commands shared by several groups collapse into one entry in
                // the set.
                Set<String> groupCommands = getGroupCommandsWithInheritance(group, new HashSet<>());
                if (groupCommands.contains("*")) {
                    return Collections.singletonList("*");
                }
                allCommands.addAll(groupCommands);
            }
        }

        return new ArrayList<>(allCommands);
    }

    public Set<String> getGroupCommandsWithInheritance(String groupName, Set<String> visitedGroups) {
        if (visitedGroups.contains(groupName)) {
            configManager.getPlugin().getLogger().warning("Detected group inheritance cycle: " + groupName);
            return Collections.emptySet();
        }
        visitedGroups.add(groupName);

        Set<String> commands = new HashSet<>();
        List<String> directCommands = configManager.getConfig().getStringList("groups." + groupName + ".commands");

        for (String cmd : directCommands) {
            // Only the wildcard test trims; other commands are added exactly as written,
            // surrounding spaces included.
            if (cmd.trim().equals("*")) {
                return Collections.singleton("*");
            }
        }
        commands.addAll(directCommands);

        String parentGroup = configManager.getConfig().getString("groups." + groupName + ".inherits");
        if (parentGroup != null && !parentGroup.isEmpty() && configManager.getAvailableGroups().contains(parentGroup)) {
            // Passes a copy so the caller's visited set stays unchanged. Example: if a inherits b
            // and b inherits a, then a visits {a}, b visits {a,b}, and reaching a again logs a
            // warning and returns empty, so a ends with the commands of a and b.
            Set<String> parentCommands = getGroupCommandsWithInheritance(parentGroup, new HashSet<>(visitedGroups));
            if (parentCommands.contains("*")) {
                return Collections.singleton("*");
            }
            commands.addAll(parentCommands);
        }

        return commands;
    }
}
