/* Stand-in for ProtocolLib (it runs only inside a live server): passes the server's outgoing packets through the listeners. */
package com.comphenix.protocol;

import com.comphenix.protocol.events.PacketAdapter;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.events.PacketEvent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.craftbukkit.CraftPlayer;
import org.bukkit.entity.Player;

public class ProtocolManager {
    private final List<PacketAdapter> listeners = new CopyOnWriteArrayList<>();

    public void addPacketListener(PacketAdapter listener) {
        listeners.add(listener);
    }

    public PacketContainer createPacket(PacketType type) {
        return new PacketContainer(type);
    }

    /**
     * Each listener of the packet's type sees it, then it reaches the player.
     */
    public void sendServerPacket(Player player, PacketContainer packet) {
        for (PacketAdapter listener : listeners) {
            if (listener.getPacketTypes().contains(packet.getType())) {
                listener.onPacketSending(new PacketEvent(player, packet));
            }
        }
        ((CraftPlayer) player).receive(packet);
    }
}
