/* Stand-in for the LuckPerms API (LuckPerms itself runs only inside a server): the groups that LuckPerms has loaded. */
package net.luckperms.api.model.group;

import java.util.Set;

public interface GroupManager {
    Set<Group> getLoadedGroups();
}
