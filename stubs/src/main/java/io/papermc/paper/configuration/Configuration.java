/* Stand-in for a class of the Paper server: plug-ins look for it to tell that the server is Paper, as the stand-in server is. */
package io.papermc.paper.configuration;

public interface Configuration {
}
