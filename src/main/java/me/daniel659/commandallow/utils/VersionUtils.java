/*
 * Detects once, in a static initializer run when the class first loads, whether the server is
 * Paper and which version it runs, and stores the results in static fields that the getters only
 * read. The version string comes from the third dot-separated segment of the server class's
 * package name. If that is unusable it falls back to the Bukkit version with dots turned into
 * underscores, and finally to a fixed default. Every version check is a prefix or split test on
 * that underscore form.
 */
package me.daniel659.commandallow.utils;

import me.daniel659.commandallow.CommandAllow;

import org.bukkit.Bukkit;

public class VersionUtils {

    private static String serverVersion = null;
    private static boolean isPaper = false;
    private static boolean isLegacy = false;
    private static boolean isSupported = false;

    static {
        // Check for Paper first
        try {
            // Paper is recognised if either of two configuration classes can be loaded; if neither
            // loads, isPaper stays false.
            Class.forName("com.destroystokyo.paper.PaperConfig");
            isPaper = true;
        } catch (ClassNotFoundException e1) {
            // Check for newer Paper configuration class
            try {
                Class.forName("io.papermc.paper.configuration.Configuration");
                isPaper = true;
            } catch (ClassNotFoundException e2) {
                isPaper = false;
            }
        }

        // Detect version from the server's package name
        try {
            String packageName = Bukkit.getServer().getClass().getPackage().getName();

            if (packageName.contains(".")) {
                // For example, "org.bukkit.craftbukkit.v1_20_R3" gives parts[2] "v1_20_R3", stored
                // as "1_20_R3". An unversioned "org.bukkit.craftbukkit" gives "craftbukkit", which
                // triggers the Bukkit-version fallback below.
                String[] parts = packageName.split("\\.");
                if (parts.length >= 3) {
                    if (parts[2].startsWith("v")) {
                        serverVersion = parts[2].substring(1); // Remove 'v' prefix
                    } else {
                        serverVersion = parts[2];
                    }
                } else {
                    // Fallback: try to extract from last part of package
                    serverVersion = packageName.substring(packageName.lastIndexOf('.') + 1);
                }
            } else {
                // Fallback for unexpected structure
                serverVersion = "unknown";
            }

            // Use Bukkit version as fallback
            if (serverVersion.equals("craftbukkit") || serverVersion.equals("unknown")) {
                // Use Bukkit.getBukkitVersion() as fallback
                try {
                    // For example, "1.20.4-R0.1-SNAPSHOT" keeps only the part before the first
                    // dash and becomes "1_20_4".
                    String bukkitVersion = Bukkit.getBukkitVersion();
                    if (bukkitVersion.contains("-")) {
                        serverVersion = bukkitVersion.split("-")[0].replace(".", "_");
                    } else {
                        serverVersion = bukkitVersion.replace(".", "_");
                    }
                } catch (Exception e) {
                    // Final fallback
                    serverVersion = "1_21_0";
                }
            }

        } catch (Exception e) {
            // Final fallback if all else fails
            serverVersion = "1_21_0";
        }

        // Check if legacy version (1.8 to 1.12)
        isLegacy = serverVersion.startsWith("1_8") || serverVersion.startsWith("1_9") ||
                   serverVersion.startsWith("1_10") || serverVersion.startsWith("1_11") ||
                   serverVersion.startsWith("1_12");

        // Check if this is a supported version (1.19 to 1.21)
        isSupported = serverVersion.startsWith("1_19") ||
                      serverVersion.startsWith("1_20") ||
                      serverVersion.startsWith("1_21");
    }

    /**
     * May hold a package-style value such as "1_20_R3" or a release-style value such as "1_20_4",
     * depending on which detection path succeeded.
     */
    public static String getServerVersion() {
        return serverVersion;
    }

    public static boolean isPaper() {
        return isPaper;
    }

    public static boolean isLegacy() {
        return isLegacy;
    }

    public static boolean isVersionSupported() {
        return isSupported;
    }

    public static boolean isVersionAtLeast(String major, String minor) {
        try {
            // The segment at index 0 is the leading "1", so index 1 is compared as the major
            // number and index 2 as the minor number.
            String[] versionParts = serverVersion.split("_");
            if (versionParts.length < 2) {
                return false; // Invalid version format
            }

            // For example, "1_20_4" gives serverMajor 20 and serverMinor 4, so
            // isVersionAtLeast("20", "3") returns true. A value like "1_20_R3" makes the parse of
            // "R3" throw, so the catch returns true.
            int serverMajor = Integer.parseInt(versionParts[1]);
            int serverMinor = versionParts.length > 2 ? Integer.parseInt(versionParts[2]) : 0;

            int targetMajor = Integer.parseInt(major);
            int targetMinor = Integer.parseInt(minor);

            return serverMajor > targetMajor ||
                   (serverMajor == targetMajor && serverMinor >= targetMinor);
        } catch (NumberFormatException e) {
            // Fallback - assume version is compatible
            return true;
        }
    }

    public static boolean isVersion1_19() {
        return serverVersion.startsWith("1_19");
    }

    public static boolean isVersion1_20() {
        return serverVersion.startsWith("1_20");
    }

    public static boolean isVersion1_21() {
        return serverVersion.startsWith("1_21");
    }

    /**
     * Only the three supported families get a dotted label; any other version is returned in its
     * raw underscore form.
     */
    public static String getVersionFriendlyName() {
        if (isVersion1_19()) return "1.19.x";
        if (isVersion1_20()) return "1.20.x";
        if (isVersion1_21()) return "1.21.x";
        return serverVersion;
    }

    /**
     * Debug method to log detailed version detection info
     */
    public static void debugVersion(CommandAllow plugin) {
        // Reads the live server class and Bukkit version next to the values cached at class load,
        // so the two can be compared.
        plugin.getLogger().info("=== Version Debug Info ===");
        plugin.getLogger().info("Server class: " + Bukkit.getServer().getClass().getName());
        plugin.getLogger().info("Package: " + Bukkit.getServer().getClass().getPackage().getName());
        plugin.getLogger().info("Detected version: " + serverVersion);
        plugin.getLogger().info("Is Paper: " + isPaper);
        plugin.getLogger().info("Is Supported: " + isSupported);
        plugin.getLogger().info("Bukkit Version: " + Bukkit.getBukkitVersion());
        plugin.getLogger().info("=========================");
    }
}
