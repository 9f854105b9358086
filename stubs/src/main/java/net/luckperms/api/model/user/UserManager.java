/* Stand-in for the LuckPerms API (LuckPerms itself runs only inside a server): the users that LuckPerms has loaded. */
package net.luckperms.api.model.user;

import java.util.UUID;

public interface UserManager {
    User getUser(UUID uniqueId);
}
