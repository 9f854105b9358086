/* Stand-in for the LuckPerms API (LuckPerms itself runs only inside a server): a group. */
package net.luckperms.api.model.group;

public interface Group {
    String getName();
}
