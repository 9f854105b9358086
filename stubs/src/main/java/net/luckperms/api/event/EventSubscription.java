/* Stand-in for the LuckPerms API (LuckPerms itself runs only inside a server): a handler subscribed to the event bus. */
package net.luckperms.api.event;

public interface EventSubscription<T extends LuckPermsEvent> {
}
