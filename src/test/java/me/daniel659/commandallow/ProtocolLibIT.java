/*
 * Runs the server with the ProtocolLib setting, so outgoing packets pass through the plug-in's
 * packet listeners before the player receives them. The tests check the filtered tab replies, the
 * action bar sent as JSON, and the command-list packets.
 */
package me.daniel659.commandallow;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Tab-complete filtering, action bar packets and the command-list packets, on the ProtocolLib stand-in.
 */
class ProtocolLibIT {
    @TempDir
    Path folder;

    @Test
    void tabRepliesKeepOnlyAllowedCommands() throws Exception {
        String out = new ServerConsole(folder, "1.21.4", "ProtocolLib").send("join Vip commandallow.group.vip",
                "join Root commandallow.bypass", "join Admin commandallow.group.admin", "tab Vip /g", "tab Root /g",
                "tab Admin /g", "tab Vip /commandallow r").stop();

        // Completions of /g keep only the names that the player may run.
        assertTrue(out.contains("[Vip] tab: gm\n"), out);
        assertTrue(out.contains("[Root] tab: gamemode, gm, gmsp\n"), out);
        assertTrue(out.contains("[Admin] tab: gamemode, gm, gmsp\n"), out);
        // Argument completion for /commandallow still reaches Vip, whose command list lacks
        // commandallow, so filtering applies to command names only.
        assertTrue(out.contains("[Vip] tab: reload\n"), out);
    }

    @Test
    void actionBarIsSentAsJsonWithItsHexColour() throws Exception {
        String out = new ServerConsole(folder, "1.21.4", "ProtocolLib").send("join Guest", "Guest /gm").stop();

        // The configured colour arrives upper-cased in the JSON component.
        assertTrue(out.contains("[Guest] action bar: {\"color\":\"#FF8800\",\"text\":\"Command blocked\"}"), out);
    }

    @Test
    void commandListPacketIsSeenAndReloadSendsARefreshPacket() throws Exception {
        // Debug on makes the listener log each command-list packet it handles.
        ServerConsole.writeConfig(folder, "debug: false", "debug: true");

        String out = new ServerConsole(folder, "1.21.4", "ProtocolLib").send("join Guest", "commandallow reload").stop();

        // Three matches Guest's list of help, list and spawn.
        assertTrue(out.contains("Intercepted COMMANDS packet for Guest (allowed: 3 commands)"), out);
        // Sent on joining, by the refresh after the reload, and by the refresh packet.
        assertEquals(3, out.split("\\[Guest\\] commands: help, list, spawn\n", -1).length - 1, out);
    }
}
