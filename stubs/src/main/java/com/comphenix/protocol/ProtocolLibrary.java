/* Stand-in for ProtocolLib (it runs only inside a live server): where plug-ins get its protocol manager. */
package com.comphenix.protocol;

public final class ProtocolLibrary {
    private static ProtocolManager protocolManager;

    private ProtocolLibrary() {
    }

    /**
     * Null while ProtocolLib is not on the server.
     */
    public static ProtocolManager getProtocolManager() {
        return protocolManager;
    }

    public static void setProtocolManager(ProtocolManager manager) {
        protocolManager = manager;
    }
}
