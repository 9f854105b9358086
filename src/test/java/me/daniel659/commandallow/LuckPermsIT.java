/*
 * Runs the server with the LuckPerms setting, so a player's groups come from LuckPerms and "lp
 * Name add|remove group" changes them. The tests check that the cache of allowed commands follows
 * those changes, a quit, a kick and a reload. Assertions pair a "command: /gm" line with the
 * player's next line to pin each reply to one attempt.
 */
package me.daniel659.commandallow;

import static me.daniel659.commandallow.StartIT.NO_PERMISSION;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * LuckPerms groups and the cache of allowed commands, on the LuckPerms stand-in.
 */
class LuckPermsIT {
    @TempDir
    Path folder;

    @Test
    void luckPermsGroupsGiveCommandsAndTheirEventsClearTheCache() throws Exception {
        String out = new ServerConsole(folder, "1.21.4", "LuckPerms").send("join Ann", "Ann /gm", "lp Ann add vip",
                "Ann /gm", "Ann /spawn", "Ann /gmsp", "lp Ann remove vip", "Ann /gm", "tasks").stop();

        assertTrue(out.contains("command: /gm\n[Ann] " + NO_PERMISSION), out);
        assertTrue(out.contains("command: /gm\n[Ann] chat: Ran /gm"), out);
        assertTrue(out.contains("[Ann] chat: Ran /spawn"), out);
        assertTrue(out.contains("command: /gmsp\n[Ann] " + NO_PERMISSION), out);
        // The last denial comes after the first success, so removing vip takes /gm away instead of
        // leaving a cached allowance.
        assertTrue(out.lastIndexOf("command: /gm\n[Ann] " + NO_PERMISSION) > out.indexOf("[Ann] chat: Ran /gm"), out);
        // "tasks" prints the scheduled tasks; the plug-in has one repeating every 6000 ticks.
        assertTrue(out.contains("task of CommandAllow: next in "), out);
        assertTrue(out.contains(" ticks, then every 6000 ticks"), out);
    }

    @Test
    void quitKickAndReloadClearTheCache() throws Exception {
        // Vip and Kid rejoin without the vip permission, so a cache kept past the quit or kick
        // would let /gm through.
        ServerConsole server = new ServerConsole(folder, "1.21.4", "LuckPerms").send("join Vip commandallow.group.vip",
                "Vip /gm", "quit Vip", "join Vip", "Vip /gm", "join Kid commandallow.group.vip", "Kid /gm", "kick Kid",
                "join Kid", "Kid /gm", "join Guest", "Guest /gm");
        String before = server.await("[Guest] sound:");
        ServerConsole.writeConfig(folder, "- list", "- list\n      - gm");
        // A console reload must clear the cache, or Guest's earlier denial would stay.
        String after = server.send("commandallow reload", "Guest /gm").stop();

        assertTrue(before.contains("command: /gm\n[Vip] chat: Ran /gm"), before);
        assertTrue(before.contains("command: /gm\n[Vip] " + NO_PERMISSION), before);
        assertTrue(before.contains("command: /gm\n[Kid] chat: Ran /gm"), before);
        assertTrue(before.contains("command: /gm\n[Kid] " + NO_PERMISSION), before);
        assertTrue(after.contains("[Guest] chat: Ran /gm"), after);
    }
}
