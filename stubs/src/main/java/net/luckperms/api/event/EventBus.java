/* Stand-in for the LuckPerms API (LuckPerms itself runs only inside a server): hands LuckPerms' events to the handlers subscribed to them. */
package net.luckperms.api.event;

import java.util.function.Consumer;

public interface EventBus {
    <T extends LuckPermsEvent> EventSubscription<T> subscribe(Object plugin, Class<T> eventClass, Consumer<? super T> handler);
}
