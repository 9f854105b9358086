/* Stand-in for a player connected to the server: what the player's client receives is printed to the console. */
package org.bukkit.craftbukkit;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.ProtocolLibrary;
import com.comphenix.protocol.ProtocolManager;
import com.comphenix.protocol.events.PacketContainer;
import com.mojang.brigadier.suggestion.Suggestion;
import com.mojang.brigadier.suggestion.Suggestions;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerCommandSendEvent;

public class CraftPlayer implements Player {
    private final CraftServer server;
    private final String name;
    private final UUID uuid;
    private final Set<String> permissions;
    private final Location location = new Location();

    public CraftPlayer(CraftServer server, String name, UUID uuid, Set<String> permissions) {
        this.server = server;
        this.name = name;
        this.uuid = uuid;
        this.permissions = permissions;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public UUID getUniqueId() {
        return uuid;
    }

    @Override
    public Server getServer() {
        return server;
    }

    @Override
    public Location getLocation() {
        return location;
    }

    /**
     * Only the permissions that the player joined with.
     */
    @Override
    public boolean hasPermission(String permission) {
        // Bukkit also honours operator status, permission defaults and attachments; this stub
        // checks only the set the player joined with.
        return permissions.contains(permission);
    }

    @Override
    public void sendMessage(String message) {
        print("chat: " + message);
    }

    @Override
    public void playSound(Location location, Sound sound, float volume, float pitch) {
        // The location argument is ignored here, where Bukkit plays the sound at that place.
        print("sound: " + sound + " volume " + volume + " pitch " + pitch);
    }

    /**
     * Sends every command that the server knows, less those that PlayerCommandSendEvent's handlers remove.
     */
    @Override
    public void updateCommands() {
        // Bukkit drops the commands the player may not use before it calls the event; this list
        // keeps every registered name.
        List<String> commands = new ArrayList<>(server.getCommandMap().getNames());
        server.getPluginManager().callEvent(new PlayerCommandSendEvent(this, commands));
        PacketContainer packet = new PacketContainer(PacketType.Play.Server.COMMANDS);
        packet.getStringArrays().write(0, commands.toArray(new String[0]));
        sendPacket(packet);
    }

    /**
     * Sends a packet from the server, through ProtocolLib's listeners where ProtocolLib runs.
     */
    public void sendPacket(PacketContainer packet) {
        ProtocolManager protocolManager = ProtocolLibrary.getProtocolManager();
        if (protocolManager != null) {
            protocolManager.sendServerPacket(this, packet);
        } else {
            receive(packet);
        }
    }

    /**
     * What the client shows of a packet that reaches it.
     */
    public void receive(PacketContainer packet) {
        if (packet.getType() == PacketType.Play.Server.SET_ACTION_BAR_TEXT) {
            print("action bar: " + packet.getChatComponents().read(0).getJson());
        } else if (packet.getType() == PacketType.Play.Server.TAB_COMPLETE) {
            Suggestions suggestions = packet.getSpecificModifier(Suggestions.class).read(0);
            print("tab: " + suggestions.getList().stream().map(Suggestion::getText).collect(Collectors.joining(", ")));
        } else {
            print("commands: " + String.join(", ", packet.getStringArrays().read(0)));
        }
    }

    private void print(String text) {
        System.out.println("[" + name + "] " + text);
    }
}
