/*
 * Enforces the per-player command allow list on the Bukkit event side. onPlayerCommand cancels any
 * typed command whose first word is not in the list from ConfigManager.getAllowedCommands and
 * sends the configured denial feedback, while onCommandSend strips disallowed entries from the
 * command list sent to the client. Players with commandallow.bypass skip both filters, and a list
 * containing "*" allows everything. Both handlers run at HIGHEST priority, after lower-priority
 * listeners.
 */
package me.daniel659.commandallow;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerCommandSendEvent;

public class CommandListener implements Listener {
    private final CommandAllow plugin;
    private final ConfigManager configManager;

    public CommandListener(CommandAllow plugin) {
        this.plugin = plugin;
        this.configManager = plugin.getConfigManager();
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPlayerCommand(PlayerCommandPreprocessEvent event) {
        if (configManager.isDebugEnabled()) {
            plugin.getLogger().info("CommandAllow: Received command event for " +
                    event.getPlayer().getName() + ": " + event.getMessage());
        }

        Player player = event.getPlayer();
        // Preprocess messages include the slash, so "/gm 1" becomes "gm 1"; a bare "/" yields an
        // empty string whose base word is "".
        String command = event.getMessage().substring(1); // Remove leading slash

        boolean hasBypass = player.hasPermission("commandallow.bypass");

        if (hasBypass) {
            if (configManager.isDebugEnabled()) {
                plugin.getLogger().info("Player " + player.getName() + " has bypass permission");
            }

            // Check if bypass players are allowed feedback for unknown commands
            if (configManager.isBypassUnknownFeedbackEnabled()) {
                // Bypass players are never blocked; only when this option is on is a command
                // missing from the server's command map cancelled and answered with
                // unknown_command.
                if (isUnknownCommand(command)) {
                    event.setCancelled(true);
                    sendErrorMessage(player, "unknown_command");
                }
            }
            return;
        }

        if (!isCommandAllowed(player, command)) {
            event.setCancelled(true);

            // Check if unknown command
            boolean isUnknown = !configManager.hideUnknownCommands() && isUnknownCommand(command);

            // unknown_command is chosen only when hideUnknownCommands is off and the command map
            // has no such command; otherwise, including when the reflection lookup fails, the
            // player gets no_permission. Example: /foo with hiding off and nothing named foo
            // registered gives unknown_command, while a registered but unlisted /stop gives
            // no_permission.
            if (isUnknown) {
                sendErrorMessage(player, "unknown_command");
            } else {
                sendErrorMessage(player, "no_permission");
            }

            if (configManager.isDebugEnabled()) {
                plugin.getLogger().info("Blocked command '" + command + "' for player " + player.getName());
            }
        } else {
            if (configManager.isDebugEnabled()) {
                plugin.getLogger().info("Allowed command '" + command + "' for player " + player.getName());
            }
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onCommandSend(PlayerCommandSendEvent event) {
        Player player = event.getPlayer();

        // Skip if player has bypass permission
        if (player.hasPermission("commandallow.bypass")) {
            return;
        }

        // Fetched once per event and captured by the removeIf predicate below.
        List<String> allowedCommands = configManager.getAllowedCommands(player);

        // If player has wildcard, show all commands
        if (allowedCommands.contains("*")) {
            return;
        }

        // Hide commands that aren't in the allowed list
        event.getCommands().removeIf(command -> {
            // Names are compared lower-cased; an entry survives if it equals an allowed name or
            // starts with it plus a space, so allowed "gm" keeps "gm" but removes "gamemode".
            String commandName = command.toLowerCase();
            return !allowedCommands.stream()
                    .anyMatch(allowed -> commandName.equals(allowed.toLowerCase()) ||
                            commandName.startsWith(allowed.toLowerCase() + " "));
        });
    }

    /**
     * Only the first word is checked, so allowing "gm" also allows "/gm 1" with any arguments;
     * both sides are lower-cased before comparing.
     */
    private boolean isCommandAllowed(Player player, String command) {
        String[] parts = command.split(" ");
        String baseCommand = parts[0].toLowerCase();

        List<String> allowedCommands = configManager.getAllowedCommands(player);

        if (configManager.isDebugEnabled()) {
            plugin.getLogger()
                    .info("Player " + player.getName() + " allowed commands: " + allowedCommands);
        }

        // Check for wildcard
        if (allowedCommands.contains("*")) {
            return true;
        }

        // Only check for base command match (ignore arguments)
        return allowedCommands.stream()
                .anyMatch(allowed -> baseCommand.equals(allowed.toLowerCase()));
    }

    /**
     * Reads the server's commandMap field by reflection and asks its getCommand for the base word;
     * a null result means unknown. Any reflection failure is logged and counts as known, so
     * callers fall back to no_permission.
     */
    private boolean isUnknownCommand(String command) {
        String baseCommand = command.split(" ")[0].toLowerCase();

        try {
            // Try to get the command map
            Field commandMapField = plugin.getServer().getClass().getDeclaredField("commandMap");
            commandMapField.setAccessible(true);
            Object commandMap = commandMapField.get(plugin.getServer());

            // Check if command exists
            Method getCommand = commandMap.getClass().getMethod("getCommand", String.class);
            Object cmd = getCommand.invoke(commandMap, baseCommand);

            // If command is null, it's unknown
            if (cmd == null) {
                return true;
            }

            return false;
        } catch (Exception e) {
            // Treat as known if reflection fails
            plugin.getLogger().warning("Error checking command: " + e.getMessage());
            return false;
        }
    }

    /**
     * messageType is matched exactly against CHAT, ACTIONBAR and BOTH, so any other value sends no
     * text; the action bar additionally needs isActionBarEnabled, and the sound depends only on
     * isSoundEnabled.
     */
    private void sendErrorMessage(Player player, String errorType) {
        String messageType = configManager.getMessageType();
        String chatMessage = configManager.getMessage(errorType);
        String actionbarMessage = configManager.getActionbarMessage(errorType);

        // Send chat message
        if (messageType.equals("CHAT") || messageType.equals("BOTH")) {
            MessageUtils.sendMessage(player, chatMessage);
        }

        // Send actionbar if enabled and configured
        if (configManager.isActionBarEnabled() && (messageType.equals("ACTIONBAR") || messageType.equals("BOTH"))) {
            MessageUtils.sendActionBar(player, actionbarMessage);
        }

        // Play sound if enabled
        if (configManager.isSoundEnabled()) {
            // playDenySound tries the configured sound, then each fallback, then a built-in list,
            // stopping at the first name Sound.valueOf accepts.
            MessageUtils.playDenySound(
                    player,
                    configManager.getSoundType(),
                    configManager.getSoundVolume(),
                    configManager.getSoundPitch(),
                    configManager.getFallbackSounds());
        }
    }
}
