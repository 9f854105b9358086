package me.daniel659.commandallow;

import java.util.List;

import me.daniel659.commandallow.lib.adventure.platform.bukkit.BukkitAudiences;
import me.daniel659.commandallow.lib.adventure.text.Component;
import me.daniel659.commandallow.lib.adventure.text.minimessage.MiniMessage;
import me.daniel659.commandallow.lib.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * All state is static and shared. Until init runs, adventure is null and sendMessage uses the
 * legacy fallback.
 */
public class MessageUtils {

    private static BukkitAudiences adventure;
    private static final MiniMessage miniMessage = MiniMessage.miniMessage();
    private static JavaPlugin plugin;
    private static ProtocolLibIntegration protocolLibIntegration;

    /**
     * Initialize MessageUtils with plugin instance - call this AFTER config check
     */
    public static void init(JavaPlugin pluginInstance, ProtocolLibIntegration protocolLibInstance) {
        plugin = pluginInstance;
        protocolLibIntegration = protocolLibInstance;
        // Prevents a second init from creating another BukkitAudiences. The plugin and integration
        // references are still replaced.
        if (adventure == null) {
            try {
                adventure = BukkitAudiences.create(plugin);
            } catch (Exception e) {
                plugin.getLogger().warning("Failed to initialize Adventure API: " + e.getMessage());
                adventure = null;
            }
        }
    }

    /**
     * Close the Adventure API
     */
    public static void close() {
        if (adventure != null) {
            adventure.close();
            // Nulling after close lets a later init create a fresh instance; until then, messages
            // use the fallbacks.
            adventure = null;
        }
    }

    /**
     * Deserialize a MiniMessage string into a Component
     *
     * @param message The MiniMessage string
     * @return The deserialized Component
     */
    public static Component deserialize(String message) {
        return miniMessage.deserialize(message);
    }

    /**
     * Send a message to a player with full gradient/hex support
     *
     * @param player The player to send to
     * @param message The MiniMessage formatted string
     */
    public static void sendMessage(Player player, String message) {
        // Null or empty text sends nothing, so an empty config entry silences that message.
        if (message == null || message.isEmpty()) return;

        // Without Adventure the MiniMessage text is still parsed and sent as § colour codes. If
        // parsing throws, the raw text with its tags is sent.
        try {
            if (adventure != null) {
                Component component = deserialize(message);
                adventure.player(player).sendMessage(component);
            } else {
                // Fallback: convert to legacy format for basic servers
                String legacy = LegacyComponentSerializer.legacySection()
                    .serialize(deserialize(message));
                player.sendMessage(legacy);
            }
        } catch (Exception e) {
            player.sendMessage(message);
        }
    }

    /**
     * Send an action bar message to a player with full gradient/hex support
     *
     * @param player The player to send to
     * @param message The MiniMessage formatted string
     */
    public static void sendActionBar(Player player, String message) {
        if (message == null || message.isEmpty()) return;

        // Tries ProtocolLib first, then Adventure, then a chat line prefixed "[ActionBar]".
        // Exceptions are only logged, never shown to the player.
        try {
            // Use ProtocolLib if available (supports full hex colors); if its packet fails, the
            // fallbacks below run
            if (protocolLibIntegration != null && protocolLibIntegration.isEnabled()
                    && protocolLibIntegration.sendActionBar(player, message)) {
                // Sent by ProtocolLib
            } else if (adventure != null) {
                // Fallback to Adventure API
                Component component = deserialize(message);
                adventure.player(player).sendActionBar(component);
            } else {
                // Last resort - simple message
                player.sendMessage("[ActionBar] " + message);
            }
        } catch (Exception e) {
            plugin.getLogger().severe("Critical error in sendActionBar: " + e.getMessage());
        }
    }

    /**
     * Play a deny sound to a player
     *
     * @param player The player to play the sound for
     * @param primarySound The primary sound to try
     * @param volume The volume of the sound
     * @param pitch The pitch of the sound
     * @param fallbackSounds List of fallback sounds to try if primary fails
     */
    public static void playDenySound(Player player, String primarySound, float volume, float pitch, List<String> fallbackSounds) {
        // Tries the primary sound, then each configured fallback, then the built-in list, stopping
        // at the first name that resolves. If none resolves, nothing plays.
        try {
            // Try the primary sound first
            if (tryPlaySound(player, primarySound, volume, pitch)) {
                return;
            }

            // Try fallback sounds
            for (String fallback : fallbackSounds) {
                if (tryPlaySound(player, fallback, volume, pitch)) {
                    return;
                }
            }

            // Final fallback - try common deny sounds
            String[] commonSounds = {
                "ENTITY_VILLAGER_NO", "VILLAGER_NO",
                "ENTITY_VILLAGER_HURT", "VILLAGER_HURT",
                "BLOCK_ANVIL_LAND", "BLOCK_NOTE_BLOCK_BASS"
            };

            // The list holds names both with and without the ENTITY_ prefix, so whichever form
            // this server's Sound enum defines resolves.
            for (String common : commonSounds) {
                if (tryPlaySound(player, common, volume, pitch)) {
                    return;
                }
            }
        } catch (Exception e) {
            plugin.getLogger().warning("Error playing sound: " + e.getMessage());
        }
    }

    /**
     * Try to play a sound
     * @return true if successful, false otherwise
     */
    private static boolean tryPlaySound(Player player, String soundName, float volume, float pitch) {
        // "entity.villager.no" becomes "ENTITY_VILLAGER_NO". Only unknown names are caught here; a
        // null name throws NullPointerException, which playDenySound's catch logs.
        try {
            // Normalize sound name (convert dots to underscores, uppercase)
            String formattedSound = soundName.toUpperCase().replace('.', '_');

            // Get the sound
            Sound sound = Sound.valueOf(formattedSound);

            // Play the sound
            player.playSound(player.getLocation(), sound, volume, pitch);
            return true;
        } catch (IllegalArgumentException e) {
            // Sound doesn't exist, continue to next fallback
            return false;
        }
    }
}
