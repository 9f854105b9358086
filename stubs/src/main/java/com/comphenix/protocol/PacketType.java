/* Stand-in for ProtocolLib (it runs only inside a live server): the kinds of packet that the plug-in handles. */
package com.comphenix.protocol;

public class PacketType {
    private final String name;

    private PacketType(String name) {
        this.name = name;
    }

    /**
     * Every packet type here exists on the stand-in server.
     */
    public boolean isSupported() {
        return true;
    }

    @Override
    public String toString() {
        return name;
    }

    /** Packets of the play phase. */
    public static final class Play {
        /** Packets that the server sends to the client. */
        public static final class Server {
            public static final PacketType TAB_COMPLETE = new PacketType("TAB_COMPLETE");
            public static final PacketType COMMANDS = new PacketType("COMMANDS");
            public static final PacketType SET_ACTION_BAR_TEXT = new PacketType("SET_ACTION_BAR_TEXT");
        }
    }
}
