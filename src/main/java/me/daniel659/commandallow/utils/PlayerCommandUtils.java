package me.daniel659.commandallow.utils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.logging.Level;

import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class PlayerCommandUtils {

    /**
     * Refresh command tab completion for a specific player
     */
    public static void refreshPlayerCommands(Player player, JavaPlugin plugin) {
        try {
            // Method 1: Try Paper API first
            if (VersionUtils.isPaper()) {
                try {
                    Method updateCommands = player.getClass().getMethod("updateCommands");
                    updateCommands.invoke(player);
                    plugin.getLogger().fine("Refreshed commands for " + player.getName() + " using Paper API");
                    return;
                } catch (NoSuchMethodException e) {
                    // Fall through to reflection method
                    plugin.getLogger().fine("Paper method updateCommands not found, falling back to reflection");
                }
            }

            // Method 2: Use reflection with version detection
            refreshCommandsViaReflection(player, plugin);

        } catch (Exception e) {
            plugin.getLogger().warning("Failed to refresh commands for player " + player.getName() + ": " + e.getMessage());
            if (plugin.getLogger().isLoggable(Level.FINE)) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fallback method using reflection for command refresh
     */
    private static void refreshCommandsViaReflection(Player player, JavaPlugin plugin) throws Exception {
        // Dynamic version detection
        String craftBukkitPackage = player.getServer().getClass().getPackage().getName();
        String craftPlayerClassName = craftBukkitPackage + ".entity.CraftPlayer";
        String versionToken = craftBukkitPackage.substring(craftBukkitPackage.lastIndexOf('.') + 1);
        String nmsPackage = "net.minecraft.server." + versionToken;

        try {
            // Get CraftPlayer and its handle
            Class<?> craftPlayerClass = Class.forName(craftPlayerClassName);
            Method getHandle = craftPlayerClass.getMethod("getHandle");
            Object handle = getHandle.invoke(player);

            // Get the player connection with a fallback field name
            Field playerConnectionField;
            try {
                playerConnectionField = handle.getClass().getDeclaredField("playerConnection");
            } catch (NoSuchFieldException e) {
                // Fallback to alternative field name
                playerConnectionField = handle.getClass().getDeclaredField("connection");
            }
            playerConnectionField.setAccessible(true);
            Object playerConnection = playerConnectionField.get(handle);

            // Get the minecraft server with a fallback field name
            Field serverField;
            try {
                serverField = handle.getClass().getDeclaredField("server");
            } catch (NoSuchFieldException e) {
                // Fallback to alternative field name
                serverField = handle.getClass().getDeclaredField("minecraftServer");
            }
            serverField.setAccessible(true);
            Object minecraftServer = serverField.get(handle);

            // Get command dispatcher, trying the versioned class first
            Class<?> minecraftServerClass;
            try {
                minecraftServerClass = Class.forName(nmsPackage + ".MinecraftServer");
            } catch (ClassNotFoundException e) {
                // Fallback to unversioned class name
                minecraftServerClass = Class.forName("net.minecraft.server.MinecraftServer");
            }

            Method getCommandDispatcher = minecraftServerClass.getMethod("getCommandDispatcher");
            Object commandDispatcher = getCommandDispatcher.invoke(minecraftServer);

            // Get command tree for player
            Method aMethod = commandDispatcher.getClass().getMethod("a", handle.getClass());
            Object commandNode = aMethod.invoke(commandDispatcher, handle);

            // Create and send packet with multiple fallback methods
            sendCommandPacket(playerConnection, commandNode, versionToken, plugin);

            plugin.getLogger().fine("Refreshed commands for " + player.getName() + " using reflection (" + versionToken + ")");

        } catch (ClassNotFoundException e) {
            // Last resort - try with alternative package structure
            tryAlternativePacketStructure(player, plugin, versionToken);
        }
    }

    /**
     * Try alternative packet structure for edge cases
     */
    private static void tryAlternativePacketStructure(Player player, JavaPlugin plugin, String version) throws Exception {
        try {
            // Try with minimal command refresh packet
            Object handle = player.getClass().getMethod("getHandle").invoke(player);

            // Get player connection
            Field playerConnectionField;
            try {
                playerConnectionField = handle.getClass().getDeclaredField("playerConnection");
            } catch (NoSuchFieldException e) {
                playerConnectionField = handle.getClass().getDeclaredField("connection");
            }
            playerConnectionField.setAccessible(true);
            Object playerConnection = playerConnectionField.get(handle);

            // Try to create minimal command packet
            Class<?> packetClass;
            try {
                // Try different package/class combinations
                packetClass = Class.forName("net.minecraft.server." + version + ".PacketPlayOutCommands");
            } catch (ClassNotFoundException e1) {
                try {
                    packetClass = Class.forName("net.minecraft.network.protocol.game.PacketPlayOutCommands");
                } catch (ClassNotFoundException e2) {
                    packetClass = Class.forName("net.minecraft.network.protocol.game.ClientboundCommandsPacket");
                }
            }

            // Try different constructor signatures
            Constructor<?> constructor;
            try {
                constructor = packetClass.getConstructor();
            } catch (NoSuchMethodException e) {
                // Try with command node parameter
                Object commandNode = getCommandNodeForNewerVersions(player, version);
                constructor = packetClass.getConstructor(commandNode.getClass());
                Object packet = constructor.newInstance(commandNode);

                // Send packet
                Method sendPacket = playerConnection.getClass().getMethod("sendPacket", packet.getClass());
                sendPacket.invoke(playerConnection, packet);

                plugin.getLogger().fine("Refreshed commands for " + player.getName() + " using alternative method with command node (" + version + ")");
                return;
            }

            // Send simple refresh packet
            Object packet = constructor.newInstance();

            // Send packet with fallback method name
            Method sendPacket;
            try {
                sendPacket = playerConnection.getClass().getMethod("sendPacket", packet.getClass());
            } catch (NoSuchMethodException e) {
                // Try obfuscated method name
                sendPacket = playerConnection.getClass().getMethod("a", packet.getClass());
            }
            sendPacket.invoke(playerConnection, packet);

            plugin.getLogger().fine("Refreshed commands for " + player.getName() + " using alternative method (" + version + ")");

        } catch (Exception e) {
            plugin.getLogger().warning("Alternative packet method failed for version " + version + ": " + e.getMessage());
            throw e;
        }
    }

    /**
     * Get command node for newer versions that require it
     */
    private static Object getCommandNodeForNewerVersions(Player player, String version) throws Exception {
        Object handle = player.getClass().getMethod("getHandle").invoke(player);

        // Get the minecraft server with fallback
        Field serverField;
        try {
            serverField = handle.getClass().getDeclaredField("server");
        } catch (NoSuchFieldException e) {
            serverField = handle.getClass().getDeclaredField("minecraftServer");
        }
        serverField.setAccessible(true);
        Object minecraftServer = serverField.get(handle);

        // Get command dispatcher
        Method getCommandDispatcher = minecraftServer.getClass().getMethod("getCommandDispatcher");
        Object commandDispatcher = getCommandDispatcher.invoke(minecraftServer);

        // Get command tree for player
        Method aMethod = commandDispatcher.getClass().getMethod("a", handle.getClass());
        return aMethod.invoke(commandDispatcher, handle);
    }

    /**
     * Send command packet, trying several packet class names
     */
    private static void sendCommandPacket(Object playerConnection, Object commandNode, String version, JavaPlugin plugin) throws Exception {
        // Try multiple packet class and constructor combinations
        try {
            Class<?> packetClass;

            try {
                packetClass = Class.forName("net.minecraft.server." + version + ".PacketPlayOutCommands");
            } catch (ClassNotFoundException e) {
                try {
                    packetClass = Class.forName("net.minecraft.network.protocol.game.PacketPlayOutCommands");
                } catch (ClassNotFoundException e2) {
                    packetClass = Class.forName("net.minecraft.network.protocol.game.ClientboundCommandsPacket");
                }
            }

            // Get constructor that takes command node
            Constructor<?> constructor = packetClass.getConstructor(commandNode.getClass());
            Object packet = constructor.newInstance(commandNode);

            // Send packet with fallback method name
            Method sendPacket;
            try {
                sendPacket = playerConnection.getClass().getMethod("sendPacket", packet.getClass());
            } catch (NoSuchMethodException e) {
                // Obfuscated method name
                sendPacket = playerConnection.getClass().getMethod("a", packet.getClass());
            }
            sendPacket.invoke(playerConnection, packet);

        } catch (Exception e) {
            plugin.getLogger().warning("Failed to send command packet for version " + version + ": " + e.getMessage());
            throw e;
        }
    }

    /**
     * Refresh commands for all online players
     */
    public static void refreshAllPlayerCommands(JavaPlugin plugin) {
        // Check if we're on Spigot 1.19 without Paper - commands won't refresh properly
        if (VersionUtils.getServerVersion().startsWith("1_19") && !VersionUtils.isPaper()) {
            plugin.getLogger().warning("Command tab completion will update after server restart or player rejoin on Spigot 1.19.");
            return;
        }

        for (Player player : plugin.getServer().getOnlinePlayers()) {
            refreshPlayerCommands(player, plugin);
        }
    }
}
