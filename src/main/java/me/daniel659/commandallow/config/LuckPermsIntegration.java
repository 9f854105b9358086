/*
 * Reaches LuckPerms only through reflection and never names its types directly, so the class loads
 * even when they are absent. registerLuckPermsEvents looks up the API methods, stores them in
 * fields, and subscribes Consumer proxies to user and group recalculation events. It sets
 * luckPermsHooked only when all of that succeeds. getAllowedCommandsWithLuckPerms then uses the
 * stored methods to read the player's inherited LuckPerms group names and resolves each one
 * through the config groups. The class also owns the per-player command cache, which GroupManager
 * fills, CacheManager sweeps and the event listeners clear.
 */
package me.daniel659.commandallow.config;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class LuckPermsIntegration {
    private final JavaPlugin plugin;
    private final ConfigManagerCore configManager;

    private boolean luckPermsHooked = false;
    private Method luckPermsGetMethod;
    private Method userManagerGetUserMethod;
    private Method userGetQueryOptionsMethod;
    private Method userGetInheritedGroupsMethod;
    private Method groupManagerGetLoadedGroupsMethod;
    private Method groupGetNameMethod;
    private Class<?> queryOptionsClass;
    private Class<?> groupClass;

    /**
     * ConcurrentHashMap lets the event proxies, the sweep task and lookups read and change the map
     * without external locking.
     */
    private final Map<UUID, CachedCommands> commandCache = new ConcurrentHashMap<>();
    /**
     * Entries older than three minutes count as expired. Lookups ignore them and the five-minute
     * sweep deletes them, so a stale entry can stay in the map for up to about eight minutes but
     * is never returned.
     */
    private static final long CACHE_DURATION_MS = TimeUnit.MINUTES.toMillis(3);

    public static class CachedCommands {
        final List<String> commands;
        final long timestamp;

        public CachedCommands(List<String> commands) {
            this.commands = commands;
            this.timestamp = System.currentTimeMillis();
        }

        public boolean isExpired() {
            // The comparison is strictly greater, so an entry exactly 180000 ms old is still
            // valid.
            return System.currentTimeMillis() - timestamp > CACHE_DURATION_MS;
        }
    }

    public LuckPermsIntegration(JavaPlugin plugin, ConfigManagerCore configManager) {
        this.plugin = plugin;
        this.configManager = configManager;
    }

    public void registerLuckPermsEvents() {
        // Reset first so that a failed re-hook during reload leaves the integration reporting
        // unhooked instead of using stale methods.
        luckPermsHooked = false;
        if (plugin.getServer().getPluginManager().getPlugin("LuckPerms") != null) {
            try {
                Class<?> luckPermsProviderClass = Class.forName("net.luckperms.api.LuckPermsProvider");
                luckPermsGetMethod = luckPermsProviderClass.getMethod("get");

                Class<?> luckPermsClass = Class.forName("net.luckperms.api.LuckPerms");
                Method getUserManagerMethod = luckPermsClass.getMethod("getUserManager");
                Method getGroupManagerMethod = luckPermsClass.getMethod("getGroupManager");

                Class<?> userManagerClass = Class.forName("net.luckperms.api.model.user.UserManager");
                userManagerGetUserMethod = userManagerClass.getMethod("getUser", UUID.class);

                Class<?> userClass = Class.forName("net.luckperms.api.model.user.User");
                queryOptionsClass = Class.forName("net.luckperms.api.query.QueryOptions");
                userGetQueryOptionsMethod = userClass.getMethod("getQueryOptions");
                userGetInheritedGroupsMethod = userClass.getMethod("getInheritedGroups", queryOptionsClass);

                Class<?> groupManagerClass = Class.forName("net.luckperms.api.model.group.GroupManager");
                groupManagerGetLoadedGroupsMethod = groupManagerClass.getMethod("getLoadedGroups");

                groupClass = Class.forName("net.luckperms.api.model.group.Group");
                groupGetNameMethod = groupClass.getMethod("getName");

                // Subscription comes after every lookup, so a missing class or method throws
                // before any listener is attached, and the catch leaves luckPermsHooked false.
                Object luckPerms = luckPermsGetMethod.invoke(null);
                Object eventBus = luckPermsClass.getMethod("getEventBus").invoke(luckPerms);
                registerUserDataRecalculateListener(eventBus);
                registerGroupDataRecalculateListener(eventBus);

                luckPermsHooked = true;
            } catch (Exception e) {
                plugin.getLogger().warning("Could not register LuckPerms events or cache methods: " + e.getMessage());
            }
        }
    }

    private void registerUserDataRecalculateListener(Object eventBus) throws Exception {
        Class<?> userDataRecalculateEventClass = Class.forName("net.luckperms.api.event.user.UserDataRecalculateEvent");
        // The proxy implements Consumer so it fits the event bus subscribe(plugin, eventClass,
        // Consumer) signature; the handler acts only on calls to accept.
        Object listener = Proxy.newProxyInstance(
                getClass().getClassLoader(),
                new Class[]{Consumer.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("accept")) {
                        Object event = args[0];
                        if (userDataRecalculateEventClass.isInstance(event)) {
                            Object user = userDataRecalculateEventClass.getMethod("getUser").invoke(event);
                            UUID uuid = (UUID) user.getClass().getMethod("getUniqueId").invoke(user);
                            // Only this player's entry is dropped, so their next lookup recomputes
                            // from fresh LuckPerms data.
                            clearPlayerCache(uuid);
                        }
                    }
                    return null;
                }
        );
        eventBus.getClass().getMethod("subscribe", Object.class, Class.class, Consumer.class)
                .invoke(eventBus, plugin, userDataRecalculateEventClass, listener);
    }

    private void registerGroupDataRecalculateListener(Object eventBus) throws Exception {
        Class<?> groupDataRecalculateEventClass = Class.forName("net.luckperms.api.event.group.GroupDataRecalculateEvent");

        Object listener = Proxy.newProxyInstance(
                getClass().getClassLoader(),
                new Class[]{Consumer.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("accept")) {
                        Object event = args[0];
                        if (groupDataRecalculateEventClass.isInstance(event)) {
                            // A group change can affect any member, and the cache is not indexed
                            // by group, so the whole cache is emptied.
                            clearCache();
                        }
                    }
                    return null;
                }
        );

        eventBus.getClass().getMethod("subscribe", Object.class, Class.class, Consumer.class)
                .invoke(eventBus, plugin, groupDataRecalculateEventClass, listener);
    }

    public List<String> getAllowedCommandsWithLuckPerms(Player player) {
        // An empty list here means no LuckPerms grants, so GroupManager falls through to
        // permission-based groups.
        if (!luckPermsHooked) {
            return new ArrayList<>();
        }

        Set<String> allCommands = new HashSet<>();

        try {
            Object luckPerms = luckPermsGetMethod.invoke(null);
            Object userManager = luckPerms.getClass().getMethod("getUserManager").invoke(luckPerms);
            Object groupManager = luckPerms.getClass().getMethod("getGroupManager").invoke(luckPerms);

            Object user = userManagerGetUserMethod.invoke(userManager, player.getUniqueId());
            // A null user adds no groups, so the result is empty.
            if (user != null) {
                Object queryOptions = userGetQueryOptionsMethod.invoke(user);

                Collection<?> inheritedGroups = (Collection<?>) userGetInheritedGroupsMethod.invoke(user, queryOptions);

                Set<String> inheritedGroupNames = new HashSet<>();
                for (Object inheritedGroup : inheritedGroups) {
                    String groupName = (String) groupGetNameMethod.invoke(inheritedGroup);
                    inheritedGroupNames.add(groupName);
                }

                for (String groupName : inheritedGroupNames) {
                    // A LuckPerms group with no "groups.<name>" section resolves to an empty set:
                    // getStringList returns an empty list for a missing path and inherits is null.
                    // For example, a LuckPerms group "vip" with no config entry contributes
                    // nothing.
                    Set<String> groupCommands = configManager.getGroupCommandsWithInheritance(groupName, new HashSet<>());
                    if (groupCommands.contains("*")) {
                        // The wildcard returns at once and skips the remaining groups.
                        return Collections.singletonList("*");
                    }
                    allCommands.addAll(groupCommands);
                }
            }
        } catch (Exception e) {
            // After any reflection failure the error is logged, and whatever commands were
            // collected before it are still returned.
            plugin.getLogger().warning("Error getting LuckPerms commands: " + e.getMessage());
        }

        return new ArrayList<>(allCommands);
    }

    public Map<UUID, CachedCommands> getCommandCache() {
        return commandCache;
    }

    public void clearPlayerCache(UUID uuid) {
        commandCache.remove(uuid);
    }

    public void clearCache() {
        commandCache.clear();
    }
}
