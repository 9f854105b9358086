/* Stand-in for the LuckPerms API (LuckPerms itself runs only inside a server): an event that LuckPerms fires. */
package net.luckperms.api.event;

public interface LuckPermsEvent {
}
