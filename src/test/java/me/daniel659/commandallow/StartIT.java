/*
 * Starts and stops the server on default and altered settings and checks the startup and shutdown
 * log lines, the Minecraft version gate, the config version check and the files written at the
 * start. NO_PERMISSION is defined here and imported by the other test classes.
 */
package me.daniel659.commandallow;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Start, stop, the version gate and the config version check.
 */
class StartIT {
    /**
     * The chat line a blocked command gets, matched after the "[Name] " prefix.
     */
    static final String NO_PERMISSION = "chat: §7[§eCommandAllow§7]§r §cYou don't have permission to use this command.";

    @TempDir
    Path folder;

    @Test
    void startWritesConfigRegistersListenerAndCommandAndStops() throws Exception {
        // A bare "commandallow" typed at the console should get the usage line.
        String out = new ServerConsole(folder).send("commandallow", "join Guest", "Guest /gmsp").stop();

        assertTrue(out.contains("[CommandAllow] CommandAllow v1.0.0 has been enabled!"), out);
        assertTrue(Files.exists(folder.resolve("plugins/CommandAllow/config.yml")));
        // The metrics library writes its own config under plugins/bStats at the start.
        assertTrue(Files.exists(folder.resolve("plugins/bStats/config.yml")));
        assertFalse(out.contains("Metrics initialization failed"), out);
        // No ProtocolLib setting is given, so the plug-in reports running without it.
        assertTrue(out.contains("ProtocolLib not found, running without ProtocolLib features"), out);
        assertFalse(out.contains("Could not register LuckPerms"), out);
        assertTrue(out.contains("Usage: /commandallow reload"), out);
        assertTrue(out.contains("[Guest] " + NO_PERMISSION), out);
        // The disable line is the last output, written after the console input closes.
        assertTrue(out.endsWith("[CommandAllow] CommandAllow has been disabled!"), out);
    }

    @Test
    void unsupportedVersionLogsIncompatibleAndDisables() throws Exception {
        String out = new ServerConsole(folder, "1.18.2").send("join Guest", "Guest /gmsp").stop();

        // The version given as "1.18.2" is reported with underscores, right after the heading
        // line.
        assertTrue(out.contains("INCOMPATIBLE MINECRAFT VERSION DETECTED!\n[SEVERE] [CommandAllow] Your server version: 1_18_2"), out);
        assertTrue(out.contains("CommandAllow has been disabled!"), out);
        assertFalse(out.contains("has been enabled!"), out);
        // With the plug-in disabled, nothing blocks /gmsp.
        assertTrue(out.contains("[Guest] chat: Ran /gmsp"), out);
    }

    @Test
    void configOfAnotherVersionIsReplacedByTheDefault() throws Exception {
        // Along with an older version, spawn becomes gmsp, so a kept file would let Guest run
        // /gmsp.
        ServerConsole.writeConfig(folder, "config_version: \"1.0.0\"", "config_version: \"0.9\"", "- spawn", "- gmsp");

        String out = new ServerConsole(folder).send("join Guest", "Guest /gmsp").stop();

        assertTrue(out.contains("Config version mismatch. Found: 0.9, expected: 1.0.0"), out);
        assertTrue(out.contains("Config has been reset to default for version 1.0.0"), out);
        // The reset file equals the bundled default exactly.
        assertEquals(Files.readString(Paths.get("../src/main/resources/config.yml")),
                Files.readString(folder.resolve("plugins/CommandAllow/config.yml")));
        // The denial shows that the reset default was loaded, not the file written before the
        // start.
        assertTrue(out.contains("[Guest] " + NO_PERMISSION), out);
    }
}
