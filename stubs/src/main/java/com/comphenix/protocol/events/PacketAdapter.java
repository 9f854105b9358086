/* Stand-in for ProtocolLib (it runs only inside a live server): a plug-in's listener for some packet types. */
package com.comphenix.protocol.events;

import com.comphenix.protocol.PacketType;

import java.util.List;

import org.bukkit.plugin.Plugin;

public abstract class PacketAdapter {
    private final List<PacketType> types;

    /**
     * The plug-in is the listener's owner; the stand-in keeps only the types.
     */
    public PacketAdapter(Plugin plugin, PacketType... types) {
        this.types = List.of(types);
    }

    public List<PacketType> getPacketTypes() {
        return types;
    }

    public void onPacketSending(PacketEvent event) {
    }
}
