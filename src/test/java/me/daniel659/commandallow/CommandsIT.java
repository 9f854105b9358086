/*
 * Drives the server jar in a separate process through ServerConsole, without LuckPerms or
 * ProtocolLib, and asserts on its console output. Each test gets a fresh temporary folder and may
 * rewrite config.yml before the start. It then types lines such as "join Name permissions", "Name
 * /command" and "tab Name text". Finally stop() collects the output for substring checks. Config
 * edits replace exact texts of the bundled default; if a text is absent, the replace does nothing
 * and the test runs on the default.
 */
package me.daniel659.commandallow;

import static me.daniel659.commandallow.StartIT.NO_PERMISSION;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Typed commands, unknown commands, bypass, the command list, reload and tab completion, without LuckPerms or
 * ProtocolLib.
 */
class CommandsIT {
    /**
     * The chat line for an unknown command, matched after the "[Name] " prefix that the output
     * puts before each player's lines.
     */
    static final String UNKNOWN = "chat: §7[§eCommandAllow§7]§r §cUnknown command.";

    /**
     * JUnit gives every test its own empty directory, so a config written for one test never
     * reaches another.
     */
    @TempDir
    Path folder;

    @Test
    void groupsByPermissionInheritDefaultAndWildcard() throws Exception {
        // Words after the name in a join line are permissions given to that player; Guest gets
        // none.
        String out = new ServerConsole(folder).send("join Guest", "join Vip commandallow.group.vip",
                "join Admin commandallow.group.admin", "Guest /spawn", "Guest /gm", "Vip /spawn", "Vip /gm 1", "Vip /gmsp",
                "Admin /gmsp").stop();

        assertTrue(out.contains("[Guest] chat: Ran /spawn"), out);
        // The chat denial, the action bar and the sound must follow each other in this order, so
        // the default config sends both chat and action bar.
        assertTrue(out.contains("[Guest] " + NO_PERMISSION + "\n[Guest] chat: [ActionBar] <#ff8800>Command blocked\n"
                + "[Guest] sound: ENTITY_VILLAGER_NO volume 1.0 pitch 1.0"), out);
        assertTrue(out.contains("[Vip] chat: Ran /spawn"), out);
        // An argument after an allowed command name does not stop the command.
        assertTrue(out.contains("[Vip] chat: Ran /gm 1"), out);
        assertTrue(out.contains("[Vip] " + NO_PERMISSION), out);
        assertTrue(out.contains("[Admin] chat: Ran /gmsp"), out);
    }

    @Test
    void messageTypeActionBarAndUnknownSoundFallsBack() throws Exception {
        // Two pairs: chat-and-action-bar becomes action bar only, and the sound name becomes one
        // that names no sound.
        ServerConsole.writeConfig(folder, "message_type: BOTH", "message_type: ACTIONBAR", "type: entity.villager.no",
                "type: no.such.sound");

        String out = new ServerConsole(folder).send("join Guest", "Guest /gm").stop();

        assertFalse(out.contains(NO_PERMISSION), out);
        assertTrue(out.contains("[Guest] chat: [ActionBar] <#ff8800>Command blocked"), out);
        // The unknown sound name falls back to this sound rather than playing nothing.
        assertTrue(out.contains("[Guest] sound: BLOCK_NOTE_BLOCK_BASS volume 1.0 pitch 1.0"), out);
    }

    @Test
    void unknownCommandsGetUnknownCommandUnlessHidden() throws Exception {
        // With the default config, /nope gets the same denial as a known but blocked command.
        String hidden = new ServerConsole(folder).send("join Guest", "Guest /nope").stop();
        // The first server has already stopped, so the second one reads this file at its start.
        ServerConsole.writeConfig(folder, "hide_unknown_commands: true", "hide_unknown_commands: false");
        String shown = new ServerConsole(folder).send("join Guest", "Guest /nope", "Guest /gm").stop();

        assertTrue(hidden.contains("[Guest] " + NO_PERMISSION), hidden);
        assertTrue(shown.contains("[Guest] " + UNKNOWN + "\n[Guest] chat: [ActionBar] <#ff8800>Unknown command"), shown);
        // Showing unknown commands does not change the reply to a known command that is blocked.
        assertTrue(shown.contains("[Guest] " + NO_PERMISSION), shown);
    }

    @Test
    void bypassRunsEverythingAndGetsUnknownFeedbackWhenOn() throws Exception {
        // The bypass permission runs /gmsp, which no group gives Guest or Vip.
        String on = new ServerConsole(folder).send("join Root commandallow.bypass", "Root /gmsp", "Root /nope").stop();
        ServerConsole.writeConfig(folder, "bypass_unknown_feedback: true", "bypass_unknown_feedback: false");
        String off = new ServerConsole(folder).send("join Root commandallow.bypass", "Root /nope").stop();

        assertTrue(on.contains("[Root] chat: Ran /gmsp"), on);
        assertTrue(on.contains("[Root] " + UNKNOWN), on);
        // With bypass feedback off, the server's own unknown-command reply is what Root sees.
        assertTrue(off.contains("[Root] chat: Unknown command. Type \"/help\" for help."), off);
        assertFalse(off.contains(UNKNOWN), off);
    }

    @Test
    void commandListHoldsOnlyAllowedCommands() throws Exception {
        String out = new ServerConsole(folder).send("join Guest", "join Vip commandallow.group.vip",
                "join Root commandallow.bypass").stop();

        // Each join prints the command list the player is sent, sorted by name; bypass sees every
        // registered command, including commandallow.
        assertTrue(out.contains("[Guest] commands: help, list, spawn\n"), out);
        assertTrue(out.contains("[Vip] commands: gm, help, list, spawn, tp\n"), out);
        assertTrue(out.contains("[Root] commands: commandallow, gamemode, gm, gmsp, help, list, spawn, tp\n"), out);
    }

    @Test
    void reloadChecksPermissionAndUsageThenAppliesTheFile() throws Exception {
        // The admin group alone lacks commandallow.reload; Boss has that permission, and a bare
        // /commandallow gets the usage line.
        ServerConsole server = new ServerConsole(folder).send("join Admin commandallow.group.admin",
                "join Boss commandallow.group.admin commandallow.reload", "join Guest", "Admin /commandallow reload",
                "Boss /commandallow", "Guest /gm");
        // Blocks until Guest's denial sound, so all three commands are handled before the file
        // changes. The lines read here leave the queue, so after holds only later output.
        String before = server.await("[Guest] sound:");
        // Every "- list" line gains a "- gm" entry below it.
        ServerConsole.writeConfig(folder, "- list", "- list\n      - gm");
        String after = server.send("Boss /commandallow reload", "Guest /gm", "commandallow reload").stop();

        // The line after Admin's denial is a log line, with no action bar or sound between.
        assertTrue(before.contains("[Admin] " + NO_PERMISSION + "\n[INFO]"), before);
        assertTrue(before.contains("[Boss] chat: Usage: /commandallow reload"), before);
        assertTrue(before.contains("[Guest] " + NO_PERMISSION), before);
        assertTrue(after.contains("[Boss] chat: §7[§eCommandAllow§7]§r §aConfiguration reloaded."), after);
        // After the reload, Guest is sent a new command list that includes gm.
        assertTrue(after.contains("[Guest] commands: gm, help, list, spawn"), after);
        assertTrue(after.contains("[Guest] chat: Ran /gm"), after);
        assertTrue(after.contains("Configuration reloaded successfully."), after);
    }

    @Test
    void tabCompletesReloadOnly() throws Exception {
        // "RE" still matches because the completer lowercases the typed text. "x" matches nothing,
        // and a second argument gets nothing.
        String out = new ServerConsole(folder).send("join Guest", "tab Guest /commandallow RE", "tab Guest /commandallow x",
                "tab Guest /commandallow reload ").stop();

        // An empty reply prints "tab: " with nothing after it.
        assertTrue(out.contains("[Guest] tab: reload\n[Guest] tab: \n[Guest] tab: \n"), out);
    }
}
