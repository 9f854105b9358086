/*
 * Stand-in for ProtocolLib (it runs only inside a live server): a packet whose fields are read and written by index.
 * TAB_COMPLETE holds a Brigadier Suggestions object, as on servers since 1.13; COMMANDS holds the command names in a
 * string array; SET_ACTION_BAR_TEXT holds a chat component.
 */
package com.comphenix.protocol.events;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.reflect.StructureModifier;
import com.comphenix.protocol.wrappers.WrappedChatComponent;
import com.mojang.brigadier.suggestion.Suggestions;

public class PacketContainer {
    private final PacketType type;
    private final Class<?> fieldType;
    private final StructureModifier<?> field = new StructureModifier<>(1);

    public PacketContainer(PacketType type) {
        this.type = type;
        this.fieldType = type == PacketType.Play.Server.SET_ACTION_BAR_TEXT ? WrappedChatComponent.class
                : type == PacketType.Play.Server.TAB_COMPLETE ? Suggestions.class : String[].class;
    }

    public PacketType getType() {
        return type;
    }

    /**
     * The packet's fields of that type: one, or none where the packet holds another type.
     */
    @SuppressWarnings("unchecked")
    public <T> StructureModifier<T> getSpecificModifier(Class<T> type) {
        return type == fieldType ? (StructureModifier<T>) field : new StructureModifier<>(0);
    }

    public StructureModifier<String[]> getStringArrays() {
        return getSpecificModifier(String[].class);
    }

    public StructureModifier<WrappedChatComponent> getChatComponents() {
        return getSpecificModifier(WrappedChatComponent.class);
    }
}
