/*
 * Executor for /commandallow: only senders with commandallow.reload may use it, and only the
 * reload argument does anything. A reload rereads the config through ConfigManager, reports
 * success, then pushes fresh command lists to online players.
 */
package me.daniel659.commandallow;

import me.daniel659.commandallow.utils.PlayerCommandUtils;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class ReloadCommand implements CommandExecutor {
    private final CommandAllow plugin;
    private final ConfigManager configManager;

    public ReloadCommand(CommandAllow plugin) {
        this.plugin = plugin;
        this.configManager = plugin.getConfigManager();
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // The permission check comes before argument parsing, so an unauthorized sender gets
        // no_permission even for a bare /commandallow.
        if (!sender.hasPermission("commandallow.reload")) {
            if (sender instanceof Player) {
                MessageUtils.sendMessage((Player) sender, configManager.getMessage("no_permission"));
            } else {
                sender.sendMessage("You don't have permission to do this.");
            }
            return true;
        }

        if (args.length == 0 || !args[0].equalsIgnoreCase("reload")) {
            sender.sendMessage("Usage: /commandallow reload");
            return true;
        }

        try {
            configManager.reloadConfig();

            if (sender instanceof Player) {
                // The text is fetched after the reload, so an edited config_reloaded message shows
                // immediately.
                MessageUtils.sendMessage((Player) sender, configManager.getMessage("config_reloaded"));
            } else {
                sender.sendMessage("Configuration reloaded successfully.");
            }

            plugin.getLogger().info("Configuration reloaded by " + sender.getName());

            // Refresh all online players' command visibility
            PlayerCommandUtils.refreshAllPlayerCommands(plugin);
            // sendCommandRefreshPacket does nothing unless ProtocolLib is enabled; when it is,
            // updateCommands resends each player's command list, which passes through
            // onCommandSend again.
            plugin.getServer().getOnlinePlayers().forEach(plugin.getProtocolLibIntegration()::sendCommandRefreshPacket);

        } catch (Exception e) {
            sender.sendMessage("Error reloading configuration: " + e.getMessage());
            e.printStackTrace();
        }

        // Always true, so Bukkit never prints the plugin.yml usage text; reload errors are
        // reported to the sender instead.
        return true;
    }
}
