/*
 * Thin facade over ConfigManagerCore: each method forwards unchanged to the single core built in
 * the constructor, so listeners and commands read settings through one object.
 * getConfigManagerCore hands out that same core, which CommandAllow passes to
 * ProtocolLibIntegration.init, so both the event listener and the packet filters see the same
 * reloaded state.
 */
package me.daniel659.commandallow;

import java.util.List;
import java.util.Set;

import me.daniel659.commandallow.config.ConfigManagerCore;

import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class ConfigManager {
    private final ConfigManagerCore core;

    public ConfigManager(JavaPlugin plugin) {
        this.core = new ConfigManagerCore(plugin);
    }

    public void saveDefaultConfig() {
        core.saveDefaultConfig();
    }

    /**
     * Callers such as ReloadCommand and CommandAllow's config reset rely on later getters
     * reflecting the reloaded file.
     */
    public void reloadConfig() {
        core.reloadConfig();
    }

    public boolean isPrefixEnabled() {
        return core.isPrefixEnabled();
    }

    public String getPrefixText() {
        return core.getPrefixText();
    }

    public boolean usePrefixForMessage(String messageKey) {
        return core.usePrefixForMessage(messageKey);
    }

    // Getter methods that delegate to core
    public boolean hideUnknownCommands() {
        return core.hideUnknownCommands();
    }

    public boolean isBypassUnknownFeedbackEnabled() {
        return core.isBypassUnknownFeedbackEnabled();
    }

    public String getMessage(String path) {
        return core.getMessage(path);
    }

    public String getActionbarMessage(String path) {
        return core.getActionbarMessage(path);
    }

    public boolean isSoundEnabled() {
        return core.isSoundEnabled();
    }

    public String getSoundType() {
        return core.getSoundType();
    }

    public float getSoundVolume() {
        return core.getSoundVolume();
    }

    public float getSoundPitch() {
        return core.getSoundPitch();
    }

    public List<String> getFallbackSounds() {
        return core.getFallbackSounds();
    }

    public boolean isActionBarEnabled() {
        return core.isActionBarEnabled();
    }

    public String getMessageType() {
        return core.getMessageType();
    }

    public boolean isDebugEnabled() {
        return core.isDebugEnabled();
    }

    public Set<String> getAvailableGroups() {
        return core.getAvailableGroups();
    }

    /**
     * Returned as the core gives it; CommandListener treats a "*" entry as allow-all and compares
     * other entries case-insensitively.
     */
    public List<String> getAllowedCommands(Player player) {
        return core.getAllowedCommands(player);
    }

    /**
     * The visited set is passed through to the core untouched.
     */
    public Set<String> getGroupCommandsWithInheritance(String groupName, Set<String> visited) {
        return core.getGroupCommandsWithInheritance(groupName, visited);
    }

    public ConfigManagerCore getConfigManagerCore() {
        return core;
    }
}
