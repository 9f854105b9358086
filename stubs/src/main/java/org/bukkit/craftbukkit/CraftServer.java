/*
 * Stand-in for a Paper server (no registry serves one): loads one plug-in jar as a server does, beside the stand-ins
 * of LuckPerms and ProtocolLib where the settings name them, and reads console lines that act as players or as the
 * console. Run: java -jar server.jar <server folder> <plug-in jar> [version] [LuckPerms] [ProtocolLib]
 */
package org.bukkit.craftbukkit;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.ProtocolLibrary;
import com.comphenix.protocol.ProtocolManager;
import com.comphenix.protocol.events.PacketContainer;
import com.mojang.brigadier.context.StringRange;
import com.mojang.brigadier.suggestion.Suggestion;
import com.mojang.brigadier.suggestion.Suggestions;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import net.luckperms.api.LuckPermsStandIn;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.SimpleCommandMap;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerKickEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class CraftServer implements Server {
    /** The server's own commands, so that known and unknown commands differ. */
    private static final String[] BUILT_IN_COMMANDS = {"gamemode", "gm", "gmsp", "help", "list", "spawn", "tp"};

    private final String version;
    private final PluginManager pluginManager = new PluginManager();
    private final CraftScheduler scheduler = new CraftScheduler();
    private final SimpleCommandMap commandMap = new SimpleCommandMap();
    private final Map<String, CraftPlayer> players = new LinkedHashMap<>();
    private final Logger logger = Logger.getLogger("Server");
    private LuckPermsStandIn luckPerms;

    private final CommandSender console = new CommandSender() {
        @Override
        public void sendMessage(String message) {
            System.out.println(message);
        }

        @Override
        public boolean hasPermission(String name) {
            return true;
        }

        @Override
        public String getName() {
            return "CONSOLE";
        }

        @Override
        public Server getServer() {
            return CraftServer.this;
        }
    };

    public CraftServer(String version) {
        this.version = version;
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.out.println("Usage: java -jar server.jar <server folder> <plug-in jar> [version] [LuckPerms] [ProtocolLib]");
            return;
        }
        Logger root = Logger.getLogger("");
        Arrays.stream(root.getHandlers()).forEach(root::removeHandler);
        root.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                if (isLoggable(record)) {
                    System.out.println("[" + record.getLevel() + "] [" + record.getLoggerName() + "] " + record.getMessage());
                }
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });

        CraftServer server = new CraftServer(args.length > 2 ? args[2] : "1.21.4");
        server.start(new File(args[0]), new File(args[1]), Arrays.asList(args).subList(Math.min(3, args.length), args.length));

        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line = in.readLine(); line != null; line = in.readLine()) {
                    lines.add(line);
                }
            } catch (Exception e) {
                server.logger.warning("Console input failed: " + e.getMessage());
            }
            lines.add("stop");
        });
        reader.setDaemon(true);
        reader.start();

        while (true) {
            // A Paper server runs twenty ticks a second whatever the console does. Here a line
            // that is already waiting skips the 50 ms wait, so piped input can tick faster, while
            // an idle console ticks about once per 50 ms.
            String line = lines.poll(50, TimeUnit.MILLISECONDS);
            if (line != null) {
                try {
                    if (!server.handle(line)) {
                        break;
                    }
                } catch (RuntimeException e) {
                    server.logger.warning("Could not handle '" + line + "': " + e);
                }
            }
            server.scheduler.tick();
        }
        server.logger.info("Stopping the server");
        server.pluginManager.disablePlugins();
        System.exit(0);
    }

    /**
     * Registers the stand-in plug-ins and the built-in commands, then loads the plug-in jar and enables it.
     */
    public void start(File folder, File jar, List<String> standIns) throws Exception {
        Bukkit.setServer(this);
        logger.info("Starting the stand-in server for Minecraft " + version);
        // These built-in commands only echo that they ran, where a server's own commands act.
        Arrays.stream(BUILT_IN_COMMANDS).forEach(name -> commandMap.register(new Command(name)));
        File pluginsFolder = new File(folder, "plugins");
        for (String name : standIns) {
            if (name.equals("LuckPerms")) {
                luckPerms = new LuckPermsStandIn();
            } else if (name.equals("ProtocolLib")) {
                ProtocolLibrary.setProtocolManager(new ProtocolManager());
            } else {
                throw new IllegalArgumentException("No stand-in plug-in named " + name + "; there are LuckPerms and ProtocolLib");
            }
            JavaPlugin standIn = new JavaPlugin() {
            };
            standIn.init(this, new PluginDescriptionFile(name, "stand-in", ""), new File(pluginsFolder, name));
            pluginManager.enablePlugin(standIn);
        }

        URLClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, getClass().getClassLoader());
        PluginDescriptionFile description = new PluginDescriptionFile(loader.getResourceAsStream("plugin.yml"));
        JavaPlugin plugin = (JavaPlugin) Class.forName(description.getMain(), true, loader).getDeclaredConstructor().newInstance();
        plugin.init(this, description, new File(pluginsFolder, description.getName()));
        // Bukkit also registers each command's plugin.yml aliases and a form prefixed with the
        // plug-in's name; here only the bare names resolve.
        description.getCommands().keySet().forEach(name -> commandMap.register(new PluginCommand(name, plugin)));
        pluginManager.enablePlugin(plugin);
        logger.info("Done! Type join <player> [permission ...] to let a player in");
    }

    /**
     * Acts on one console line; false once the server is to stop.
     */
    public boolean handle(String line) {
        String[] words = line.split(" ");
        switch (words[0]) {
            case "" -> {
            }
            case "stop" -> {
                return false;
            }
            case "join" -> join(words[1], Arrays.asList(words).subList(2, words.length));
            case "quit", "kick" -> {
                CraftPlayer player = player(words[1]);
                if (words[0].equals("kick")) {
                    // The kick event's outcome is not read, so the player leaves even if a handler
                    // cancels it, where Bukkit keeps a player whose kick is cancelled.
                    pluginManager.callEvent(new PlayerKickEvent(player));
                }
                pluginManager.callEvent(new PlayerQuitEvent(player));
                players.remove(player.getName());
                logger.info(player.getName() + " left the game");
            }
            case "tab" -> tabComplete(player(words[1]), line.substring(line.indexOf('/') + 1));
            case "lp" -> {
                if (luckPerms == null) {
                    throw new IllegalStateException("LuckPerms is not on this server");
                }
                if (words[1].equals("group")) {
                    luckPerms.changeGroup(words[2]);
                } else {
                    luckPerms.setMember(uuidOf(words[1]), words[3], words[2].equals("add"));
                }
            }
            case "tasks" -> scheduler.describe().forEach(System.out::println);
            default -> {
                CraftPlayer player = players.get(words[0]);
                if (player != null && words.length > 1 && words[1].startsWith("/")) {
                    chat(player, line.substring(words[0].length() + 1));
                } else {
                    dispatch(console, line);
                }
            }
        }
        return true;
    }

    private void join(String name, List<String> permissions) {
        CraftPlayer player = new CraftPlayer(this, name, uuidOf(name), new HashSet<>(permissions));
        if (luckPerms != null) {
            luckPerms.loadUser(player.getUniqueId());
        }
        players.put(name, player);
        logger.info(name + " joined the game");
        player.updateCommands();
    }

    private CraftPlayer player(String name) {
        CraftPlayer player = players.get(name);
        if (player == null) {
            throw new IllegalArgumentException(name + " is not online");
        }
        return player;
    }

    /**
     * A player's typed command: it runs unless a handler of PlayerCommandPreprocessEvent cancels it.
     */
    private void chat(CraftPlayer player, String message) {
        logger.info(player.getName() + " issued server command: " + message);
        PlayerCommandPreprocessEvent event = new PlayerCommandPreprocessEvent(player, message);
        pluginManager.callEvent(event);
        if (!event.isCancelled()) {
            dispatch(player, event.getMessage().substring(1));
        }
    }

    private void dispatch(CommandSender sender, String commandLine) {
        String[] words = commandLine.split(" ");
        Command command = commandMap.getCommand(words[0]);
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
        } else {
            command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
        }
    }

    /**
     * The server's reply to Tab: the command names that start with the text, or what the command completes.
     */
    private void tabComplete(CraftPlayer player, String text) {
        List<String> suggestions;
        int space = text.indexOf(' ');
        if (space < 0) {
            suggestions = commandMap.getNames().stream().filter(name -> name.startsWith(text.toLowerCase())).toList();
        } else {
            Command command = commandMap.getCommand(text.substring(0, space));
            String[] args = text.substring(space + 1).split(" ", -1);
            suggestions = command == null ? List.of() : command.tabComplete(player, text.substring(0, space), args);
        }
        // The reply spans the last word typed; index 0 is the slash.
        StringRange range = new StringRange(text.lastIndexOf(' ') + 2, text.length() + 1);
        PacketContainer packet = new PacketContainer(PacketType.Play.Server.TAB_COMPLETE);
        packet.getSpecificModifier(Suggestions.class).write(0,
                new Suggestions(range, suggestions.stream().map(suggestion -> new Suggestion(range, suggestion)).toList()));
        player.sendPacket(packet);
    }

    /**
     * An offline-mode server's id for a player name.
     */
    private static UUID uuidOf(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    public SimpleCommandMap getCommandMap() {
        return commandMap;
    }

    @Override
    public String getName() {
        return "Paper stand-in";
    }

    @Override
    public String getVersion() {
        return "stand-in (MC: " + version + ")";
    }

    @Override
    public String getBukkitVersion() {
        return version + "-R0.1-SNAPSHOT";
    }

    @Override
    public boolean getOnlineMode() {
        // This is fixed to false, matching the offline ids from uuidOf, where a server reports its
        // online-mode setting.
        return false;
    }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        // This returns a copy taken at the call, where Bukkit returns a live unmodifiable view of
        // the online players.
        return List.copyOf(players.values());
    }

    @Override
    public PluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public CraftScheduler getScheduler() {
        return scheduler;
    }

    @Override
    public PluginCommand getPluginCommand(String name) {
        return commandMap.getCommand(name) instanceof PluginCommand command ? command : null;
    }
}
