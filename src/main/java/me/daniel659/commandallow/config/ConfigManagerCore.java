/*
 * Wraps the plugin's config.yml: it writes the default file when absent, keeps the set of group
 * names found under "groups", and offers typed getters with defaults for the prefix, message,
 * sound, action bar and security settings. The constructor builds the LuckPermsIntegration first
 * and hands it to CacheManager and GroupManager. It then registers itself as a listener, hooks
 * LuckPerms events and starts the periodic cache sweep. Command lookups go to GroupManager.
 * Reloading re-reads the file, rebuilds the group set, empties the command cache and hooks
 * LuckPerms again.
 */
package me.daniel659.commandallow.config;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerKickEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class ConfigManagerCore implements Listener {
    private final JavaPlugin plugin;
    private FileConfiguration config;
    private Set<String> availableGroups;

    private final CacheManager cacheManager;
    private final LuckPermsIntegration luckPermsIntegration;
    private final GroupManager groupManager;

    public ConfigManagerCore(JavaPlugin plugin) {
        this.plugin = plugin;

        // Order matters: GroupManager's constructor calls getLuckPermsIntegration(), so this field
        // must be assigned before GroupManager is built, or it would receive null.
        this.luckPermsIntegration = new LuckPermsIntegration(plugin, this);
        this.cacheManager = new CacheManager(plugin, luckPermsIntegration);
        this.groupManager = new GroupManager(this);

        if (!new File(plugin.getDataFolder(), "config.yml").exists()) {
            plugin.saveDefaultConfig();
        }

        this.config = plugin.getConfig();

        // Must follow the assignment of config, because loadAvailableGroups reads it.
        loadAvailableGroups();

        plugin.getServer().getPluginManager().registerEvents(this, plugin);

        luckPermsIntegration.registerLuckPermsEvents();

        cacheManager.startCacheCleanupTask();
    }

    public LuckPermsIntegration getLuckPermsIntegration() {
        return luckPermsIntegration;
    }

    public FileConfiguration getConfig() {
        return this.config;
    }

    private void loadAvailableGroups() {
        this.availableGroups = new HashSet<>();
        if (config.isConfigurationSection("groups")) {
            // getKeys(false) returns only the direct children of "groups", which are the group
            // names, not nested keys such as commands or inherits.
            this.availableGroups = config.getConfigurationSection("groups").getKeys(false);
        }
    }

    public void saveDefaultConfig() {
        plugin.saveDefaultConfig();
        config = plugin.getConfig();
        loadAvailableGroups();
        cacheManager.clearCache();
    }

    public void reloadConfig() {
        plugin.reloadConfig();
        config = plugin.getConfig();
        loadAvailableGroups();
        // Cached command lists were built from the old group definitions, so they are dropped to
        // force recomputation under the new ones.
        cacheManager.clearCache();
        luckPermsIntegration.registerLuckPermsEvents();
    }

    public Set<String> getAvailableGroups() {
        return availableGroups;
    }

    public JavaPlugin getPlugin() {
        return plugin;
    }

    public boolean isPrefixEnabled() {
        return config.getBoolean("prefix.enabled", true);
    }

    public String getPrefixText() {
        return config.getString("prefix.text", "<gray>[<yellow>CommandAllow</yellow>]</gray> ");
    }

    public boolean usePrefixForMessage(String messageKey) {
        return config.getBoolean("prefix_settings.messages." + messageKey, true);
    }

    public boolean hideUnknownCommands() {
        return config.getBoolean("security.hide_unknown_commands", true);
    }

    public boolean isBypassUnknownFeedbackEnabled() {
        return config.getBoolean("security.bypass_unknown_feedback", true);
    }

    public String getMessage(String path) {
        String prefix = "";
        if (isPrefixEnabled() && usePrefixForMessage(path)) {
            prefix = getPrefixText();
        }
        // A missing key gives an empty message, but the prefix is still prepended when enabled, so
        // the result can be the prefix text alone.
        String message = config.getString("messages." + path, "");
        return prefix + message;
    }

    public String getActionbarMessage(String path) {
        return config.getString("actionbar." + path, "");
    }

    public boolean isSoundEnabled() {
        return config.getBoolean("sound.enabled", true);
    }

    public String getSoundType() {
        return config.getString("sound.type", "entity.villager.no");
    }

    public float getSoundVolume() {
        return (float) config.getDouble("sound.volume", 1.0);
    }

    public float getSoundPitch() {
        return (float) config.getDouble("sound.pitch", 1.0);
    }

    public List<String> getFallbackSounds() {
        return config.getStringList("sound.fallback_sounds");
    }

    public boolean isActionBarEnabled() {
        return config.getBoolean("actionbar.enabled", true);
    }

    public String getMessageType() {
        // Upper-cased so the config value can be written in any case, e.g. "both" becomes "BOTH".
        return config.getString("message_type", "BOTH").toUpperCase();
    }

    public boolean isDebugEnabled() {
        return config.getBoolean("debug", false);
    }

    public List<String> getAllowedCommands(Player player) {
        return groupManager.getAllowedCommands(player);
    }

    public Set<String> getGroupCommandsWithInheritance(String groupName, Set<String> visitedGroups) {
        return groupManager.getGroupCommandsWithInheritance(groupName, visitedGroups);
    }

    /**
     * MONITOR priority runs after other handlers; this handler only drops the player's cache entry
     * and leaves the event itself unchanged.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onPlayerQuit(PlayerQuitEvent event) {
        cacheManager.clearPlayerCache(event.getPlayer().getUniqueId());
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onPlayerKick(PlayerKickEvent event) {
        cacheManager.clearPlayerCache(event.getPlayer().getUniqueId());
    }
}
