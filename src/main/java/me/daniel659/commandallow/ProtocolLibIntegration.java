package me.daniel659.commandallow;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.ProtocolLibrary;
import com.comphenix.protocol.ProtocolManager;
import com.comphenix.protocol.events.PacketAdapter;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.events.PacketEvent;
import com.comphenix.protocol.wrappers.WrappedChatComponent;
import com.mojang.brigadier.suggestion.Suggestion;
import com.mojang.brigadier.suggestion.Suggestions;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import me.daniel659.commandallow.config.ConfigManagerCore;
import me.daniel659.commandallow.lib.adventure.text.Component;
import me.daniel659.commandallow.lib.adventure.text.minimessage.MiniMessage;
import me.daniel659.commandallow.lib.adventure.text.serializer.gson.GsonComponentSerializer;

import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

/**
 * Packet-level tab-complete filtering and hex-colour action bars. enabled is true only after init
 * found ProtocolLib and registered its listeners without an exception.
 */
public class ProtocolLibIntegration {

	private final Plugin plugin;
	private final MiniMessage miniMessage;
	private boolean enabled = false;
	private ConfigManagerCore configManager;

	/**
	 * Until init runs, configManager is null and enabled is false.
	 */
	public ProtocolLibIntegration(Plugin plugin) {
		this.plugin = plugin;
		this.miniMessage = MiniMessage.miniMessage();
	}

	/**
	 * Initialize the ProtocolLib packet listener
	 *
	 * @param configManager The ConfigManagerCore instance for checking configuration
	 */
	public void init(ConfigManagerCore configManager) {
		this.configManager = configManager;

		// Check if ProtocolLib is present
		if (plugin.getServer().getPluginManager().getPlugin("ProtocolLib") == null) {
			plugin.getLogger().warning("ProtocolLib not found, running without ProtocolLib features");
			this.enabled = false;
			return;
		}

		// Each listener is registered only if its packet type is supported on this server. enabled
		// becomes true even if neither is.
		try {
			ProtocolManager protocolManager = ProtocolLibrary.getProtocolManager();

			// Register TAB_COMPLETE packet listener
			if (PacketType.Play.Server.TAB_COMPLETE.isSupported()) {
				// Fires on tab-complete replies the server has already built, so filtering applies
				// to suggestions from every plugin.
				protocolManager.addPacketListener(new PacketAdapter(plugin, PacketType.Play.Server.TAB_COMPLETE) {
					@Override
					public void onPacketSending(PacketEvent event) {
						handleTabComplete(event);
					}
				});
			}

			// Register COMMANDS packet listener (for command list)
			if (PacketType.Play.Server.COMMANDS.isSupported()) {
				// handleCommandsPacket only reads and logs. The command list itself is trimmed by
				// CommandListener.onCommandSend.
				protocolManager.addPacketListener(new PacketAdapter(plugin, PacketType.Play.Server.COMMANDS) {
					@Override
					public void onPacketSending(PacketEvent event) {
						handleCommandsPacket(event);
					}
				});
			}

			this.enabled = true;
			if (configManager != null && configManager.isDebugEnabled()) {
				plugin.getLogger().info("ProtocolLib integration initialized with packet filtering");
			}
		} catch (Exception e) {
			plugin.getLogger().warning("Failed to initialize ProtocolLib integration: " + e.getMessage());
			plugin.getLogger().warning("Running without ProtocolLib features");
			this.enabled = false;
		}
	}

	/**
	 * Send an actionbar message to a player preserving hex colors
	 *
	 * @param player The player to send to
	 * @param message The message in MiniMessage format
	 * @return false if the packet was not sent, so the caller can fall back
	 */
	public boolean sendActionBar(Player player, String message) {
		// MessageUtils checks isEnabled before calling, so this branch is reached only by other
		// callers.
		if (!enabled) {
			plugin.getLogger().warning("ProtocolLib not enabled, cannot send actionbar");
			return false;
		}

		// The text is sent as JSON built from the Adventure component, so hex colours are kept
		// rather than reduced to legacy codes.
		try {
			// Parse MiniMessage to Adventure Component
			Component component = miniMessage.deserialize(message);

			// Serialize to JSON preserving all color information
			String json = GsonComponentSerializer.gson().serialize(component);

			// Create actionbar packet using ProtocolLib
			ProtocolManager protocolManager = ProtocolLibrary.getProtocolManager();
			PacketContainer packet = protocolManager.createPacket(PacketType.Play.Server.SET_ACTION_BAR_TEXT);

			// Set the JSON component
			WrappedChatComponent componentWrapper = WrappedChatComponent.fromJson(json);
			// Fills the packet's first chat-component field.
			packet.getChatComponents().write(0, componentWrapper);

			// Send the packet
			protocolManager.sendServerPacket(player, packet);

			plugin.getLogger().fine("Sent actionbar packet with hex colors: " + json);
			return true;
		} catch (Exception e) {
			plugin.getLogger().severe("Failed to send actionbar packet: " + e.getMessage());
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Handle TAB_COMPLETE packets and filter suggestions based on permissions
	 *
	 * @param event The PacketEvent
	 */
	private void handleTabComplete(PacketEvent event) {
		// Exceptions are logged, and the packet goes out as built, because the only write is the
		// last step.
		try {
			Player player = event.getPlayer();

			// Skip if player has bypass permission
			if (player == null || player.hasPermission("commandallow.bypass")) {
				return;
			}

			// Get allowed commands for player
			List<String> allowedCommands = configManager.getAllowedCommands(player);

			// Skip if player has wildcard
			if (allowedCommands.contains("*")) {
				return;
			}

			// Get packet and extract suggestions
			PacketContainer packet = event.getPacket();
			// The reply carries a Brigadier Suggestions object. Those past index 1 (the slash, then the
			// command's name) complete arguments, not command names, so they are left as they are.
			Suggestions suggestions = packet.getSpecificModifier(Suggestions.class).read(0);

			if (suggestions == null || suggestions.getList().isEmpty() || suggestions.getRange().getStart() > 1) {
				return;
			}

			// Create a set of allowed commands for faster lookup
			Set<String> allowedSet = new HashSet<>();
			// Lowercased once, so isSuggestionAllowed compares case-insensitively.
			for (String allowed : allowedCommands) {
				allowedSet.add(allowed.toLowerCase());
			}

			// Filter suggestions
			List<Suggestion> filteredSuggestions = new ArrayList<>();
			for (Suggestion suggestion : suggestions.getList()) {
				if (isSuggestionAllowed(suggestion.getText(), allowedSet)) {
					filteredSuggestions.add(suggestion);
				}
			}

			// Only modify packet if we actually filtered something
			if (filteredSuggestions.size() != suggestions.getList().size()) {
				// Written back only when something was removed; otherwise the packet keeps its
				// original suggestions.
				packet.getSpecificModifier(Suggestions.class).write(0, new Suggestions(suggestions.getRange(), filteredSuggestions));

				if (configManager != null && configManager.isDebugEnabled()) {
					plugin.getLogger().info("Filtered TAB_COMPLETE for " + player.getName() + ": " + suggestions.getList().size() + " -> " + filteredSuggestions.size());
				}
			}
		} catch (Exception e) {
			plugin.getLogger().warning("Error filtering TAB_COMPLETE: " + e.getMessage());
		}
	}

	/**
	 * Handle COMMANDS packets - just track for logging, don't modify
	 *
	 * @param event The PacketEvent
	 */
	private void handleCommandsPacket(PacketEvent event) {
		try {
			Player player = event.getPlayer();

			// Skip if player has bypass permission
			if (player == null || player.hasPermission("commandallow.bypass")) {
				return;
			}

			// Get allowed commands for player
			List<String> allowedCommands = configManager.getAllowedCommands(player);

			// Skip if player has wildcard
			if (allowedCommands.contains("*")) {
				return;
			}

			// Log that we intercepted this (the packet is not modified)
			if (configManager != null && configManager.isDebugEnabled()) {
				plugin.getLogger().info("Intercepted COMMANDS packet for " + player.getName() + " (allowed: " + allowedCommands.size() + " commands)");
			}

		} catch (Exception e) {
			plugin.getLogger().warning("Error handling COMMANDS packet: " + e.getMessage());
		}
	}

	/**
	 * Check if a suggestion/command is allowed
	 *
	 * @param suggestion The suggestion to check
	 * @param allowedCommands Set of allowed commands (lowercase)
	 * @return true if allowed
	 */
	private boolean isSuggestionAllowed(String suggestion, Set<String> allowedCommands) {
		// With "gm" allowed, "gm" and "gm 1" pass but "gmsp" does not.
		String lowerSuggestion = suggestion.toLowerCase();

		// Exact match
		if (allowedCommands.contains(lowerSuggestion)) {
			return true;
		}

		// Check if it's a subcommand of an allowed command (e.g., "gm 1" is allowed if "gm" is allowed)
		for (String allowed : allowedCommands) {
			if (lowerSuggestion.startsWith(allowed.toLowerCase() + " ")) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Force client to refresh command list for a player
	 * Call this after updating player permissions
	 *
	 * @param player The player to refresh commands for
	 */
	public void sendCommandRefreshPacket(Player player) {
		// The server builds the player's full COMMANDS packet and sends it, through the listeners above.
		if (!enabled) {
			return;
		}

		try {
			// Send COMMANDS packet to trigger client refresh
			player.updateCommands();

			plugin.getLogger().fine("Sent command refresh packet to " + player.getName());
		} catch (Exception e) {
			plugin.getLogger().warning("Failed to send command refresh packet: " + e.getMessage());
		}
	}

	/**
	 * Check if ProtocolLib integration is enabled
	 *
	 * @return true if enabled
	 */
	public boolean isEnabled() {
		return enabled;
	}
}
