/* Stand-in for the LuckPerms API (LuckPerms itself runs only inside a server): a user's data was recalculated, as when its groups change. */
package net.luckperms.api.event.user;

import net.luckperms.api.event.LuckPermsEvent;
import net.luckperms.api.model.user.User;

public interface UserDataRecalculateEvent extends LuckPermsEvent {
    User getUser();
}
