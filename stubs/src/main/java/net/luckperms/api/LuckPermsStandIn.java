/*
 * Stand-in for LuckPerms itself (it runs only inside a server): users and the groups they are in, and the two
 * recalculate events, fired when the console changes a user's groups or a group.
 */
package net.luckperms.api;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;

import net.luckperms.api.event.EventBus;
import net.luckperms.api.event.EventSubscription;
import net.luckperms.api.event.LuckPermsEvent;
import net.luckperms.api.event.group.GroupDataRecalculateEvent;
import net.luckperms.api.event.user.UserDataRecalculateEvent;
import net.luckperms.api.model.group.Group;
import net.luckperms.api.model.group.GroupManager;
import net.luckperms.api.model.user.User;
import net.luckperms.api.model.user.UserManager;
import net.luckperms.api.query.QueryOptions;

public class LuckPermsStandIn implements LuckPerms, UserManager, GroupManager, EventBus {
    private static final QueryOptions QUERY_OPTIONS = new QueryOptions() {
    };

    private final Map<UUID, StandInUser> users = new LinkedHashMap<>();
    private final Map<String, Group> groups = new LinkedHashMap<>();
    private final List<Subscription> subscriptions = new ArrayList<>();

    /**
     * A handler and the event type that it gets.
     */
    private record Subscription(Class<?> eventClass, Consumer<Object> handler) {
    }

    /**
     * A user and the names of the groups that it is in.
     */
    public class StandInUser implements User {
        private final UUID uniqueId;
        private final Set<String> groupNames = new LinkedHashSet<>(List.of("default"));

        private StandInUser(UUID uniqueId) {
            this.uniqueId = uniqueId;
        }

        @Override
        public UUID getUniqueId() {
            return uniqueId;
        }

        @Override
        public QueryOptions getQueryOptions() {
            return QUERY_OPTIONS;
        }

        @Override
        public Collection<Group> getInheritedGroups(QueryOptions queryOptions) {
            return groupNames.stream().map(LuckPermsStandIn.this::group).toList();
        }
    }

    public LuckPermsStandIn() {
        LuckPermsProvider.register(this);
    }

    @Override
    public UserManager getUserManager() {
        return this;
    }

    @Override
    public GroupManager getGroupManager() {
        return this;
    }

    @Override
    public EventBus getEventBus() {
        return this;
    }

    @Override
    public User getUser(UUID uniqueId) {
        return users.get(uniqueId);
    }

    @Override
    public Set<Group> getLoadedGroups() {
        return new LinkedHashSet<>(groups.values());
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends LuckPermsEvent> EventSubscription<T> subscribe(Object plugin, Class<T> eventClass, Consumer<? super T> handler) {
        subscriptions.add(new Subscription(eventClass, (Consumer<Object>) handler));
        return new EventSubscription<T>() {
        };
    }

    /**
     * Loads a user as LuckPerms does when a player logs in; a new user is in the group default.
     */
    public StandInUser loadUser(UUID uniqueId) {
        return users.computeIfAbsent(uniqueId, StandInUser::new);
    }

    /**
     * Puts a user into a group or takes it out, then recalculates the user's data.
     */
    public void setMember(UUID uniqueId, String groupName, boolean member) {
        StandInUser user = loadUser(uniqueId);
        if (member) {
            user.groupNames.add(groupName);
        } else {
            user.groupNames.remove(groupName);
        }
        post((UserDataRecalculateEvent) () -> user);
    }

    /**
     * A group's data changed: it is recalculated.
     */
    public void changeGroup(String groupName) {
        group(groupName);
        post(new GroupDataRecalculateEvent() {
        });
    }

    private Group group(String name) {
        return groups.computeIfAbsent(name, key -> () -> key);
    }

    private void post(LuckPermsEvent event) {
        for (Subscription subscription : subscriptions) {
            if (subscription.eventClass().isInstance(event)) {
                subscription.handler().accept(event);
            }
        }
    }
}
