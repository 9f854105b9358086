/* Stand-in for ProtocolLib (it runs only inside a live server): the fields of one type in a packet, by index. */
package com.comphenix.protocol.reflect;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StructureModifier<T> {
    private final List<T> fields;

    public StructureModifier(int size) {
        this.fields = new ArrayList<>(Collections.nCopies(size, null));
    }

    /**
     * Throws where the packet has no such field.
     */
    public T read(int index) {
        return fields.get(index);
    }

    public StructureModifier<T> write(int index, T value) {
        fields.set(index, value);
        return this;
    }
}
