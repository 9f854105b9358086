/*
 * Periodically removes expired per-player command lists from the cache held by
 * LuckPermsIntegration, and passes per-player and full cache clears on to it.
 */
package me.daniel659.commandallow.config;

import java.util.Map;
import java.util.UUID;

import org.bukkit.plugin.java.JavaPlugin;

public class CacheManager {
    private final JavaPlugin plugin;
    private final LuckPermsIntegration luckPermsIntegration;

    public CacheManager(JavaPlugin plugin, LuckPermsIntegration luckPermsIntegration) {
        this.plugin = plugin;
        this.luckPermsIntegration = luckPermsIntegration;
    }

    public void startCacheCleanupTask() {
        // At the server's 20 ticks per second, 6000 ticks delays the first sweep by about five
        // minutes and repeats it every five minutes, on the main server thread.
        plugin.getServer().getScheduler().runTaskTimer(plugin, () -> {
            Map<UUID, LuckPermsIntegration.CachedCommands> commandCache = luckPermsIntegration.getCommandCache();
            commandCache.entrySet().removeIf(entry -> entry.getValue().isExpired());
        }, 6000L, 6000L);
    }

    public void clearPlayerCache(UUID uuid) {
        luckPermsIntegration.clearPlayerCache(uuid);
    }

    public void clearCache() {
        luckPermsIntegration.clearCache();
    }
}
