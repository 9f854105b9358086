/*
 * Bootstraps the plugin on server start: reads the debug flag, creates the ProtocolLib bridge,
 * refuses to run on an unsupported server version, then builds the config wrapper, checks the
 * stored config version, and wires up the listener, the /commandallow executor and the message
 * helpers. The order matters: the config wrapper must exist before the version check because a
 * reset reloads through it, and MessageUtils is set up last so it sees the final config. The
 * static instance and the getters let other classes reach the shared config wrapper and
 * ProtocolLib bridge. An Exception escaping setup disables the plugin.
 */
package me.daniel659.commandallow;

import java.io.File;

import me.daniel659.commandallow.lib.bstats.bukkit.Metrics;
import me.daniel659.commandallow.utils.VersionUtils;

import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public final class CommandAllow extends JavaPlugin {
    /**
     * Assigned at the start of onEnable, so getInstance returns null before the plugin is enabled.
     */
    private static CommandAllow instance;
    private ConfigManager configManager;
    private Metrics metrics;
    private ProtocolLibIntegration protocolLibIntegration;

    @Override
    public void onEnable() {
        try {
            instance = this;

            // Save default config
            saveDefaultConfig();

            // Initialize config first
            boolean debugEnabled = getConfig().getBoolean("debug", false);
            // The debug flag is read once from the raw config before the version check, so a later
            // reset does not change logging for the rest of this startup.
            if (debugEnabled) {
                getLogger().info("Starting CommandAllow initialization...");
            }

            // Create integration instances first (before any usage)
            protocolLibIntegration = new ProtocolLibIntegration(this);

            if (debugEnabled) {
                getLogger().info("ProtocolLib integration created");
            }

            // Ensure server version supported before registering behavior
            if (!VersionUtils.isVersionSupported()) {
                getLogger().severe("==========================================");
                getLogger().severe("INCOMPATIBLE MINECRAFT VERSION DETECTED!");
                getLogger().severe("Your server version: " + VersionUtils.getServerVersion());
                getLogger().severe("Supported versions: 1.19.x - 1.21.x");
                getLogger().severe("Plugin will be disabled for stability reasons.");
                getLogger().severe("==========================================");
                // Returning right after disabling means metrics, listeners and commands are never
                // registered on an unsupported server.
                getServer().getPluginManager().disablePlugin(this);
                return;
            }

            if (debugEnabled) {
                getLogger().info("Version compatibility check passed");
            }

            // Initialize bStats
            int pluginId = 26807;
            // Metrics has its own try that catches Throwable, Errors included, so a stats problem
            // cannot stop the plugin from enabling; metrics then stays null.
            try {
                metrics = new Metrics(this, pluginId);
                if (debugEnabled) {
                    getLogger().info("Metrics initialized");
                }
            } catch (Throwable t) {
                getLogger().warning("Metrics initialization failed, continuing without metrics: " + t.getMessage());
            }

            // Initialize managers
            configManager = new ConfigManager(this);
            // configManager must be assigned before checkConfigVersion, because a version mismatch
            // ends in resetConfigToDefault calling configManager.reloadConfig().
            if (debugEnabled) {
                getLogger().info("ConfigManager initialized");
            }

            // Check config version BEFORE using any messages
            checkConfigVersion();
            if (debugEnabled) {
                getLogger().info("Config version check completed");
            }

            // Initialize ProtocolLib integration with config manager
            try {
                // The listener and executor below are registered whether or not this succeeds;
                // isEnabled() later decides whether action bars go through ProtocolLib.
                protocolLibIntegration.init(configManager.getConfigManagerCore());

                if (protocolLibIntegration.isEnabled()) {
                    if (debugEnabled) {
                        getLogger().info("ProtocolLib integration enabled successfully");
                    }
                } else {
                    getLogger().warning(
                            "ProtocolLib not available or failed to initialize, running without ProtocolLib features");
                }
            } catch (Throwable t) {
                getLogger().warning("ProtocolLib integration failed during initialization: " + t.getMessage());
            }

            // Register events
            getServer().getPluginManager().registerEvents(new CommandListener(this), this);
            if (debugEnabled) {
                getLogger().info("CommandListener registered");
            }

            // Register commands with tab completion
            PluginCommand command = getCommand("commandallow");
            // getCommand returns null when the command is not declared in plugin.yml; the plugin
            // still enables, just without /commandallow.
            if (command != null) {
                command.setExecutor(new ReloadCommand(this));
                command.setTabCompleter(new CommandAllowTabCompleter());
                if (debugEnabled) {
                    getLogger().info("CommandAllow reload command registered successfully");
                }
            } else {
                getLogger().severe("Failed to register CommandAllow reload command! Check plugin.yml");
            }

            // Initialize MessageUtils AFTER config is loaded and checked
            try {
                // Runs after the version check so a reset config is already in place; if init
                // fails before Adventure is created, sendMessage uses its legacy-text fallback.
                MessageUtils.init(this, protocolLibIntegration);
                if (debugEnabled) {
                    getLogger().info("MessageUtils initialized");
                }
            } catch (Throwable t) {
                getLogger().warning("Message system failed to initialize (will use basic fallbacks): " + t.getMessage());
            }

            getLogger().info("CommandAllow v" + getCurrentVersion() + " has been enabled!");

        } catch (Exception e) {
            // Only Exception is caught here, so an Error thrown outside the inner Throwable blocks
            // propagates to the server instead of disabling the plugin at this point.
            getLogger().severe("Failed to enable CommandAllow plugin!");
            getLogger().severe("Error: " + e.getMessage());
            e.printStackTrace();
            getServer().getPluginManager().disablePlugin(this);
        }
    }

    /**
     * MessageUtils.close releases the Adventure audiences and does nothing when they were never
     * created, for example after an early version-check disable.
     */
    @Override
    public void onDisable() {
        // Close MessageUtils
        MessageUtils.close();

        getLogger().info("CommandAllow has been disabled!");
    }

    public static CommandAllow getInstance() {
        return instance;
    }

    public ConfigManager getConfigManager() {
        return configManager;
    }

    public ProtocolLibIntegration getProtocolLibIntegration() {
        return protocolLibIntegration;
    }

    /**
     * Version string from plugin.yml; checkConfigVersion compares config_version against it.
     */
    public String getCurrentVersion() {
        return getDescription().getVersion();
    }

    private void checkConfigVersion() {
        FileConfiguration config = getConfig();
        String currentVersion = getCurrentVersion();
        // A missing config_version reads as 0.0.0, and the comparison is exact string equality, so
        // any difference (for example 1.2.0 in the file versus 1.2.1 in plugin.yml) replaces
        // config.yml with the bundled default.
        String configVersion = config.getString("config_version", "0.0.0");

        if (!configVersion.equals(currentVersion)) {
            // Use basic Bukkit logging here since messages aren't initialized yet
            getLogger().warning("Config version mismatch. Found: " + configVersion + ", expected: " + currentVersion);
            getLogger().warning("Resetting config to default for version " + currentVersion);
            resetConfigToDefault();
            getLogger().info("Config has been reset to default for version " + currentVersion);
        }
    }

    private void resetConfigToDefault() {
        // Delete old config
        File configFile = new File(getDataFolder(), "config.yml");

        if (configFile.exists()) {
            // The file is deleted first because saveDefaultConfig only writes the bundled config
            // when no config.yml exists yet.
            configFile.delete();
        }

        // Save new default config
        saveDefaultConfig();

        // Reload config
        configManager.reloadConfig();
    }

}
