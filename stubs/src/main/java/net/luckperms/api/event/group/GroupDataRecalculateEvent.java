/* Stand-in for the LuckPerms API (LuckPerms itself runs only inside a server): a group's data was recalculated, as when it changes. */
package net.luckperms.api.event.group;

import net.luckperms.api.event.LuckPermsEvent;

public interface GroupDataRecalculateEvent extends LuckPermsEvent {
}
