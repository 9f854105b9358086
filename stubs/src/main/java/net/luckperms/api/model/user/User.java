/* Stand-in for the LuckPerms API (LuckPerms itself runs only inside a server): a user and the groups it inherits. */
package net.luckperms.api.model.user;

import java.util.Collection;
import java.util.UUID;

import net.luckperms.api.model.group.Group;
import net.luckperms.api.query.QueryOptions;

public interface User {
    UUID getUniqueId();

    QueryOptions getQueryOptions();

    Collection<Group> getInheritedGroups(QueryOptions queryOptions);
}
