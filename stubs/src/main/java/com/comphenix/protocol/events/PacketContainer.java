/*
 * Stand-in for ProtocolLib (it runs only inside a live server): a packet whose fields are read and written by index.
 * TAB_COMPLETE holds its suggestions and COMMANDS the command names in a string array; SET_ACTION_BAR_TEXT holds a
 * chat component.
 */
package com.comphenix.protocol.events;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.reflect.StructureModifier;
import com.comphenix.protocol.wrappers.WrappedChatComponent;

public class PacketContainer {
    private final PacketType type;
    private final StructureModifier<String[]> stringArrays;
    private final StructureModifier<WrappedChatComponent> chatComponents;

    public PacketContainer(PacketType type) {
        this.type = type;
        boolean actionBar = type == PacketType.Play.Server.SET_ACTION_BAR_TEXT;
        this.stringArrays = new StructureModifier<>(actionBar ? 0 : 1);
        this.chatComponents = new StructureModifier<>(actionBar ? 1 : 0);
    }

    public PacketType getType() {
        return type;
    }

    public StructureModifier<String[]> getStringArrays() {
        return stringArrays;
    }

    public StructureModifier<WrappedChatComponent> getChatComponents() {
        return chatComponents;
    }
}
