/* Stand-in for the LuckPerms API (LuckPerms itself runs only inside a server): where plug-ins get the running LuckPerms. */
package net.luckperms.api;

public final class LuckPermsProvider {
    private static LuckPerms instance;

    private LuckPermsProvider() {
    }

    public static LuckPerms get() {
        if (instance == null) {
            throw new IllegalStateException("The LuckPerms API isn't loaded yet!");
        }
        return instance;
    }

    static void register(LuckPerms luckPerms) {
        instance = luckPerms;
    }
}
