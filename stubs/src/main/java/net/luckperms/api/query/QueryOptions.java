/* Stand-in for the LuckPerms API (LuckPerms itself runs only inside a server): the context in which a user's data is queried; the stand-in has one. */
package net.luckperms.api.query;

public interface QueryOptions {
}
