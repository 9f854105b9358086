/* Stand-in for the LuckPerms API (LuckPerms itself runs only inside a server): the running LuckPerms. */
package net.luckperms.api;

import net.luckperms.api.event.EventBus;
import net.luckperms.api.model.group.GroupManager;
import net.luckperms.api.model.user.UserManager;

public interface LuckPerms {
    UserManager getUserManager();

    GroupManager getGroupManager();

    EventBus getEventBus();
}
